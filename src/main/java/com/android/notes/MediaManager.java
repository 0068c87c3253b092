package com.android.notes;

import android.media.MediaPlayer;

/**
 * The one media player a note screen plays its media with; the screen releases it when it is
 * destroyed.
 */
public final class MediaManager {
    private static MediaPlayer player;

    private MediaManager() {
    }

    public static synchronized MediaPlayer getPlayer() {
        if (player == null) {
            player = new MediaPlayer();
        }
        return player;
    }

    public static synchronized void release() {
        if (player != null) {
            try {
                player.release();
            } finally {
                player = null;
            }
        }
    }
}
