package f5;

import com.android.notes.gptkit.GptKitManager;

/**
 * Whether the AI creation panel offers the commands that write to a set discourse pattern: only
 * where the kit runs its writing service.
 */
public class AnimViewBean {
    public static boolean isNeedDiscourseRegularity() {
        return GptKitManager.isSupported();
    }
}
