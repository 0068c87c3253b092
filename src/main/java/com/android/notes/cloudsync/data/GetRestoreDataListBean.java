/*
 * Public-field holder for a string code and message plus a Data part carrying a count and two
 * string lists.
 */
package com.android.notes.cloudsync.data;

import java.util.List;

public class GetRestoreDataListBean {

    /**
     * Code is a String here, so comparisons need equals rather than ==.
     */
    public String code;
    public String msg;
    public Data data;

    /**
     * Data is an inner, non-static class, so creating one requires an enclosing instance, as in
     * outer.new Data().
     */
    public class Data {

        /**
         * Set independently of the lists. Nothing here makes totalCount match the sizes of
         * normalNotes or removeNotes.
         */
        public int totalCount;
        public List<String> normalNotes;
        public List<String> removeNotes;
    }
}
