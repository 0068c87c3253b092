/*
 * Receives a rendered page thumbnail during a save, optionally persists it on a background
 * executor, and completes the fragment's save flow. onThumbnailReady either posts a
 * save-current-page event and schedules saveThumbnailTask, or finishes at once; onCancel finishes
 * directly. Each of these paths ends by calling onThumbnailTaskFinished and then
 * onSaveTaskFinished with the arguments captured in the constructor.
 */
package com.android.notes.handwritten.ui.page;

import android.graphics.Bitmap;

import event.ActionEvent;
import event.PageActionData;

import com.android.notes.handwritten.data.bean.HandwrittenNote;
import com.android.notes.handwritten.data.bean.HandwrittenPage;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ThreadUtils;
import com.vivo.penengine.engine.view.VivoCanvasView;

import eventbus.EventBus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import s7.ThumbnailCallback;

/**
 * Thumbnail callback that chains a save task and always completes the save flow.
 */
class HandwrittenNoteEditorFragment$SaveThumbnailCallback implements ThumbnailCallback {
    private static final String TAG = "HandwrittenNoteEditorFragment";

    final HandwrittenNoteEditorFragment fragment;
    final boolean ocrAndSave;
    final boolean saveCurrentPage;
    final String pageName;
    final HandwrittenNote note;
    final HandwrittenPage page;
    final HandwrittenPage otherPage;
    final int pageIndex;
    /**
     * Not read here; it is handed unchanged to onSaveTaskFinished along with the other flow
     * arguments.
     */
    final AtomicInteger pendingCount;
    final boolean refreshPages;
    final boolean showProgress;
    final VivoCanvasView scaleView;
    final boolean fromCamera;

    HandwrittenNoteEditorFragment$SaveThumbnailCallback(HandwrittenNoteEditorFragment fragment,
            AtomicInteger pendingCount, boolean refreshPages, boolean showProgress, String pageName,
            VivoCanvasView scaleView, boolean fromCamera, boolean ocrAndSave, boolean saveCurrentPage,
            HandwrittenNote note, int pageIndex, HandwrittenPage page, HandwrittenPage otherPage) {
        this.fragment = fragment;
        this.ocrAndSave = ocrAndSave;
        this.saveCurrentPage = saveCurrentPage;
        this.pageName = pageName;
        this.note = note;
        this.page = page;
        this.otherPage = otherPage;
        this.pageIndex = pageIndex;
        this.pendingCount = pendingCount;
        this.refreshPages = refreshPages;
        this.showProgress = showProgress;
        this.scaleView = scaleView;
        this.fromCamera = fromCamera;
    }

    /**
     * Saves the thumbnail in the background, then refreshes the layer panel and finishes the save flow.
     */
    private void saveThumbnailTask(boolean ocrAndSave, boolean saveCurrentPage, String pageName, Bitmap bitmap,
            HandwrittenNote note, HandwrittenPage page, HandwrittenPage otherPage, int pageIndex,
            AtomicInteger pendingCount, boolean refreshPages, boolean showProgress,
            VivoCanvasView scaleView, boolean fromCamera) {
        try {
            // Only the ocrAndSave-without-saveCurrentPage case goes through
            // fragment.saveThumbnail, which also gets otherPage and pageIndex and is called even
            // with a null bitmap; the other cases write the thumbnail file only when the bitmap is
            // non-null.
            if (ocrAndSave && !saveCurrentPage) {
                LogUtils2.debug(TAG, "<ocrAndSave> task:" + pageName + " saveThumbnail");
                fragment.saveThumbnail(bitmap, note, page, otherPage, pageIndex);
            } else if (bitmap != null) {
                fragment.noteSaver.saveThumbnailFile(note.getGuid(), page, bitmap, false);
            }
            // The panel refresh event is posted only when saving did not throw.
            EventBus.getDefault().post(new ActionEvent("action_refresh_multilayer_panel_thumbnail"));
        } catch (Exception e) {
            LogUtils2.error(TAG, "saveThumbnail exception: " + e);
        } finally {
            fragment.onThumbnailTaskFinished();
            fragment.onSaveTaskFinished(pendingCount, refreshPages, showProgress, pageName, scaleView, fromCamera);
        }
    }

    @Override
    public void onThumbnailReady(Bitmap bitmap) {
        ExecutorService executor = ThreadUtils.getExecutor();
        // Without a running executor the thumbnail cannot be saved in the background, so the flow
        // is finished immediately and the bitmap is dropped.
        if (executor == null || executor.isShutdown()) {
            fragment.onThumbnailTaskFinished();
            fragment.onSaveTaskFinished(pendingCount, refreshPages, showProgress, pageName, scaleView, fromCamera);
            return;
        }
        // Example: ocrAndSave false and saveCurrentPage false skips both the event and the
        // background save; either flag true posts the event on the calling thread before the task
        // is queued, and the event carries the note guid, pageIndex and the page's guid, so page
        // must be non-null here.
        boolean needDelayedOcr = ocrAndSave || saveCurrentPage;
        if (needDelayedOcr) {
            PageActionData actionData = new PageActionData(note.getGuid(), pageIndex);
            actionData.setPageGuid(page.getGuid());
            EventBus.getDefault().post(new ActionEvent("action_save_current_page", actionData));
        } else {
            fragment.onThumbnailTaskFinished();
            fragment.onSaveTaskFinished(pendingCount, refreshPages, showProgress, pageName, scaleView, fromCamera);
            return;
        }
        executor.execute(() -> saveThumbnailTask(
                ocrAndSave, saveCurrentPage, pageName, bitmap, note, page, otherPage, pageIndex,
                pendingCount, refreshPages, showProgress, scaleView, fromCamera));
    }

    @Override
    public void onCancel() {
        // Cancellation ends the flow through the same two completion calls as a finished save.
        fragment.onThumbnailTaskFinished();
        fragment.onSaveTaskFinished(pendingCount, refreshPages, showProgress, pageName, scaleView, fromCamera);
    }
}
