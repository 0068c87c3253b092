package com.vivo.aisdk.ir;

import android.graphics.Bitmap;
import android.os.Handler;

import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.base.request.ClientRequest;

import java.util.Map;

/** A fake image-recognition frame for tests: its OCR reads "picture <width>" from any bitmap. */
public final class OcrFrames {

    private OcrFrames() {
    }

    public static IRFrame readingWidths() {
        return new IRFrame() {
            @Override
            public ClientRequest ocr(Bitmap bitmap, AISdkApiCallback callback, int mode, Handler responseHandler,
                    long timeout, Map<String, String> params) {
                callback.onAiResult(200, 1001, "{\"ocrResult\":[{\"words\":\"picture " + bitmap.getWidth() + "\"}]}");
                return null;
            }
        };
    }
}
