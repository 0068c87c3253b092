package recorder;

import android.content.Context;

import widget.ImageCacheHelper;

/**
 * The shorthand widgets' voice input in export builds. There AIRecorderService holds the
 * microphone as a foreground service while this recognizer listens; it runs its own session, apart
 * from the one of {@link ImageCacheHelper}.
 */
public class AnimViewBean extends ImageCacheHelper {

    private static volatile AnimViewBean sInstance;

    private AnimViewBean(Context context) {
        super(context);
    }

    public static AnimViewBean getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AnimViewBean.class) {
                if (sInstance == null) {
                    sInstance = new AnimViewBean(context);
                }
            }
        }
        return sInstance;
    }
}
