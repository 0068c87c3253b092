package com.android.notes.cloudmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.R;
import com.android.notes.utils.PrivacyUtils;
import com.android.notes.utils.StaticUtils;
import com.torviria.widget.vlinearmenu.VLinearMenuView;

import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** What the cloud page tests share: an online, agreed app, waiting for the server, and the bars' controls. */
public final class CloudPages {

    private CloudPages() {
    }

    public static void online(Application app) {
        PrivacyUtils.setAuthState(app, PrivacyUtils.AuthState.FULL_MODE);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
    }

    /**
     * Lets the server's answers arrive and the main looper (and its animations) run; the user
     * waits, so the next tap is no double tap (the throttle reads the wall clock).
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            Thread.sleep(60);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        forgetTaps();
    }

    /** Clears the double-tap throttle, which the next test would otherwise inherit. */
    public static void forgetTaps() {
        ReflectionHelpers.setStaticField(StaticUtils.class, "lastClickTime", -1L);
    }

    /** The clickable view of the bottom menu's item of that title. */
    public static View menuItem(VLinearMenuView menu, String title) {
        RecyclerView items = menu.findViewById(R.id.vlinearmenuview_recyclerview);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (title.equals(((TextView) item.findViewById(R.id.title)).getText().toString())) {
                return item.findViewById(R.id.item_root);
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Taps the title bar's edit item, which starts choosing rows. */
    public static void startChoosing(View titleBar) throws InterruptedException {
        settle();
        findToolbar(titleBar).getMenu().performIdentifierAction(3878, 0);
        settle();
    }

    private static Toolbar findToolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Toolbar found = findToolbar(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
