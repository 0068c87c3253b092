package com.vivo.aisdk.ir.offline.request;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import com.vivo.aisdk.fbe.FbeCompat;
import com.vivo.aisdk.ir.service.OfflineIrManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Stand-in for the AI SDK's OcrRequestBuilder (see OfflineRequestBuilder): its request has the AI
 * service installed on the device read the text of the picture (the on-device engine's ocr). The
 * service gets the picture as a file descriptor with its width and height; a bitmap is written to
 * a JPEG file for it first.
 */
public class OcrRequestBuilder extends OfflineRequestBuilder<OcrRequestBuilder> {

    @Override
    void send(ApiRequestImpl request) throws Exception {
        Bitmap bitmap = (Bitmap) request.get("bitmap");
        File file = bitmap == null ? new File((String) request.get("imagePath"))
                : File.createTempFile("ocr", ".jpg", FbeCompat.getGlobalContext().getCacheDir());
        if (bitmap != null) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        }
        request.setData(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY),
                bitmap == null ? 0 : bitmap.getWidth(), bitmap == null ? 0 : bitmap.getHeight());
        if (bitmap != null) {
            file.delete();
        }
        OfflineIrManager.getInstance().ocr(request);
    }
}
