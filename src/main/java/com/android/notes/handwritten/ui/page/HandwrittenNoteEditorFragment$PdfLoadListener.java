/*
 * Drives a fresh or resumed PDF import into a handwritten note. onLoadComplete marks the note as a
 * PDF note, builds pages in the fragment's pageMap and pageList for the PDF pages still to render,
 * and asks DocumentManager to render each one. onBitmapRender counts each returned bitmap. It runs
 * the fragment's render-start step when the counter reaches dropCount and the render-end step when
 * it reaches pageIndexCache, and it saves each thumbnail. Note saves, the page merge and thumbnail
 * writes run on the shared ExecutorService and are skipped once it is shut down. The fragment's
 * dirty flag stops work at each stage, and onLoadError reports a failure.
 */
package com.android.notes.handwritten.ui.page;

import am.PdfInfo;
import am.RenderResult;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Size;

import event.ActionEvent;
import event.PageActionData;

import com.android.notes.handwritten.data.bean.HandwrittenNote;
import com.android.notes.handwritten.data.bean.HandwrittenPage;
import com.android.notes.handwritten.utils.HandwrittenCacheManager;
import com.android.notes.utils.ImageSizeUtils;
import com.android.notes.utils.LogUtils2;

import fa.EditorAnalytics;
import pdf.DocumentManager;

import eventbus.EventBus;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Created with the note, page lists and PDF name it fills in. Every counter and flag it updates
 * lives on the enclosing fragment.
 */
class HandwrittenNoteEditorFragment$PdfLoadListener implements DocumentManager.LoadCallback {
    final HandwrittenNoteEditorFragment fragment;
    final ExecutorService service;
    final HandwrittenNote note;
    /**
     * Page count of the whole note. With hasRendered set, totalPages minus the PDF page count
     * gives the note index of PDF page 0.
     */
    final int totalPages;
    /**
     * List that receives the new HandwrittenPage objects: appended to on a fresh import,
     * overwritten by index on a resumed one.
     */
    final List pageList;
    /**
     * PDF page indexes, as decimal strings, that are already saved. Read only when hasRendered is
     * set.
     */
    final List renderedPages;
    final String pdfName;
    /**
     * Not read here. It is passed unchanged to the render start and end steps and to
     * PendingRenderTask.
     */
    final boolean flag;

    HandwrittenNoteEditorFragment$PdfLoadListener(HandwrittenNoteEditorFragment handwrittenNoteEditorFragment, HandwrittenNote note, ExecutorService pool, List pageList, int totalPages, List renderPdfPages, String pdfName, boolean flag) {
        this.fragment = handwrittenNoteEditorFragment;
        this.note = note;
        this.service = pool;
        this.pageList = pageList;
        this.totalPages = totalPages;
        this.renderedPages = renderPdfPages;
        this.pdfName = pdfName;
        this.flag = flag;
    }

