package viewanimator;

import android.view.View;

import viewanimation.AnimationHandle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** Builds the spring animations of a view's properties and cancels all those of a view. */
public final class AnimationBuilder {
    private static final Map<View, List<AnimationHandle>> HANDLES = new WeakHashMap<>();

    private AnimationBuilder() {
    }

    public static AnimationHandle animate(View view) {
        AnimationHandle handle = new AnimationHandle(view);
        List<AnimationHandle> handles = HANDLES.get(view);
        if (handles == null) {
            handles = new ArrayList<>();
            HANDLES.put(view, handles);
        }
        handles.removeIf(each -> !each.isRunning());
        handles.add(handle);
        return handle;
    }

    /** Cancels the animations built for the view and for its children. */
    public static void cancelAll(View view) {
        for (Map.Entry<View, List<AnimationHandle>> entry : new ArrayList<>(HANDLES.entrySet())) {
            View target = entry.getKey();
            if (target == view || isDescendant(view, target)) {
                for (AnimationHandle handle : entry.getValue()) {
                    handle.cancel();
                }
                HANDLES.remove(target);
            }
        }
    }

    private static boolean isDescendant(View parent, View view) {
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p == parent) {
                return true;
            }
        }
        return false;
    }
}
