package com.android.notes.jovifavorite;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import com.android.notes.utils.LogUtils;
import com.android.notes.utils.MainThreadRunner;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.ThreadPoolExecutors;
import com.vivo.favorite.export.NoteExport;

/**
 * What the favourites app tells the notes about the user's favourites (counts, reading time, the
 * latest favourite and whether multi-finger capture is on), read from the app's export provider
 * when a screen showing it comes to the front and a refresh is due; and the user's switch for the
 * weekly favourites notification, which needs notifications allowed.
 */
public class FavoriteManager {
    private static final String TAG = "FavoriteManager";
    public static final String FAVORITE_PACKAGE = "com.vivo.favorite";
    /** The favourites app's export provider and the call that returns its NoteExport. */
    public static final Uri EXPORT_URI = Uri.parse("content://com.vivo.favorite.export");
    public static final String METHOD_NOTE_EXPORT = "getNoteExport";
    public static final String KEY_NOTE_EXPORT = "note_export";
    private static final String PREFS = "jovi_favorite";
    private static final String KEY_WEEKLY_NOTIFICATION = "weekly_notification";

    public interface FavoriteListener {
        void onFavoriteChanged(NoteExport note);

        void onFavoriteLoadStarted();
    }

    private static volatile FavoriteManager sInstance;
    private final Context context;
    private FavoriteListener listener;
    private volatile NoteExport noteExport;
    private boolean needRefresh;
    private boolean foreground;

    private FavoriteManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FavoriteManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (FavoriteManager.class) {
                if (sInstance == null) {
                    sInstance = new FavoriteManager(context);
                }
            }
        }
        return sInstance;
    }

    /** The favourites app is installed. */
    public boolean isSupported() {
        return StaticUtils.isPackageInstalled(FAVORITE_PACKAGE);
    }

    public void setListener(FavoriteListener listener) {
        this.listener = listener;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /** A screen showing the favourites came to the front (or left it); a due refresh runs then. */
    public void setForeground(boolean foreground) {
        this.foreground = foreground;
        if (foreground && needRefresh) {
            refresh();
        }
    }

    public NoteExport getNoteExport() {
        return noteExport;
    }

    /** Multi-finger capture of an article into the favourites is on. */
    public boolean isFavoriteOpen() {
        NoteExport export = noteExport;
        return export != null && export.isDoubleFingerArticleOpen();
    }

    public boolean isWeeklyNotificationEnabled() {
        return prefs().getBoolean(KEY_WEEKLY_NOTIFICATION, false);
    }

    /**
     * Switches the weekly notification; false (and nothing kept) when it is switched on while the
     * app may not post notifications.
     */
    public boolean setOpenStatus(boolean open) {
        if (open && !NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false;
        }
        return prefs().edit().putBoolean(KEY_WEEKLY_NOTIFICATION, open).commit();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void refresh() {
        needRefresh = false;
        if (listener != null) {
            listener.onFavoriteLoadStarted();
        }
        ThreadPoolExecutors.getInstance().execute(() -> {
            NoteExport export = null;
            try {
                Bundle result = context.getContentResolver().call(EXPORT_URI, METHOD_NOTE_EXPORT, null, null);
                if (result != null) {
                    result.setClassLoader(NoteExport.class.getClassLoader());
                    export = result.getParcelable(KEY_NOTE_EXPORT);
                }
            } catch (RuntimeException e) {
                LogUtils.d(TAG, "<refresh> favourites app not reachable: " + e);
            }
            NoteExport loaded = export;
            MainThreadRunner.post(() -> {
                if (loaded != null) {
                    noteExport = loaded;
                }
                if (listener != null && foreground) {
                    listener.onFavoriteChanged(noteExport);
                }
            });
        }, ThreadPoolExecutors.ThreadType.CACHE_THREAD);
    }
}
