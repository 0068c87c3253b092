/*
 * Inserts attachment spans into note text and keeps the spans already in the text in step with
 * attachment records. As a lifecycle observer it builds a loader, observes its live data and
 * starts the query on ON_START, then detaches the observer and stops the query on ON_STOP. Each
 * delivered list is passed on the main thread to refreshContent, which matches spans to records
 * and tells the host when a span was redrawn. Insertion runs through handleAttachmentInsert, which
 * may first copy the file, or through a task from createInsertTask. Both end in setSpan, which
 * inserts the span's placeholder text, and new-line inserts also play an animation through
 * insertAndAnimate.
 */
package com.android.notes.span.attachment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import attachcore.AnimViewBean;
import attachcore.AppHolder;
import attachcore.AttachmentCallback;

import com.android.notes.NotesBaseApplication;
import com.android.notes.db.data.AttachmentBean;
import com.android.notes.undo.UiCommand;
import com.android.notes.utils.DelayedRunner;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.MainThreadRunner;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.SpanEditUtils;
import com.android.notes.utils.TextMatchUtils;
import com.android.notes.widget.AnimateImageView;
import com.android.notes.widget.LinedEditText;

import editguard.EditGuard;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

/**
 * AttachmentSpan 统一管理类
 * 附件插入，以及根据附件数据变化刷新附件 Span
 *
 */
public class AttachmentSpanManager implements LifecycleEventObserver {
    private static final String TAG = "AttachmentSpanManager";

    /**
     * Holds this manager only through a weak reference, so the live data observation does not by
     * itself keep the manager reachable.
     */
    private final RefreshObserver refreshObserver;
    /**
     * Note id handed to every loader this manager creates.
     */
    private long ownerId;
    private SpanHost host;
    /**
     * Null until the first ON_START; each start replaces it with a new loader.
     */
    private AppHolder loader;
    /**
     * Used here only for the file copy in handleAttachmentInsert.
     */
    private AnimViewBean downloader;

    public AttachmentSpanManager(long noteId, SpanHost host) {
        ownerId = noteId;
        downloader = new AnimViewBean();
        this.host = host;

        refreshObserver = new RefreshObserver(this);
    }

    /**
     * The owner scopes the observation, so the live data delivers lists only while that owner is
     * active.
     */
    private void startLoading(LifecycleOwner owner) {
        loader = new AppHolder(ownerId);
        loader.getAttachmentsLiveData().observe(owner, refreshObserver);
        loader.startQuery();
    }

    /**
     * Does nothing before the first start. The observer is removed before the query stops, so
     * refreshContent gets no further lists.
     */
    private void stopLoading(LifecycleOwner owner) {
        if(loader == null)
            return;
        loader.getAttachmentsLiveData().removeObserver(refreshObserver);
        loader.stopQuery();
    }

    /**
     * Reuses the given bean, or creates one when it is null, and sets its name. The returned bean
     * is the one the caller stores on the span.
     */
    private AttachmentBean prepareAttachmentBean(AttachmentBean bean, String name) {
        LogUtils2.debug(TAG, "createAttachmentBean: attachmentBean = " + bean);
        AttachmentBean attachmentBean = bean;
        if (attachmentBean == null) {
            attachmentBean = new AttachmentBean();
        }
        attachmentBean.setName(name);
        return attachmentBean;
    }

    /**
     * Inserts at the selection end, or at the text end when there is no selection. For example, a
     * selection end of -1 in 120 characters asks the callback for position 120. The third String
     * parameter goes to span.setFileName, and newName becomes the bean name. The callback's
     * onSuccess runs after the insertion.
     */
    private void insertAttachment(EditText editText, AttachmentCallback callback, BaseAttachSpan span, String oldName, String type, String newName, boolean insertNewLine, int result, Object... extra) {
        int position = editText.getSelectionEnd();
        if (position == -1) {
            LogUtils2.warn(TAG, "insertOptionSuccessful: selectionEnd is -1");
            position = editText.getText().length();
        }
        // retryTimes holds the position returned by the callback, cast to int; setSpan drops it if
        // it falls outside the text.
        int retryTimes = (int) callback.getInsertPosition(position);
        AttachmentBean bean = span.getAttachmentBean();
        bean = prepareAttachmentBean(bean, newName);
        span.setFileName(type);
        span.setAttachmentBean(bean);
        if (!insertNewLine) {
            setSpan(editText, retryTimes, span);
        } else {
            insertAtCursor(editText, retryTimes, span);
        }
        callback.onSuccess(result, extra);
    }