    @Override // pdf.DocumentManager.LoadCallback
    public void onLoadComplete(int errorCode, PdfInfo pdfInfo) {
        // Any of the three stops the import before the note is touched, and the progress dialog is
        // dismissed. errorCode only goes into the log.
        if (this.fragment.isActivityInvalid() || pdfInfo == null || this.fragment.dirty) {
            LogUtils2.error("HandwrittenNoteEditorFragment", "onLoadComplete errCode: " + errorCode + ", info: " + pdfInfo + ", mIsCancelled: " + this.fragment.dirty);
            HandwrittenNoteEditorFragment handwrittenNoteEditorFragment = this.fragment;
            handwrittenNoteEditorFragment.dismissDialog(handwrittenNoteEditorFragment.dialog);
            return;
        }
        DocumentManager.getInstance().attachNote(this.note.getGuid(), this.pdfName);
        this.note.setPdfNote(true);
        this.note.setTitle(this.fragment.truncateTitle(this.fragment.currentGuid));
        this.note.setImportingPdf(true);
        this.note.addPdfFileName(this.fragment.currentGuid);
        this.note.setPdfEditable(pdfInfo.isEditable());
        // The first save is queued here and carries the PDF flags and title. Page guids are put in
        // place later by mergePdfPages.
        if (!this.service.isShutdown()) {
            this.service.execute(() -> saveNote(this.note));
        }
        this.fragment.pageCount = pdfInfo.getPageCount();
        HandwrittenNoteEditorFragment handwrittenNoteEditorFragment2 = this.fragment;
        // dropCount is the bitmap count that triggers the render-start step. It is 1 for any
        // non-empty PDF and 0 for an empty one, e.g. min(7, 1) = 1.
        handwrittenNoteEditorFragment2.dropCount = Math.min(handwrittenNoteEditorFragment2.pageCount, 1);
        this.fragment.updateCurrentPageContent(this.pageList, this.fragment.pageCount);
        // These two fragment values are the base dimensions that every page size below is scaled
        // against.
        int initWidth = this.fragment.currentOffset;
        int initHeight = this.fragment.fullPageWidth;
        LogUtils2.debug("HandwrittenNoteEditorFragment", "onLoadComplete: " + errorCode + ", page count: " + this.fragment.pageCount + ", mIsImportingPdf: " + this.fragment.hasRendered.get() + ", mCurrentOrientation: " + this.fragment.currentPageIndex + ", initWidth: " + initWidth + ", initHeight: " + initHeight);
        // insertFlag starts true and is cleared as soon as a page size differs from the first size
        // seen, so it stays true only when all processed pages share one size.
        this.fragment.insertFlag = true;
        this.fragment.endTime = System.currentTimeMillis();
        // pageIndexCache is the number of bitmaps expected back; onBitmapRender treats reaching it
        // as the end of rendering.
        this.fragment.pageIndexCache = this.fragment.pageCount;
        Size size = null;
        if (this.fragment.hasRendered.get()) {
            List pages = this.note.getPages();
            // On a resumed import the PDF pages sit at the end of the note. For example,
            // totalPages 10 and pageCount 6 give pdfOffset 4, so PDF page 2 maps to note index 6.
            // With two pages already saved, pageIndexCache becomes 6 - 2 = 4.
            int pdfOffset = this.totalPages - this.fragment.pageCount;
            this.fragment.pageIndexCache = this.fragment.pageCount - this.renderedPages.size();
            LogUtils2.debug("HandwrittenNoteEditorFragment", "onLoadComplete renderPdfPages size: " + this.renderedPages.size() + ", mRenderPageCount: " + this.fragment.pageIndexCache);
            for (int pdfPage = 0; pdfPage < pages.size() - pdfOffset; pdfPage++) {
                // Saved pages are skipped: they are not rebuilt, not rendered again and not
                // counted in pageIndexCache.
                if (this.renderedPages.contains(String.valueOf(pdfPage))) {
                    LogUtils2.debug("HandwrittenNoteEditorFragment", "onLoadComplete saved page: " + pdfPage);
                } else {
                    int noteIndex = pdfPage + pdfOffset;
                    // Reuses the guid already in the note's page list and replaces, not appends,
                    // the pageList entry, so pageList must already reach index noteIndex.
                    HandwrittenPage handwrittenPage = new HandwrittenPage((String) pages.get(noteIndex));
                    this.fragment.initPageLayers(handwrittenPage, pdfPage);
                    this.fragment.pageMap.put(noteIndex, handwrittenPage);
                    this.pageList.set(noteIndex, handwrittenPage);
                    Size pageSize = DocumentManager.getInstance().getPageSize(this.pdfName, pdfPage);
                    // Each page is scaled against the initial width and height (initWidth, initHeight) and
                    // defaultZoom before going to DocumentManager.
                    Size scaledSize = ImageSizeUtils.d(initWidth, initHeight, pageSize, HandwrittenNoteEditorFragment.defaultZoom);
                    DocumentManager.getInstance().renderPage(pdfPage, this.pdfName, scaledSize.getWidth(), scaledSize.getHeight());
                    if (size == null) {
                        size = pageSize;
                    } else if (this.fragment.insertFlag && !size.equals(pageSize)) {
                        this.fragment.insertFlag = false;
                    }
                }
            }
            this.fragment.pageAdapter.notifyDataSetChanged();
        } else {
            for (int pdfPage = 0; pdfPage < this.fragment.pageCount; pdfPage++) {
                // Fresh import: PDF page pdfPage goes to key pdfImportPosition + pdfPage, e.g. 4 + 2 = 6.
                int noteIndex = this.fragment.pdfImportPosition + pdfPage;
                // createPdfPage builds the page. Unlike the resume path, the entry is appended to
                // pageList rather than set at an index.
                HandwrittenPage page = this.fragment.createPdfPage(noteIndex, pdfPage);
                this.fragment.pageMap.put(noteIndex, page);
                this.pageList.add(page);
                Size pageSize2 = DocumentManager.getInstance().getPageSize(this.pdfName, pdfPage);
                Size scaledSize2 = ImageSizeUtils.d(initWidth, initHeight, pageSize2, HandwrittenNoteEditorFragment.defaultZoom);
                DocumentManager.getInstance().renderPage(pdfPage, this.pdfName, scaledSize2.getWidth(), scaledSize2.getHeight());
                if (size == null) {
                    size = pageSize2;
                } else if (this.fragment.insertFlag && !size.equals(pageSize2)) {
                    this.fragment.insertFlag = false;
                }
            }
        }
        // The merge is queued only after the page map is complete. If the executor is shut down,
        // both the merge and the final log are skipped.
        this.fragment.pageAdapter.notifyDataSetChanged();
        if (this.service.isShutdown()) {
            return;
        }
        this.service.execute(() -> mergePdfPages(this.note));
        LogUtils2.debug("HandwrittenNoteEditorFragment", "onLoadComplete: mPdfPageSameSize : " + this.fragment.insertFlag + ", isPdfEdit: " + this.note.isPdfEditable() + " , mPdfSize : " + this.fragment.pdfFileSize + ", mPageMap: " + this.fragment.pageMap.size());
    }

