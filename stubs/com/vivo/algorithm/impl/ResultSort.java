package com.vivo.algorithm.impl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the vendor's on-device search-result ranking. Items of the search result (a JSON
 * array, or the first array inside a JSON object) are ranked by how often the keyword occurs in
 * them, at most maxCount are kept, and the answer is JSON: code, message, result (the ranked
 * array), bestCheck (the best item contains the keyword).
 */
public class ResultSort {

    public boolean isSupportedCheck(String query) {
        return query != null && !query.trim().isEmpty();
    }

    public String resultSort(String keyword, String query, List<String> history, String searchResult,
            String extra, int maxCount) {
        JSONObject out = new JSONObject();
        try {
            JSONArray items = itemsOf(searchResult);
            List<Object[]> scored = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                Object item = items.get(i);
                scored.add(new Object[]{item, occurrences(String.valueOf(item), keyword), i});
            }
            Collections.sort(scored, (a, b) -> {
                int c = Integer.compare((Integer) b[1], (Integer) a[1]);
                return c != 0 ? c : Integer.compare((Integer) a[2], (Integer) b[2]);
            });
            JSONArray ranked = new JSONArray();
            for (int i = 0; i < scored.size() && i < Math.max(0, maxCount); i++) {
                ranked.put(scored.get(i)[0]);
            }
            out.put("code", 0);
            out.put("message", ranked.length() == 0 ? "no result" : "");
            out.put("bestCheck", !scored.isEmpty() && (Integer) scored.get(0)[1] > 0);
            out.put("result", ranked.length() == 0 ? "" : ranked.toString());
        } catch (JSONException e) {
            try {
                out.put("code", -1);
                out.put("message", "unreadable search result: " + e.getMessage());
                out.put("result", "");
            } catch (JSONException ignored) {
                // cannot happen with these values
            }
        }
        return out.toString();
    }

    private static JSONArray itemsOf(String searchResult) throws JSONException {
        String s = searchResult == null ? "" : searchResult.trim();
        if (s.startsWith("[")) {
            return new JSONArray(s);
        }
        JSONObject object = new JSONObject(s);
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            Object value = object.get(keys.next());
            if (value instanceof JSONArray) {
                return (JSONArray) value;
            }
        }
        return new JSONArray();
    }

    private static int occurrences(String text, String keyword) {
        if (keyword == null || keyword.isEmpty()) {
            return 0;
        }
        String t = text.toLowerCase();
        String k = keyword.toLowerCase();
        int count = 0;
        for (int i = t.indexOf(k); i >= 0; i = t.indexOf(k, i + k.length())) {
            count++;
        }
        return count;
    }
}
