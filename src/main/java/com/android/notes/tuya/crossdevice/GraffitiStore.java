package com.android.notes.tuya.crossdevice;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.android.notes.handwritten.data.bean.HandwrittenDataBean;
import com.android.notes.utils.LogUtils2;
import com.vivo.penengine.common.util.GsonTool;

import java.io.File;

/**
 * Where the PC-session drawing is kept and how it is handed back. The picture is a PNG and the
 * continue data is the canvas's own stroke file, both in the app's files under "graffiti"; the PC
 * suite gets a message with the picture's path when the session ends.
 */
public class GraffitiStore {
    private static final String TAG = "GraffitiStore";
    private static final String DIR = "graffiti";
    private static final String PICTURE = "pc_graffiti.png";
    private static final String CONTINUE_DATA = "pc_graffiti_continue.tuya";
    /** The PC suite's business id of the drawing. */
    private static final int BUSINESS_ID = 1002;

    private final Activity activity;
    private final GraffitiCanvasView canvas;
    private final File dir;

    public GraffitiStore(Activity activity, GraffitiCanvasView canvas) {
        this.activity = activity;
        this.canvas = canvas;
        this.dir = new File(activity.getFilesDir(), DIR);
    }

    private File ensureDir() {
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtils2.warn(TAG, "cannot create " + dir);
        }
        return dir;
    }

    /** Nothing is drawn on the canvas. */
    public boolean isEmpty() {
        return canvas.isContentEmpty();
    }

    public String getSavePath() {
        return new File(ensureDir(), PICTURE).getPath();
    }

    public String getContinuePath() {
        return new File(ensureDir(), CONTINUE_DATA).getPath();
    }

    /** The whole canvas as a picture, or null when it has no size. */
    public Bitmap exportBitmap() {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        return canvas.screenshot(new RectF(0, 0, width, height));
    }

    /** The picture was written: the strokes are written beside it as the continue data. */
    public void onImageSaved() {
        canvas.save(getContinuePath());
    }

    /** Loads the strokes of the continue data into the canvas. */
    public void loadContinueData(String path) {
        HandwrittenDataBean data = new HandwrittenDataBean();
        data.setFilePath(path);
        canvas.loadData(data, 0, null);
    }

    public void deleteSavedFiles() {
        for (String path : new String[]{getSavePath(), getContinuePath()}) {
            File file = new File(path);
            if (file.exists() && !file.delete()) {
                LogUtils2.warn(TAG, "cannot delete " + path);
            }
        }
    }

    /**
     * Ends the session with the PC: code 0 hands over the picture (its path, type and size, with
     * the continue data as its source), any other code says nothing was kept. The screen's
     * result is the same code.
     */
    public void sendResult(int resultCode) {
        GraffitiJsonBean bean = new GraffitiJsonBean();
        bean.setCmd("graffitiResult");
        bean.setResultCode(resultCode);
        if (resultCode == 0) {
            File picture = new File(getSavePath());
            GraffitiJsonBean.GraffitiDataBean data = new GraffitiJsonBean.GraffitiDataBean();
            data.setSavePath(picture.getPath());
            data.setMimeType("image/png");
            data.setFileSize(picture.length());
            data.setSourceGraffitiPath(getContinuePath());
            bean.setData(data);
        }
        pcsuite.PcSuiteSdkManager.getInstance().sendData(GsonTool.toJson(bean), BUSINESS_ID);
        activity.setResult(resultCode);
    }
}