    /**
     * Passes true as the animation's insertNewLine value on every call.
     */
    private void insertAtCursor(EditText editText, int position, BaseAttachSpan span) {
        insertAndAnimate(editText, position, span, true);
    }

    /**
     * The span is set to draw empty before it is inserted, so the text shows a blank slot while
     * the animated view plays. The view is attached to the edit text's parent, which must be a
     * ViewGroup. Rendering is posted 100 ms later and reads the width and height the span recorded
     * in getSize.
     */
    private void insertAndAnimate(EditText editText, int position, BaseAttachSpan span, boolean insertNewLine) {
        AnimateImageView animView;
        span.needDrayEmptySpan(true);
        setSpan(editText, position, span);

        //动画
        animView = AnimateImageView.attachTo(NotesBaseApplication.getInstance(), (ViewGroup) editText.getParent());
        DelayedRunner.postDelayed(() -> renderSpanToView(span, animView, editText, insertNewLine), 100);
    }

    /**
     * Runs when the animation ends. It turns empty drawing off and redraws just the span's range,
     * but only on a LinedEditText; with any other edit text nothing changes. It returns null
     * because the play callback expects a Unit.
     */
    private static Unit clearDragState(EditText editText, BaseAttachSpan span) {
        Editable editable = editText.getEditableText();
        int spanStart = editable.getSpanStart(span);
        int spanEnd = editable.getSpanEnd(span);
        // Returns early if the span was removed or lies outside the text. In that case
        // the empty drawing stays in place.
        if (spanStart < 0 || spanEnd < 0 || spanStart >= editable.length() || spanEnd > editable.length()) {
            return null;
        }
        if (editText instanceof LinedEditText) {
            span.needDrayEmptySpan(false);
            ((LinedEditText) editText).refreshSpanRange(spanStart, spanEnd);
        }
        return null;
    }

    /**
     * Draws the span into an offscreen bitmap of its measured size. The bitmap is then bound to
     * the animated view and played, and clearDragState runs on completion.
     */
    private static void renderSpanToView(BaseAttachSpan span, AnimateImageView animView, EditText editText, boolean insertNewLine) {
        Bitmap bitmap = span.createBitmapBuffer();
        Canvas canvas = new Canvas(bitmap);
        canvas.setNightMode(0);
        span.drawToBitmap(canvas);
        animView.bind(editText, span, bitmap).play(insertNewLine,
                () -> clearDragState(editText, span)
        );
    }

    /**
     * Builds name and guid lookups from the records; when two records share a key, the later one
     * wins. For each attachment span in the text, a match by name is preferred and guid is the
     * fallback.
     */
    private void refreshContent(List<AttachmentBean> dbData) {
        LogUtils2.debug(TAG, "refreshContent: resourceDbBeans= " + dbData.size());
        Editable editable = host.getEditable();
        int length = editable.length();
        BaseAttachSpan[] attachMentSpans = editable.getSpans(0, length, BaseAttachSpan.class);
        Map<String, AttachmentBean> nameMap = new HashMap<>();
        Map<String, AttachmentBean> guidMap = new HashMap<>();
        for (int i = 0; i < dbData.size(); i++) {
            AttachmentBean bean = dbData.get(i);
            String name = bean.getName();
            String guid = bean.getGuid();
            if (!TextUtils.isEmpty(name)) {
                nameMap.put(name, bean);
            }
            if (!TextUtils.isEmpty(guid)) {
                guidMap.put(guid, bean);
            }
        }
        // Collects whether any span was redrawn, so the host is notified at most once per refresh.
        boolean hasChanged = false;
        for (int i = 0; i< attachMentSpans.length; i++) {
            AttachmentBean spanBean = attachMentSpans[i].getAttachmentBean();
            String spanName = spanBean.getName();
            String spanGuid = spanBean.getGuid();
            AttachmentBean bean = !TextUtils.isEmpty(spanName) ? nameMap.get(spanName) : null;
            if (bean == null && !TextUtils.isEmpty(spanGuid)) {
                bean = guidMap.get(spanGuid);
            }
            // A matched record always replaces the span's bean. The span is redrawn only when its
            // download status or update time changed; for example, a span at status 1 whose record
            // now has status 4 is redrawn.
            if (bean != null) {
                LogUtils2.debug(TAG, "refreshContent: spanBean = " + spanBean + ", bean = " + bean);
                attachMentSpans[i].setAttachmentBean(bean);
                // Both old values come from spanBean, which was read before the bean was replaced,
                // so old values are compared with new ones.
                long spanBeanLastModifiedTime = spanBean.getUpdateTime();
                long beanLastModifiedTime = bean.getUpdateTime();
                if (spanBean.getDownloadStatus() != bean.getDownloadStatus() || spanBeanLastModifiedTime != beanLastModifiedTime) {
                    BaseAttachSpan span = attachMentSpans[i];
                    notecontent.NoteContentHelper.refreshSpan(span, span, editable);
                    hasChanged = true;
                }
            }
        }
        if (hasChanged) {
            host.notifyContentChanged();
        }
    }

