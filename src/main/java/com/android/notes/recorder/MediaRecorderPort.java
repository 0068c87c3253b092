/*
 * Extends MediaRecorder with pause and resume calls that are looked up by reflection once, when
 * the class loads, so the class works whether or not a platform or vendor build provides them. The
 * static block tries each lookup in its own try: the platform pause and resume, a vendor
 * MediaRecorderEx pause that takes a recorder, a vendor setHDRecordMode, and a vendor feature flag
 * for HD recording. Any lookup that fails only logs and leaves its field null, or the flag false.
 * pause(int) and resume(int) then call whichever method was found and fall back to other behavior
 * when none was.
 */
package com.android.notes.recorder;

import android.media.MediaRecorder;

import com.android.notes.utils.NoteLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MediaRecorderPort extends MediaRecorder {

    /**
     * Log tag shared by the static loader and the pause and resume methods.
     */
    private static final String TAG = "SR/MediaRecorderPort";

    // MediaRecorder.resume()
    private static Method resumeMethod;

    // MediaRecorder.pause()
    private static Method pauseMethod;
    /**
     * Vendor pause. pause(int) uses it only when the platform pause lookup failed.
     */
    private static Method pauseExMethod;              // for mtk

    // MediaRecorderEx
    private static final Class[] MEDIARECORDER_PARAM_TYPES = new Class[]{
            MediaRecorder.class
    };

    /**
     * Vendor HD mode setter with the parameters (MediaRecorder, int, boolean).
     */
    private static Method setHDRecordModeMethod;

    /**
     * Stays false unless the vendor feature class loads and its field reads true.
     */
    private static boolean hdRecSupported = false;
    static {
        // .resume() && .pause();
        try {
            NoteLog.debug(TAG, "<static>,load sResumeMethod");

            // Looks for a no-argument resume declared on MediaRecorder itself. Inherited methods
            // are not searched.
            resumeMethod = Class.forName("android.media.MediaRecorder")
                    .getDeclaredMethod("resume");
            if (resumeMethod != null) {
                // Makes invoke work even when the method is not public on this platform.
                resumeMethod.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            NoteLog.error(TAG, "<static>,NoSuchMethodException: resume");
        } catch (ClassNotFoundException e) {
            // 没有就是没有吧~
            NoteLog.error(TAG, "<static>,ClassNotFoundException: android.media.MediaRecorder");
        }

        // A separate try, so a missing resume does not stop the pause lookup, and each later
        // lookup is independent in the same way.
        try {
            NoteLog.debug(TAG, "<static>,load sPauseMethod");
            pauseMethod = Class.forName("android.media.MediaRecorder")
                    .getDeclaredMethod("pause");

            if (pauseMethod != null) {
                pauseMethod.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            NoteLog.error(TAG, "<static>,NoSuchMethodException: pause");
        } catch (ClassNotFoundException e) {
            // 没有就是没有吧~
            NoteLog.error(TAG, "<static>,ClassNotFoundException: android.media.MediaRecorder");
        }

        try {
            NoteLog.debug(TAG, "<static>,load sPauseMethodEx");
            Class clazz = Class.forName("com.mediatek.media.MediaRecorderEx");

            // The vendor pause takes a MediaRecorder parameter, which is why pause(int) passes
            // this as both receiver and argument.
            pauseExMethod = clazz.getDeclaredMethod("pause", MEDIARECORDER_PARAM_TYPES);

            if (pauseExMethod != null) {
                pauseExMethod.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            NoteLog.error(TAG, "<static>,NoSuchMethodException: pause");
        } catch (ClassNotFoundException e) {
            // 没有就是没有吧~
            NoteLog.error(TAG, "<static>,ClassNotFoundException: com.mediatek.media.MediaRecorderEx");
        }

        // Broad catches here keep any failure in this lookup from escaping the static initializer
        // and making the class unusable.
        try {
            NoteLog.debug(TAG, "<static>,load sSetHDRecordModeMethodEx");
            Class clazz = Class.forName("com.mediatek.media.MediaRecorderEx");
            setHDRecordModeMethod = clazz.getDeclaredMethod("setHDRecordMode",
                    new Class[]{
                            MediaRecorder.class,
                            Integer.TYPE,
                            Boolean.TYPE
                    });
            if (setHDRecordModeMethod != null) {
                NoteLog.debug(TAG, "<static>,load sSetHDRecordModeMethodEx = " + setHDRecordModeMethod);
                setHDRecordModeMethod.setAccessible(true);
            }
        } catch (NoSuchMethodException e) {
            NoteLog.error(TAG, "<static>,NoSuchMethodException: setHDRecordMode");
        } catch (ClassNotFoundException e) {
            // 没有就是没有吧~
            NoteLog.error(TAG, "<static>,ClassNotFoundException: com.mediatek.media.MediaRecorderEx");
        } catch (IllegalArgumentException e) {
            NoteLog.debug(TAG, "<static>,IllegalArgumentException = " + e);
            e.printStackTrace();
        } catch (RuntimeException e) {
            NoteLog.debug(TAG, "<static>,RuntimeException = " + e);
            e.printStackTrace();
        } catch (Exception e) {
            NoteLog.debug(TAG, "<static>,Exception = " + e);
            e.printStackTrace();
        }

        try {
            NoteLog.debug(TAG, "<static>,com.mediatek.common.featureoption.FeatureOption");
            Class clazz = Class.forName("com.mediatek.common.featureoption.FeatureOption");
            // The flag is read from an instance built with the no-argument constructor.
            // Instantiation or access failures are only printed, and the flag keeps its false
            // default.
            Object featureOption = clazz.newInstance();
            Field field = clazz.getField("MTK_AUDIO_HD_REC_SUPPORT");
            hdRecSupported = field.getBoolean(featureOption);
            NoteLog.debug(TAG, "<static>,load HDRECMODE_FIELD_NAME,mSupportHDRec = " + hdRecSupported);
        } catch (NoSuchFieldException e) {
            NoteLog.error(TAG, "<static>,NoSuchFieldException: MTK_AUDIO_HD_REC_SUPPORT");
        } catch (ClassNotFoundException e) {
            // 没有就是没有吧~
            NoteLog.error(TAG, "<static>,ClassNotFoundException: com.mediatek.common.featureoption.FeatureOption");
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public MediaRecorderPort() {
        // Builds a plain MediaRecorder. All extra behavior comes from the statically loaded
        // methods.
        super();
    }

    @Override
    public void start() throws IllegalStateException {
        // Delegates unchanged, so the first start and the fallback in resume take the same path.
        super.start();
    }

    /**
     * Without a resume method this falls back to start. Reflection failures are logged and
     * swallowed, but an IllegalStateException from resume is unwrapped from
     * InvocationTargetException and rethrown to the caller.
     */
    public void resume(int state) throws IllegalStateException {
        if (resumeMethod != null) {
            NoteLog.debug(TAG, "<resume>,MediaRecorder.resume()");
            try {
                // Invoked on this recorder with no arguments, to match the no-argument lookup.
                resumeMethod.invoke(this);
            } catch (IllegalAccessException e) {
                NoteLog.error(TAG, "<resume>,IllegalAccessException = " + e);
            } catch (InvocationTargetException e) {
                NoteLog.error(TAG, "<resume>,InvocationTargetException = " + e);
                if (e.getCause() instanceof IllegalStateException) {
                    throw (IllegalStateException) e.getCause();
                }
            } catch (IllegalArgumentException e) {
                NoteLog.error(TAG, "<resume>,IllegalArgumentException = " + e);
            } catch (NullPointerException e) {
                NoteLog.error(TAG, "<resume>,NullPointerException = " + e);
            }
        } else {
            NoteLog.debug(TAG, "<resume>,MediaRecorder.start()");
            super.start();
        }
    }

    /**
     * The platform pause is tried first, then the vendor pause. If neither exists, nothing happens
     * and recording continues. An IllegalStateException from either pause is rethrown;
     * other failures are logged, not thrown.
     */
    public void pause(int state) throws IllegalStateException {
        // The platform pause always takes priority. The vendor branch below runs only when the
        // platform lookup failed at class load.
        if (pauseMethod != null) {
            try {
                NoteLog.debug(TAG, "<pause>,MediaRecoder.pause");
                pauseMethod.invoke(this);
            } catch (IllegalAccessException e) {
                NoteLog.error(TAG, "<pause>,IllegalAccessException = " + e);
            } catch (InvocationTargetException e) {
                NoteLog.error(TAG, "<pause>,InvocationTargetException = " + e);
                if (e.getCause() instanceof IllegalStateException) {
                    throw (IllegalStateException) e.getCause();
                }
            } catch (IllegalArgumentException e) {
                NoteLog.error(TAG, "<pause>,IllegalArgumentException = " + e);
            } catch (NullPointerException e) {
                NoteLog.error(TAG, "<pause>,NullPointerException = " + e);
            }
        } else if (pauseExMethod != null) {
            try {
                NoteLog.debug(TAG, "MediaRecorderEx.pause");
                // The first this is the receiver and the second fills the vendor method's
                // MediaRecorder parameter.
                pauseExMethod.invoke(this, this);
            } catch (IllegalAccessException e) {
                NoteLog.error(TAG, "<pause>,IllegalAccessException = " + e);
            } catch (InvocationTargetException e) {
                NoteLog.error(TAG, "<pause>,InvocationTargetException = " + e);
                if (e.getCause() instanceof IllegalStateException) {
                    throw (IllegalStateException) e.getCause();
                }
            } catch (IllegalArgumentException e) {
                NoteLog.error(TAG, "<pause>,IllegalArgumentException = " + e);
            } catch (NullPointerException e) {
                NoteLog.error(TAG, "<pause>,NullPointerException = " + e);
            }
        }
    }
}