    /**
     * Writes the note record with the fragment's noteBean; called on the executor thread.
     */
    private void saveNote(HandwrittenNote targetNote) {
        this.fragment.noteSaver.saveNoteRecord(this.fragment.noteBean, targetNote);
    }

    /**
     * Puts each pageMap guid at its key index in the note's page list. A guid already at its index
     * is kept; otherwise any earlier copy is removed, then the slot is overwritten, or the guid is
     * inserted if the list is too short. A
     * key more than one past the end makes add throw, and the catch then skips the save.
     */
    private void mergePdfPages(HandwrittenNote targetNote) {
        List pages = targetNote.getPages();
        try {
            // Keys are visited in pageMap's iteration order. Each remove or add shifts later list
            // entries, so a later key can move a guid that was placed earlier.
            for (int intValue : this.fragment.pageMap.keySet()) {
                HandwrittenPage page = this.fragment.pageMap.get(Integer.valueOf(intValue));
                if (page != null) {
                    String pageGuid = page.getGuid();
                    if (!TextUtils.isEmpty(pageGuid) && pages.indexOf(pageGuid) != intValue) {
                        pages.remove(pageGuid);
                        if (pages.size() > intValue) {
                            pages.set(intValue, pageGuid);
                        } else {
                            pages.add(intValue, pageGuid);
                        }
                    }
                }
            }
            this.fragment.noteSaver.saveNoteRecord(this.fragment.noteBean, targetNote);
        } catch (Exception e) {
            LogUtils2.error("HandwrittenNoteEditorFragment", "onLoadComplete add pages exception: ", e);
        }
    }

