/*
 * Groups a note's highlighted terms into three string lists: addresses, names and times.
 */
package com.android.notes.gptkit.bean.docsummay.callbackbean;

import java.util.List;

public class Highlight {
    /**
     * Any of the lists may be null; Result.getKeywords skips null lists and merges the rest in
     * time, address, name order.
     */
    private List<String> address;
    private List<String> name;
    private List<String> time;

    public List<String> getAddress() {
        return address;
    }

    public List<String> getName() {
        return name;
    }

    public List<String> getTime() {
        return time;
    }

    public void setAddress(List<String> address) {
        this.address = address;
    }

    public void setName(List<String> name) {
        this.name = name;
    }

    public void setTime(List<String> time) {
        this.time = time;
    }
}
