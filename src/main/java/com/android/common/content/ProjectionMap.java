package com.android.common.content;

import java.util.HashMap;
import java.util.Map;

/**
 * A map from a proposed projection's column names to SQL expressions,
 * aliases or literal values for those columns.
 *
 */
public class ProjectionMap extends HashMap<String, String> {

    /**
     * Stays null until build() runs; only the builder sets it.
     */
    private String[] mColumns;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns array of column names supported in this projection map
     */
    public String[] getColumnNames() {
        return mColumns;
    }

    private void putColumn(String from, String to) {
        super.put(from, to);
    }

    /**
     * Not supported, the map can only be filled through a {@link Builder}.
     */
    @Override
    public String put(String from, String to) {
        // Rejects every direct write, so keys can only come from project().
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported, the map can only be filled through a {@link Builder}.
     */
    @Override
    public void putAll(Map map) {
        throw new UnsupportedOperationException();
    }

    static public class Builder {
        private final ProjectionMap mMap = new ProjectionMap();

        /**
         * Add a map between a single column and an expression or alias
         * @param from Name of a column
         * @param to Expression or alias
         * @return {@link Builder}
         */
        public Builder project(String from, String to) {
            mMap.putColumn(from, to);
            return this;
        }

        /**
         * Returns the builder's own map rather than a copy.
         */
        public ProjectionMap build() {
            // Column names are captured at this call. Keys added through project() later are
            // missing from the array. The order follows HashMap iteration, not insertion.
            String[] columns = new String[mMap.size()];
            mMap.keySet().toArray(columns);
            mMap.mColumns = columns;
            return mMap;
        }
    }
}
