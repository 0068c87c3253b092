/*
 * Creates an AnimationHandle on each animate call and keeps weak references to each view's
 * handles, so cancelAll can stop those of a view and its subtree. The view keys are weak as well,
 * and finished handles are dropped whenever a new one is made for the same view.
 */
package viewanimator;

import android.view.View;

import viewanimation.AnimationHandle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** Builds the spring animations of a view's properties and cancels all those of a view. */
public final class AnimationBuilder {
    private static final Map<View, List<WeakReference<AnimationHandle>>> HANDLES = new WeakHashMap<>();

    private AnimationBuilder() {
    }

    public static AnimationHandle animate(View view) {
        AnimationHandle handle = new AnimationHandle(view);
        List<WeakReference<AnimationHandle>> handles = HANDLES.get(view);
        if (handles == null) {
            handles = new ArrayList<>();
            HANDLES.put(view, handles);
        }
        // Pruning comes before the new handle is added, since that handle has not started yet and
        // would be dropped at once.
        handles.removeIf(each -> {
            AnimationHandle existing = each.get();
            return existing == null || !existing.isRunning();
        });
        handles.add(new WeakReference<>(handle));
        return handle;
    }

    /** Cancels the animations built for the view and for its children. */
    public static void cancelAll(View view) {
        // Loops over a copy of the entries because matching views are removed from the map inside
        // the loop.
        for (Map.Entry<View, List<WeakReference<AnimationHandle>>> entry : new ArrayList<>(HANDLES.entrySet())) {
            View target = entry.getKey();
            if (target == view || isDescendant(view, target)) {
                for (WeakReference<AnimationHandle> ref : entry.getValue()) {
                    AnimationHandle handle = ref.get();
                    if (handle != null) {
                        handle.cancel();
                    }
                }
                HANDLES.remove(target);
            }
        }
    }

    private static boolean isDescendant(View parent, View view) {
        // Climbs parents until one is not a View, such as the view root.
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p == parent) {
                return true;
            }
        }
        return false;
    }
}
