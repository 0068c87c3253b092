/*
 * Maps column names to SQL projection text. The nested builder fills the map through a private
 * insert, because the public put and putAll reject writes. build then fixes a sorted array of the
 * keys.
 */
package com.android.notes.common;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ProjectionMap extends HashMap<String, String> {

    private String[] mColumns;

    public static Builder builder() {
        return new Builder();
    }

    public String[] getColumnNames() {
        return mColumns;
    }

    /**
     * Calls the HashMap insert directly, so the builder can add entries even though the overridden
     * put methods below throw.
     */
    private void putColumn(String column, String projection) {
        super.put(column, projection);
    }

    @Override
    public String put(final String key, final String value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void putAll(final Map<? extends String, ? extends String> map) {
        throw new UnsupportedOperationException();
    }

    public static class Builder {

        private ProjectionMap map = new ProjectionMap();

        public Builder addColumn(String column) {
            map.putColumn(column, column);
            return this;
        }

        public Builder addAliasedColumn(String alias, String column) {
            // For alias "t" and column "n.title", stores key "t" mapped to "n.title AS t".
            map.putColumn(alias, column + " AS " + alias);
            return this;
        }

        public Builder addColumns(ProjectionMap columns) {
            for (Map.Entry<String, String> column : columns.entrySet()) {
                map.putColumn(column.getKey(), column.getValue());
            }
            return this;
        }

        /**
         * Keys are sorted alphabetically, so getColumnNames does not follow insertion order;
         * adding "b" then "a" yields {"a", "b"}.
         */
        public ProjectionMap build() {
            String[] columns = new String[map.size()];
            map.keySet().toArray(columns);
            Arrays.sort(columns);
            map.mColumns = columns;
            return map;
        }

    }

}