    /**
     * Inserts the placeholder at insertSpan only when 0 <= insertSpan <= length, then runs
     * fixSpans on the text. Any other position is only logged and nothing is inserted; for
     * example, position 50 in 40 characters is dropped.
     */
    private void setSpan(EditText editText, int insertSpan, BaseAttachSpan attachSpan) {
        Editable editable = editText.getEditableText();
        SpannableStringBuilder attachmentPlaceHolder = attachSpan.buildSpannable();
        if (insertSpan >= 0 && insertSpan <= editable.length()) {
            LogUtils2.debug(TAG, "setSpan: insertPos change  = " + insertSpan);
            editable.insert(insertSpan, attachmentPlaceHolder);
            SpanEditUtils.fixSpans(editable);
            return;
        }
        LogUtils2.debug(TAG, "setSpan: insertPos = " + insertSpan + ", length = " + editable.length());
    }

    /**
     * Only ON_START and ON_STOP act; all other events are logged and ignored. Each start after a
     * stop builds a fresh loader.
     */
    @Override
    public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        LogUtils2.debug(TAG, "onStateChanged: event = " + event + ", source = " + owner);
        if (event == Lifecycle.Event.ON_START) {
            startLoading(owner);
        } else if (event == Lifecycle.Event.ON_STOP) {
            stopLoading(owner);
        }
    }

    /**
     * Returns a task that copies the source uri to a target path and, when asked to insert, places
     * the span at the cursor as one undoable command.
     */
    public inserttask.AttachmentInsertTask createInsertTask(Context context, Uri uri, String originName, FileUtils.TYPE type, BaseAttachSpan span) {
        return new inserttask.AttachmentInsertTask(context, uri, originName, type, span) {
            @Override
            public String copyToTarget(String filePath) {
                // A failed copy yields an empty path, which onInsert then refuses.
                return !TextMatchUtils.copyFromUri(this.context, this.uri, filePath) ? "" : filePath;
            }

            @Override
            public boolean onInsert(EditText editText, boolean insertNewLine, boolean clear) {
                // When the target path is empty, nothing is inserted and false is returned.
                if (TextUtils.isEmpty(getTargetPath())) {
                    LogUtils2.error(TAG, "onInsert: error");
                    return false;
                }
                // The insertion is posted to the edit text's queue, so a true result only means it
                // was scheduled.
                editText.post(() -> doInsert(editText, insertNewLine, clear));
                return true;
            }

            // For a new-line insert, the clear flag is what insertAndAnimate receives as its
            // insertNewLine value for the animation.
            private void doInsert(EditText editText, boolean insertNewLine, boolean clear) {
                // beginCommand and endCommand wrap the insertion and the line-break cleanup so
                // they are recorded as one INSERT_ATTACHMENT command.
                EditGuard.getInstance().beginCommand(UiCommand.INSERT_ATTACHMENT);
                AttachmentBean bean = AttachmentSpanManager.this.prepareAttachmentBean(attachSpan.getAttachmentBean(), fileName);
                attachSpan.setAttachmentBean(bean);
                Editable editable = editText.getEditableText();
                int cursor = editText.getSelectionEnd();
                // A missing or out-of-range cursor falls back to the end of the text.
                if (cursor < 0 || cursor > editable.length()) {
                    cursor = editable.length();
                }
                //插入
                if (!insertNewLine) {
                    AttachmentSpanManager.this.setSpan(editText, cursor, attachSpan);
                } else {
                    AttachmentSpanManager.this.insertAndAnimate(editText, cursor, attachSpan, clear);
                }
                //插入完成，删除多余换行
                if (insertNewLine) {
                    // Exceptions in the cleanup are logged, so endCommand below still runs.
                    try {
                        Editable editable1 = editText.getEditableText();
                        int cursor1 = editText.getSelectionEnd();
                        // When matchesAt and matchesBefore both report a line break at the cursor,
                        // the single character after the cursor is deleted.
                        if (NotesUtils.matchesAt(editable1, cursor1, "\n") && NotesUtils.matchesBefore(editable1, cursor1, "\n")) {
                            editable1.delete(cursor1, cursor1 + 1);
                        }
                    } catch (Exception e) {
                        LogUtils2.exception(AttachmentSpanManager.TAG, "-optionSuccessful- exception: ", e);
                    }
                }
                EditGuard.getInstance().endCommand(UiCommand.INSERT_ATTACHMENT);
            }
        };
    }

    /**
     * 文件插入统一处理
     */
    public void handleAttachmentInsert(EditText editText, String filePath, BaseAttachSpan span, boolean insertNewLine, boolean needCopy, AttachmentCallback callback) {
        // With needCopy, the file is copied to a path from createCopyPath, and insertion waits for
        // the copy to succeed, then runs on the main thread. A failed copy goes to callback.onFail
        // and inserts nothing.
        String oldName = span.resolveFileName(filePath);
        //需要先拷贝文件
        if (needCopy) {
            String newName = FileUtils.createCopyPath(NotesBaseApplication.getInstance().getApplicationContext(), filePath, span.getCopyType());
            span.setCopyPath(newName);
            downloader.copyFile(filePath, newName, span.getCopyType(), new AttachmentCallback() {
                @Override
                public void onSuccess(int result, Object... extra) {
                    MainThreadRunner.runOnUiThread(() -> doInsert(editText,
                                    callback,
                                    span,
                                    filePath,
                                    oldName,
                                    newName,
                                    insertNewLine,
                                    result,
                                    extra)
                    );
                }

                @Override
                public void onFail(int result, Object... extra) {
                    callback.onFail(result, extra);
                }

                // path fills insertAttachment's oldName slot and fileName fills its setFileName
                // slot, so the name resolved from filePath reaches span.setFileName.
                private void doInsert(EditText editText, AttachmentCallback insertCallback, BaseAttachSpan span, String path, String fileName, String copyName, boolean insertNewLine, int result, Object[] extra) {
                    insertAttachment(editText, insertCallback, span, path, fileName, copyName ,insertNewLine, result, extra);
                }
            });
        } else {
            // Without a copy, a missing bean or an empty bean name returns at once, and the
            // callback is never called.
            if (span.getAttachmentBean() == null) {
                return;
            }
            //不需要拷贝文件
            if (TextUtils.isEmpty(span.getAttachmentBean().getName())) {
                return;
            }
            // The bean's existing name serves as the new name and as the single extra for
            // onSuccess, with result code 2.
            insertAttachment(editText, callback, span, filePath, oldName, span.getAttachmentBean().getName(), insertNewLine, 2, span.getAttachmentBean().getName());
        }
    }

    /**
     * 用于监听附件变化更新
     */
    private static class RefreshObserver implements Observer<List<AttachmentBean>> {
        /**
         * Weak, so once the manager is collected, later deliveries are dropped.
         */
        private WeakReference dataRef;

        RefreshObserver(AttachmentSpanManager manager) {
            dataRef = new WeakReference(manager);
        }

        @Override
        public void onChanged(List<AttachmentBean> data) {
            dispatchRefresh(data);
        }

        /**
         * Resolves the manager once and posts refreshContent to the main thread; if the manager is
         * gone, nothing is posted.
         */
        public void dispatchRefresh(List<AttachmentBean> data) {
            AttachmentSpanManager manager = (AttachmentSpanManager)dataRef.get();
            if (manager != null) {
                MainThreadRunner.runOnUiThread(() -> notifyManager(manager, data));
            }
        }

        private static void notifyManager(AttachmentSpanManager manager, List<AttachmentBean> data) {
            if (manager != null) {
                manager.refreshContent(data);
            }
        }
    }

    /**
     * The editor supplies this. getEditable gives the text scanned on each refresh, and
     * notifyContentChanged is called once for each refresh that redrew a span.
     */
    public interface SpanHost {
        /**
         * 返回当前绑定的 EditText 文本内容
         * 用于管理当前 Span 附件的刷新
         */
        Editable getEditable();

        void notifyContentChanged();
    }

}