    @Override // pdf.DocumentManager.LoadCallback
    public void onBitmapRender(RenderResult renderResult) {
        HandwrittenNoteEditorFragment handwrittenNoteEditorFragment = this.fragment;
        // The counter rises before the cancel check, so bitmaps that arrive after cancellation
        // still count toward dropCount and pageIndexCache.
        handwrittenNoteEditorFragment.pageCounter = handwrittenNoteEditorFragment.pageCounter + 1;
        if (this.fragment.isActivityInvalid() || this.fragment.dirty) {
            return;
        }
        int position = renderResult.getPosition();
        Bitmap bitmap = renderResult.getBitmap();
        // Maps the PDF page back to its note index the same way onLoadComplete placed it. For
        // example, a fresh import at pdfImportPosition 4 sends position 3 to index 7.
        int pdfPosition = this.fragment.hasRendered.get()
                ? (this.totalPages - this.fragment.pageCount) + position
                : this.fragment.pdfImportPosition + position;
        // Message 5 is pushed 10000 ms ahead on every bitmap, so it is delivered only if no bitmap
        // arrives for that long. The start and end steps below remove it.
        this.fragment.messageHandler.removeMessages(5);
        this.fragment.messageHandler.sendEmptyMessageDelayed(5, 10000L);
        // Because dropCount is at most 1, only position 0 can be cached, and only when the result
        // is flagged as the first page.
        if (position < this.fragment.dropCount && renderResult.isFirstPage()) {
            DocumentManager.getInstance().cachePage(position, renderResult.getBitmap());
        }
        HandwrittenPage handwrittenPage = this.fragment.pageMap.get(Integer.valueOf(pdfPosition));
        final HandwrittenPage handwrittenPage2 = handwrittenPage;
        LogUtils2.debug("HandwrittenNoteEditorFragment", "onBitmapRender position: " + position + ", mRenderCount: " + this.fragment.pageCounter + ", mRenderNumber: " + this.fragment.dropCount + ", pdfPosition: " + pdfPosition + ", mRenderPageCount: " + this.fragment.pageIndexCache);
        // to is one past the PDF range and from is its first index, e.g. pdfImportPosition 4 and
        // pageCount 5 give 9 and 4. With hasRendered both are totalPages.
        final int to = this.fragment.hasRendered.get() ? this.totalPages : this.fragment.pageCount + this.fragment.pdfImportPosition;
        final int from = this.fragment.hasRendered.get() ? this.totalPages : this.fragment.pdfImportPosition;
        // The end check comes first. When pageIndexCache equals dropCount, e.g. a one-page PDF
        // where both are 1, only the end step runs.
        if (this.fragment.pageCounter == this.fragment.pageIndexCache) {
            LogUtils2.debug("HandwrittenNoteEditorFragment", "onBitmapRenderEnd mIsSavePdfSuccess: " + this.fragment.finishing + ", mRenderTime: " + (System.currentTimeMillis() - this.fragment.endTime));
            this.fragment.messageHandler.removeMessages(5);
            // When finishing is set, the end step runs on the executor. Otherwise a
            // PendingRenderTask with the same arguments is stored, but only if no task is already
            // pending.
            if (this.fragment.finishing) {
                if (!this.service.isShutdown()) {
                    this.service.execute(() -> notifyLoadPdfSuccess(from, to, flag, pageList, totalPages));
                }
            } else if (this.fragment.renderTask == null) {
                HandwrittenNoteEditorFragment handwrittenNoteEditorFragment2 = this.fragment;
                handwrittenNoteEditorFragment2.renderTask = handwrittenNoteEditorFragment2.new PendingRenderTask(false, this.totalPages, handwrittenNoteEditorFragment2.currentGuid, to, this.flag, this.pageList);
            }
        } else if (this.fragment.pageCounter == this.fragment.dropCount) {
            LogUtils2.debug("HandwrittenNoteEditorFragment", "onBitmapRenderStart mIsSavePdfSuccess: " + this.fragment.finishing + ", mRenderTime: " + (System.currentTimeMillis() - this.fragment.endTime));
            this.fragment.messageHandler.removeMessages(5);
            // Unlike the end step, the start step runs directly on this callback's thread.
            if (this.fragment.finishing) {
                this.fragment.onBitmapRenderStart(from, to, this.flag, this.pageList);
            } else if (this.fragment.renderTask == null) {
                HandwrittenNoteEditorFragment handwrittenNoteEditorFragment3 = this.fragment;
                handwrittenNoteEditorFragment3.renderTask = handwrittenNoteEditorFragment3.new PendingRenderTask(true, from, handwrittenNoteEditorFragment3.currentGuid, to, this.flag, this.pageList);
            }
        }
        if (this.service.isShutdown()) {
            return;
        }
        // Every bitmap gets its thumbnail saved, including bitmaps that arrive after the start or
        // end step. The page used is the one pageMap holds at pdfPosition.
        this.service.execute(() -> saveRenderedThumbnail(note, handwrittenPage2, bitmap, position, pdfPosition));
    }

