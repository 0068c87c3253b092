package com.android.notes.todo.view;

import android.view.View;

/**
 * Told when a to-do row's swipe menu has opened or closed.
 */
public interface SwipeHelper {
    void onItemOpened(View itemView);

    void onItemClosed(View itemView);
}
