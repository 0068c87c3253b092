package feedback;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.android.notes.utils.AppContextHolder;

/**
 * Haptic feedback when a to-do row's swipe menu snaps: type 1 a click, others a light tick.
 */
public class FeedbackUtils {
    public static void performSwipeFeedback(int type) {
        Vibrator vibrator = (Vibrator) AppContextHolder.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        vibrator.vibrate(VibrationEffect.createPredefined(type == 1 ? VibrationEffect.EFFECT_CLICK : VibrationEffect.EFFECT_TICK));
    }
}
