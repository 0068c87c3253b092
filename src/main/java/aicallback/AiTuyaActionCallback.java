package aicallback;

import android.graphics.Bitmap;
import android.graphics.RectF;

import command.CameraCommandHandler;

/**
 * What the AI graffiti panel asks of its owner: start a painting, put a result on the page in
 * place of the sketch (replace) or beside it (insert), and the panel's other choices.
 */
public interface AiTuyaActionCallback {
    void onStartPainting(CameraCommandHandler.AiPaintingInfo info, RectF rect);

    void onCancel();

    void onRandomPrompt(String prompt);

    void onReplace(RectF rect, String path);

    void onInsert(int type, RectF rect, String path);

    void onRetry();

    void onOriginSelected();

    void onQuitWhileDrawing(int type);

    void onQuit(int type);

    void onSizeSelected(int position);

    void onPicSelected(String path, boolean origin, Bitmap bitmap);
}
