/*
 * Keeps its own list of favourite pens, copied from the list given to the constructor; getPenList
 * hands out that backing list itself, so edits through it change this object.
 */
package com.android.notes.paintingkit.common.entity;

import java.util.ArrayList;
import java.util.List;

/** The pens saved as favourites, newest last. */
public class PenFavoriteList {
    private final List<PenData> penList = new ArrayList<>();

    public PenFavoriteList(List<PenData> pens) {
        penList.addAll(pens);
    }

    public static boolean isEmpty(PenFavoriteList list) {
        // A null holder counts as empty too.
        return list == null || list.penList.isEmpty();
    }

    public List<PenData> getPenList() {
        return penList;
    }

    public int size() {
        return penList.size();
    }

    public PenData get(int index) {
        return penList.get(index);
    }
}
