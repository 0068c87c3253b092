package com.android.notes.handwritten.ui.page;

import android.graphics.Bitmap;

import b7.ActionEvent;
import b7.PageActionData;

import com.android.notes.handwritten.data.bean.HandwrittenPage;
import com.android.notes.utils.ThreadUtils;

import gb.AppEventBus;

import java.util.concurrent.ExecutorService;

import s7.ThumbnailCallback;

/**
 * Thumbnail callback that updates the thumbnail file for a specific page.
 */
class HandwrittenNoteEditorFragment$PageThumbnailCallback implements ThumbnailCallback {
    final HandwrittenNoteEditorFragment fragment;
    final int pageIndex;
    final HandwrittenPage page;

    HandwrittenNoteEditorFragment$PageThumbnailCallback(HandwrittenNoteEditorFragment fragment, int pageIndex,
            HandwrittenPage page) {
        this.fragment = fragment;
        this.pageIndex = pageIndex;
        this.page = page;
    }

    @Override
    public void onThumbnailReady(Bitmap bitmap) {
        ExecutorService executor = ThreadUtils.getExecutor();
        // Without an executor the thumbnail is dropped: nothing is written and no event is posted.
        if (executor == null || executor.isShutdown()) {
            return;
        }
        executor.execute(() -> {
            // The old thumbnail is read from the adapter and removed before the new file is saved,
            // so the page does not keep both.
            Bitmap old = fragment.pageAdapter.getThumbnail(pageIndex);
            fragment.noteSaver.removeThumbnail(fragment.viewModel.noteRef.get().getGuid(), page.getGuid(), old);
            fragment.noteSaver.saveThumbnailFile(fragment.viewModel.noteRef.get().getGuid(), page, bitmap, false);
            // The page record is updated after the file write, and the save event goes out last.
            fragment.noteSaver.updatePageRecord(fragment.noteBean, fragment.viewModel.noteRef.get(), page, pageIndex);
            PageActionData actionData = new PageActionData(fragment.viewModel.noteRef.get().getGuid(), pageIndex);
            actionData.setPageGuid(page.getGuid());
            AppEventBus.getDefault().post(
                    new ActionEvent("action_save_current_page", actionData));
        });
    }

    @Override
    public void onCancel() {
        //thumbnail canceled, do nothing
    }
}
