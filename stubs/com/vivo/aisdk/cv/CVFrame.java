package com.vivo.aisdk.cv;

import android.graphics.Bitmap;
import android.os.Handler;

import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.AISdkManager;
import com.vivo.aisdk.base.request.ClientRequest;
import com.vivo.aisdk.ir.IRFrame;
import com.vivo.aisdk.router.IFrame;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AI SDK's computer-vision frame: document detection, rectification and OCR of a
 * bitmap. The AI service answers them as it answers the image-recognition frame's requests of the
 * same types (1027, 1028, 1001), so they go through that frame.
 */
public class CVFrame implements IFrame {

    private static IRFrame ir() {
        return (IRFrame) AISdkManager.useIR();
    }

    public static void bindService() {
        IRFrame.bindService();
    }

    public static void unbindService() {
        IRFrame.unbindService();
    }

    public ClientRequest docDetect(Bitmap bitmap, AISdkApiCallback callback, long timeout, Map<String, Object> params) {
        return ir().docDetect(bitmap, callback, timeout, params);
    }

    public ClientRequest docRectify(Bitmap bitmap, AISdkApiCallback callback, long timeout, Map<String, Object> params) {
        return ir().docRectify(bitmap, callback, timeout, params);
    }

    public ClientRequest ocrV3(Bitmap bitmap, AISdkApiCallback callback, Handler responseHandler, long timeout,
            Map<String, Object> params) {
        Map<String, String> ocrParams = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                ocrParams.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return ir().ocr(bitmap, callback, 1, responseHandler, timeout, ocrParams);
    }

    @Override
    public void clearTasks() {
        ir().clearTasks();
    }
}