    /**
     * Runs on the executor. It finishes rendering in the fragment, then posts
     * action_load_pdf_success with the current note's guid and totalPages.
     */
    private void notifyLoadPdfSuccess(int from, int to, boolean flag, List pageList, int totalPages) {
        this.fragment.onBitmapRenderEnd(from, this.fragment.currentGuid, to, flag, pageList);
        PageActionData pageActionData = new PageActionData(this.fragment.viewModel.noteRef.get().getGuid(), totalPages);
        EventBus.getDefault().post(new ActionEvent("action_load_pdf_success", pageActionData));
    }

    private void saveRenderedThumbnail(HandwrittenNote targetNote, HandwrittenPage handwrittenPage, Bitmap bitmap, int position, int pdfPosition) {
        // An import that is already cancelled is skipped before any file or record is written.
        if (this.fragment.dirty) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        boolean thumbnailSaved = this.fragment.noteSaver.saveThumbnailFile(targetNote.getGuid(), handwrittenPage, bitmap, true);
        HandwrittenCacheManager.removeThumbnail(handwrittenPage.getGuid());
        boolean pageSaved = this.fragment.noteSaver.updatePageRecord(this.fragment.noteBean, targetNote, handwrittenPage, pdfPosition);
        // Only when both writes succeed is position recorded as a string in the note's rendered
        // list and the note saved. This is the same string form that the renderedPages check in
        // onLoadComplete looks for.
        if (thumbnailSaved && pageSaved) {
            try {
                targetNote.getRenderPdfPages().add(String.valueOf(position));
                this.fragment.noteSaver.saveNoteRecord(this.fragment.noteBean, targetNote);
            } catch (Exception e) {
                LogUtils2.error("HandwrittenNoteEditorFragment", "onBitmapRender save exception: ", e);
            }
        }
        this.fragment.thumbnailTotalTime += System.currentTimeMillis() - currentTimeMillis;
        LogUtils2.debug("HandwrittenNoteEditorFragment", "onBitmapRender mIsCancelled: " + this.fragment.dirty + ", position: " + position + ", thumbnail time: " + (System.currentTimeMillis() - currentTimeMillis) + ", mTotalTime: " + this.fragment.thumbnailTotalTime);
        // A cancel that arrives during the writes above is undone by deleting the page record at
        // pdfPosition.
        if (this.fragment.dirty) {
            this.fragment.noteSaver.deletePage(this.fragment.noteBean, targetNote, pdfPosition, handwrittenPage.getGuid());
        }
    }

    @Override // pdf.DocumentManager.LoadCallback
    public void onLoadError(int errorCode) {
        // Re-enables the background view and shows the error dialog before reporting. The report
        // is sent with fixed false flags and a 0L time.
        this.fragment.backgroundView.setEnabled(true);
        this.fragment.showImportErrorDialog(errorCode);
        EditorAnalytics.reportPdfImport(errorCode, this.fragment.importingPdf, false, this.fragment.pdfFileSize, this.fragment.pageCount, this.fragment.insertFlag, 0L, false, this.fragment.viewModel.noteRef.get().getGuid());
    }
}
