package com.android.notes.accountclean;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.notes.cloudsync.SyncUtils;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.db.data.NoteData;
import com.android.notes.db.data.FolderData;
import com.android.notes.db.data.AttachmentData;
import com.android.notes.db.data.ToDoBean2;
import com.android.notes.handwritten.data.bean.HandwrittenNote;
import com.android.notes.handwritten.data.bean.HandwrittenDataBean;
import com.android.notes.handwritten.data.bean.HandwrittenPage;
import com.android.notes.handwritten.data.bean.HandwrittenElement;
import com.android.notes.notestask.NoteTaskUtils;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.AppLog;
import com.android.notes.utils.GuidUtils;
import com.android.notes.utils.BuriedPointReporter;
import com.android.notes.utils.ExternalStorageUtils;

import handwritingstore.FileConstants;
import handwritingstore.HandwrittenNoteStore;
import handwritingstore.HandwrittenPageStore;

import collector.ResourceCollector;

import account.AccountLoginHelper;

import guid.FileGuidUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import notecollector.NoteResourceCollector;

import progresslistener.FloatProgressListener;
import listener.ProgressListener;

import syncstate.SyncStateUtils;

import vivo.util.VLog;

/**
 * Singleton reached through getInstance. Its instance methods keep no fields of their own, but
 * every call shares the static counters below.
 */
public final class AccountSwitchUtils {
    private static final String TAG = "DataCleanAccountSwitchUtils";

    // 静态状态与计数
    private static volatile AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Row counts of the last scan per stage. Each stage sets its own counter only when its query
     * returns rows, and resetOldAccountData zeroes all three first, so a stage with no rows
     * reports 0. The counters also serve as the totals for batch progress fractions.
     */
    private static volatile AtomicInteger noteCount = new AtomicInteger();
    private static volatile AtomicInteger todoCount = new AtomicInteger();
    private static volatile AtomicInteger folderCount = new AtomicInteger();

    public enum TYPE {
        TYPE_ACCOUNT_LOGOUT, //登出账号
        TYPE_ACCOUNT_CHANGE, // 切换账号
    }

    /**
     * Private so that InstanceHolder creates the only instance.
     */
    private AccountSwitchUtils() {
    }

    /**
     * 重置旧账号文件夹数据
     *
     * @param context 应用上下文，用于访问内容提供者
     * @param oldId 旧账号的OpenID，标识需要清理的账号
     * @param newId 新账号的OpenID，用于数据更新引用
     * @param syncError 原子布尔值，用于标记操作过程中是否发生错误
     */
    private void resetOldAccountFolderData(Context context, String oldId, String newId, AtomicBoolean syncError, StringBuilder errorInfo, FloatProgressListener listener) {

        // Folders are matched by auid. With no match, the row itself moves to the new account: it
        // gets a generated guid (only if it already had one), dirty 1, sequence -1 and no sync
        // version. With a match, the old folder's fields overwrite the new account's row only when
        // the old update time is later; that row keeps its own id, guid and sync version. In both
        // writing cases, child folders and notes that point at the old guid are re-pointed to the
        // surviving guid.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        Cursor localFolderCursor = null;
        try {
            // Folder rows with folder_dirty of 2 or more are not migrated. The "2" is bound as a
            // string argument, while the user clause is built by NoteTaskUtils and appended to the
            // text.
            String selection = "folder_dirty < ? and " + NoteTaskUtils.buildUserSelection(oldId);
            localFolderCursor = context.getContentResolver().query(VivoNotesContract.Folder.CONTENT_URI, null, selection, new String[]{"2"}, null);
            // An empty result leaves the counter at the 0 set by resetOldAccountData, which makes
            // reportBatchProgress a no-op for this stage.
            if (localFolderCursor != null && localFolderCursor.getCount() > 0) {
                folderCount.set(localFolderCursor.getCount());
            }
            // Counts every row read, including skipped ones, so progress fractions track cursor
            // position rather than rows written.
            int index = 0;
            while (localFolderCursor != null && localFolderCursor.moveToNext()) {
                index++;
                FolderData localFolderBean = FolderData.fromCursor(localFolderCursor);
                if (localFolderBean == null) {
                    continue;
                }
                // A folder with _id 0 is left where it is and is never re-pointed.
                if (localFolderBean.getId() == 0L) {
                    continue;
                }
                FolderData newFolderBean = findFolder(context, localFolderBean.getAuid(), newId);
                // Both guids stay empty whenever no re-pointing should happen; updateSubfolders
                // checks for exactly that.
                String oldGuid = "";
                String newGuid = "";
                ContentValues values;
                if (newFolderBean == null) {
                    // 新账号下无对应文件夹：换新guid并标脏
                    newGuid = GuidUtils.generate();
                    // Read before setGuid replaces it, so the re-pointing maps the folder's
                    // previous guid to the generated one. If the folder had no guid, the guid
                    // stays empty and updateSubfolders queues nothing.
                    oldGuid = localFolderBean.getGuid();
                    if (!TextUtils.isEmpty(oldGuid)) {
                        localFolderBean.setGuid(newGuid);
                    }

                    localFolderBean.setDirty(1);
                    localFolderBean.setUpdateSequenceNum(-1);
                    localFolderBean.setSyncVersion(null);
                    values = localFolderBean.toContentValues();
                    // Put after toContentValues so the new open id overrides whatever owner the
                    // bean carried.
                    values.put("user_openid", newId);
                    operations.add(ContentProviderOperation.newUpdate(VivoNotesContract.Folder.CONTENT_URI)
                            .withSelection("_id = ?", new String[]{String.valueOf(localFolderBean.getId())})
                            .withValues(values).build());
                } else {
                    // 旧账号的文件夹更新时间较新时，覆盖新账号下的对应文件夹
                    oldGuid = localFolderBean.getGuid();
                    newGuid = newFolderBean.getGuid();
                    // Strictly greater: when update times are equal, the new account's folder is
                    // kept and nothing is written.
                    if (localFolderBean.getUpdateTime() > newFolderBean.getUpdateTime()) {
                        localFolderBean.setSyncVersion(newFolderBean.getSyncVersion());
                        // The id is taken from the counterpart so the written values address that
                        // row; the old account's row is not changed by this branch.
                        localFolderBean.setId(newFolderBean.getId());
                        localFolderBean.setGuid(newFolderBean.getGuid());
                        localFolderBean.setDirty(1);

                        values = localFolderBean.toContentValues();
                        values.put("user_openid", newId);
                        operations.add(ContentProviderOperation.newUpdate(VivoNotesContract.Folder.CONTENT_URI)
                                .withSelection("_id = ?", new String[]{String.valueOf(newFolderBean.getId())})
                                .withValues(values).build());

                    } else {
                        // Clearing both guids makes the following updateSubfolders call return
                        // without queuing anything.
                        oldGuid = "";
                        newGuid = "";
                    }

                }

                // 更新超过10个以后提交一次批量更新，失败则停止处理
                updateSubfolders(oldGuid, newGuid, operations);
                // The threshold counts operations, not folders. For example, each unmatched folder
                // with a guid adds three operations (its row, child folders, notes), so the fourth
                // such folder brings the list to 12 and triggers a batch.
                if (!operations.isEmpty() && operations.size() >= 10) {
                    try {
                        // A failed batch loses only its own queued operations. Earlier batches
                        // stay applied, the finally block empties the list, and the break leaves
                        // later folders unprocessed.
                        SyncUtils.applyBatch2(context, "com.provider.notes", operations);
                    } catch (Exception e) {
                        syncError.set(true);
                        AppLog.error(TAG, "<resetOldAccountFolderData> applyBatch failed ", e);
                        errorInfo.append("<resetOldAccountFolderData> applyBatch failed:").append(VLog.getStackTraceString(e)).append("\n");
                        break;
                    } finally {
                        operations.clear();
                    }
                    // Reached only after a successful batch, so progress never advances past work
                    // that failed.
                    reportBatchProgress(index, folderCount.get(), listener);
                }
            }
        } catch (Exception e) {
            // Covers failures in the query, in building beans and in queuing operations. Any of
            // them ends the scan with the error flag set.
            syncError.set(true);
            AppLog.error(TAG, "resetOldAccountFolderData, error:", e);
            errorInfo.append("resetOldAccountFolderData, error:").append(VLog.getStackTraceString(e)).append("\n");
        } finally {
            if (localFolderCursor != null) {
                localFolderCursor.close();
                localFolderCursor = null;
            }
        }

        // 不足10个，也提交一次更新
        if (!operations.isEmpty() && !syncError.get()) {
            try {
                SyncUtils.applyBatch2(context, "com.provider.notes", operations);
                reportBatchProgress(folderCount.get(), folderCount.get(), listener);
            } catch (Exception e) {
                syncError.set(true);
                AppLog.error(TAG, "<resetOldAccountFolderData> applyBatch failed ", e);
                errorInfo.append("<resetOldAccountFolderData> applyBatch failed:").append(VLog.getStackTraceString(e)).append("\n");
            } finally {
                operations.clear();
            }
        }
    }

    /**
     * 重置旧账号的笔记数据，将笔记数据迁移到新账号下。
     *
     * @param context 应用的上下文，用于数据库操作和资源访问
     * @param oldId 旧账号ID，其笔记将被迁移
     * @param newId 新账号ID，笔记将被迁移到该账号下
     * @param syncError 原子布尔值，用于标记操作过程中是否发生错误
     */
    private void resetOldAccountNoteData(Context context, String oldId, String newId, AtomicBoolean syncError, StringBuilder errorInfo, FloatProgressListener listener) {
        // Notes are matched by auid. A matched note in the new account is overwritten when it is
        // marked dirty 2 or more, when both have the same password state and the old content is
        // newer, or when the old note has password state 0 and the new one has 2. An unmatched
        // note is moved in place under a resolved guid. Either way, the note's attachments,
        // labels, handwritten resources and history rows follow it to its new guid, and guids
        // inside its content are rewritten.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        Cursor aunLocalNoteCursor = null;
        try {
            //先拿到旧账号下未删除的笔记数据
            String selection = "dirty < ? and " + NoteTaskUtils.buildUserSelection(oldId);
            aunLocalNoteCursor = context.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, null, selection, new String[]{"2"}, null);
            if (aunLocalNoteCursor != null && aunLocalNoteCursor.getCount() > 0) {
                noteCount.set(aunLocalNoteCursor.getCount());
            }
            int index = 0;
            while (aunLocalNoteCursor != null && aunLocalNoteCursor.moveToNext()) {
                index++;
                NoteData aoNoteData = NoteData.fromCursor(aunLocalNoteCursor);
                if (aoNoteData == null) {
                    continue;
                }
                // A note with no guid, sequence -1 and no sync version is skipped and stays under
                // the old account. All three conditions must hold; a note missing only its guid
                // still migrates.
                if (TextUtils.isEmpty(aoNoteData.getGuid()) && aoNoteData.getUpdateSequenceNum() == -1 && TextUtils.isEmpty(aoNoteData.getSyncVersion())) {
                    continue;
                }
                String oldAuid = aoNoteData.getAuid();
                // 在新账号下查找相同auid的笔记
                NoteData checkNoteData = findNote(context, oldAuid, newId);
                AppLog.debug(AccountSwitchUtils.TAG, "oldBeanDirty: " + aoNoteData.getDirty() + "  oldBeanPasswd:" + aoNoteData.getPasswdState() + "  oldBeanContentUpdateTime" + aoNoteData.getContentUpdateTime() + " auid:" + oldAuid + " oldGuid:" + aoNoteData.getGuid());

                if (checkNoteData != null) {
                    AppLog.debug(AccountSwitchUtils.TAG, "newBeanDirty:" + checkNoteData.getDirty() + "  newBeanPasswd:" + checkNoteData.getPasswdState() + "  newBeanContentUpdateTime" + checkNoteData.getContentUpdateTime() + " auid:" + oldAuid + " newGuid:" + checkNoteData.getGuid());
                }

                ResourceCollector merger = null;
                // Filled by updateNoteAttachments with old-to-new resource guids, then used by
                // resetHistoryNote to rewrite this note's history. It is created fresh per note,
                // so mappings never leak between notes.
                Map<String, String> guidMapping = new HashMap<>();
                String oldGuid = aoNoteData.getGuid();
                if (checkNoteData != null) {
                    // If none of the three conditions holds, nothing is queued for this note and
                    // its row stays under the old account.
                    if (checkNoteData.getDirty() >= 2
                            || (checkNoteData.getPasswdState() == aoNoteData.getPasswdState() && aoNoteData.getContentUpdateTime() > checkNoteData.getContentUpdateTime())
                            || (aoNoteData.getPasswdState() == 0 && checkNoteData.getPasswdState() == 2)) {
                        // 用旧账号的笔记覆盖新账号下的对应笔记
                        if (checkNoteData.getDirty() >= 2) {
                            AppLog.info(TAG, "newBean delete.");
                        } else if (checkNoteData.getPasswdState() == aoNoteData.getPasswdState() && aoNoteData.getContentUpdateTime() > checkNoteData.getContentUpdateTime()) {
                            AppLog.info(TAG, "same passwd. and oldTime new");
                        } else if (aoNoteData.getPasswdState() == 0 && checkNoteData.getPasswdState() == 2) {
                            AppLog.info(TAG, "old normal. new passwd.");
                        }

                        // collect must run before getNewContent or the picture, record, audio,
                        // video and transfer maps are read, since all of them come from the
                        // collector.
                        merger = createNoteMerger(context, newId, aoNoteData, oldGuid);
                        merger.collect();
                        // The note takes the counterpart's sync version, id and guid, so the final
                        // update rewrites the counterpart row in place rather than creating
                        // another row.
                        aoNoteData.setSyncVersion(checkNoteData.getSyncVersion());
                        aoNoteData.setId(checkNoteData.getId());
                        //迁移guid
                        aoNoteData.setGuid(checkNoteData.getGuid());
                        aoNoteData.setContent(merger.getNewContent());
                        aoNoteData.setPreviewContent(merger.getNewContent());
                        aoNoteData.setSyncFlag(0);
                        aoNoteData.setDirty(1);
                        aoNoteData.setMergeState(0);
                        // Encryption state is kept from the counterpart and not from the old note.
                        aoNoteData.setEncryptState(checkNoteData.getEncryptState());

                        String newGuid = checkNoteData.getGuid();
                        // Must run before toContentValues below, because it may replace the note's
                        // xhtml content with picture guids swapped. Called later, the rewritten
                        // content would not be written.
                        updateNoteAttachments(context, merger, newGuid, oldId, operations, aoNoteData, guidMapping);
                        updateLabels(context, oldGuid, checkNoteData.getGuid(), oldId, operations);
                        if (isHandwrittenNote(aoNoteData)) {
                            // 手写笔记的资源单独迁移
                            updateResources(context, oldGuid, checkNoteData.getGuid(), oldId, operations);
                        }
                        // History rows move from the old note guid to the counterpart's guid, and
                        // the resource guids inside them are rewritten using guidMapping.
                        resetHistoryNote(context, oldGuid, checkNoteData.getGuid(), syncError, errorInfo, operations, guidMapping);

                        ContentValues values = aoNoteData.toContentValues();
                        values.put("user_openid", newId);
                        // The selection uses the counterpart's id. The old account's own note row
                        // is not updated in this branch.
                        operations.add(ContentProviderOperation.newUpdate(VivoNotesContract.Note.CONTENT_URI).withSelection("_id = ?", new String[]{String.valueOf(checkNoteData.getId())})
                                .withValues(values).build());
                    }
                } else {
                    // 新账号下无对应笔记
                    merger = createNoteMerger(context, newId, aoNoteData, oldGuid);
                    merger.collect();

                    // If the note has no guid, this generated value is never stored on the note
                    // and the attachment, label, resource and history steps below are skipped; the
                    // row is still moved to the new open id.
                    String newGuid = GuidUtils.generate();
                    String originGuid = aoNoteData.getOriginGuid();
                    String originOpenid = aoNoteData.getOriginOpenid();
                    if (!TextUtils.isEmpty(oldGuid)) {
                        // Reuses the origin guid when the note's recorded origin open id equals
                        // the new account. For example, a note first created under account B,
                        // moved to A, and now moved back to B gets its original B guid back.
                        // Otherwise the guid is freshly generated.
                        newGuid = resolveGuid(originOpenid, originGuid, newId);
                        aoNoteData.setGuid(newGuid);
                    }

                    // Origin fields are written only when both are empty, so a note that already
                    // records an origin keeps it through later moves.
                    if (TextUtils.isEmpty(originOpenid)) {
                        if (TextUtils.isEmpty(originGuid)) {
                            aoNoteData.setOriginOpenid(oldId);
                            aoNoteData.setOriginGuid(oldGuid);
                        }
                    }

                    aoNoteData.setContent(merger.getNewContent());
                    aoNoteData.setPreviewContent(merger.getNewContent());
                    aoNoteData.setSyncFlag(0);
                    aoNoteData.setDirty(1);

                    // 重置同步状态
                    aoNoteData.setSyncVersion(null);
                    aoNoteData.setUpdateSequenceNum(-1);

                    if (!TextUtils.isEmpty(oldGuid)) {
                        updateNoteAttachments(context, merger, newGuid, oldId, operations, aoNoteData, guidMapping);
                        updateLabels(context, oldGuid, newGuid, oldId, operations);
                        // 手写笔记的资源单独迁移
                        if (isHandwrittenNote(aoNoteData)) {
                            updateResources(context, oldGuid, newGuid, oldId, operations);
                        }
                        resetHistoryNote(context, oldGuid, newGuid, syncError, errorInfo, operations, guidMapping);
                    }

                    ContentValues values = aoNoteData.toContentValues();
                    values.put("user_openid", newId);
                    // Unmatched notes are updated by their own id, so the same row changes owner
                    // rather than being copied.
                    operations.add(ContentProviderOperation.newUpdate(VivoNotesContract.Note.CONTENT_URI).withSelection("_id = ?", new String[]{String.valueOf(aoNoteData.getId())})
                            .withValues(values).build());
                }

                // 更新超过50个以后提交一次批量更新，失败则停止处理
                if (!operations.isEmpty() && operations.size() >= 50) {
                    try {
                        SyncUtils.applyBatch2(context, "com.provider.notes", operations);
                    } catch (Exception e) {
                        syncError.set(true);
                        AppLog.error(TAG, "<resetOldAccountNoteData> applyBatch failed ", e);
                        errorInfo.append("<resetOldAccountNoteData> applyBatch failed:").append(VLog.getStackTraceString(e)).append("\n");
                        break;
                    } finally {
                        operations.clear();
                    }
                    // The fraction uses rows read so far against the stage total. For example, a
                    // batch after the 30th of 120 notes reports 0.25, which reportNoteProgress
                    // maps to 0.75 overall.
                    reportBatchProgress(index, noteCount.get(), listener);
                }
            }
        } catch (Exception e) {
            syncError.set(true);
            AppLog.error(TAG, "resetOldAccountNoteData, error:", e);
            errorInfo.append("resetOldAccountNoteData, error:").append(VLog.getStackTraceString(e)).append("\n");
        } finally {
            if (aunLocalNoteCursor != null) {
                aunLocalNoteCursor.close();
                aunLocalNoteCursor = null;
            }
        }

        // Flushes the remainder. As in the other stages, this is skipped when any earlier stage or
        // batch has already set the shared flag.
        if (!operations.isEmpty() && !syncError.get()) {
            try {
                SyncUtils.applyBatch2(context, "com.provider.notes", operations);
                reportBatchProgress(noteCount.get(), noteCount.get(), listener);
            } catch (Exception e) {
                syncError.set(true);
                AppLog.error(TAG, "<resetOldAccountNoteData> applyBatch failed ", e);
                errorInfo.append("<resetOldAccountNoteData> applyBatch failed:").append(VLog.getStackTraceString(e)).append("\n");
            } finally {
                operations.clear();
            }
        }
    }

    /**
     * 重置旧账号待办数据
     * 该方法用于在用户切换账号时，将旧账号的待办数据迁移到新账号下
     *
     * @param context 应用上下文，用于数据库操作和内容解析
     * @param oldId 旧账号ID，用于标识需要清理的旧账号数据
     * @param newId 新账号ID，用于标识需要更新的新账号数据
     * @param syncErr 原子布尔值，用于标记操作过程中是否发生错误
     */
    private void resetTodoOldAccountData(Context context, String oldId, String newId, AtomicBoolean syncErr, StringBuilder errorInfo, FloatProgressListener listener) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        Cursor localTodoCursor = null;
        try {
            String selection = "dirty < ? and " + NoteTaskUtils.buildUserSelection(oldId);
            localTodoCursor = context.getContentResolver().query(VivoNotesContract.ToDo.CONTENT_URI, null, selection, new String[]{"2"}, null);
            if (localTodoCursor != null && localTodoCursor.getCount() > 0) {
                todoCount.set(localTodoCursor.getCount());
            }

            int index = 0;
            while (localTodoCursor != null && localTodoCursor.moveToNext()) {
                index++;
                ToDoBean2 localTodoBean = ToDoBean2.fromCursor(localTodoCursor);
                if (localTodoBean == null) {
                    continue;
                }
                // A null here also results from a query error, which leads to the unmatched
                // branch.
                ToDoBean2 newTodoBean = findToDo(context, localTodoBean.getAuid(), newId);
                if (newTodoBean == null) {
                    // 新账号下无对应待办：换新guid并重置同步状态
                    localTodoBean.setGuid(GuidUtils.generate());
                    localTodoBean.setDirty(1);
                    localTodoBean.setSyncVersion(null);
                    localTodoBean.setUpdateSequenceNum(0L);
                    ContentValues values = localTodoBean.toContentValues();
                    values.put("user_openid", newId);
                    operations.add(ContentProviderOperation.newUpdate(VivoNotesContract.ToDo.CONTENT_URI)
                            .withSelection("_id = ?", new String[]{String.valueOf(localTodoBean.getId())})
                            .withValues(values).build());
                } else {
                    // Holds for every row the query returns, since its selection already requires
                    // dirty below 2.
                    if (localTodoBean.getDirty() < 2) {
                        // Dirty exactly 2 on the counterpart wins regardless of times; any other
                        // dirty value falls through to the time comparison.
                        if (newTodoBean.getDirty() == 2) {
                            localTodoBean.setGuid(newTodoBean.getGuid());
                            localTodoBean.setSyncVersion(newTodoBean.getSyncVersion());
                            localTodoBean.setId(newTodoBean.getId());
                            localTodoBean.setDirty(1);
                            ContentValues values = localTodoBean.toContentValues();
                            values.put("user_openid", newId);
                            operations.add(ContentProviderOperation.newUpdate(VivoNotesContract.ToDo.CONTENT_URI)
                                    .withSelection("_id = ?", new String[]{String.valueOf(newTodoBean.getId())})
                                    .withValues(values).build());
                        } else {
                            // 更新时间比较，以更新时间靠后为准
                            if (localTodoBean.getUpdateTime() > newTodoBean.getUpdateTime()) {
                                localTodoBean.setGuid(newTodoBean.getGuid());
                                localTodoBean.setSyncVersion(newTodoBean.getSyncVersion());
                                localTodoBean.setId(newTodoBean.getId());
                                localTodoBean.setDirty(1);
                                ContentValues values = localTodoBean.toContentValues();
                                values.put("user_openid", newId);
                                operations.add(ContentProviderOperation.newUpdate(VivoNotesContract.ToDo.CONTENT_URI)
                                        .withSelection("_id = ?", new String[]{String.valueOf(newTodoBean.getId())})
                                        .withValues(values).build());
                            }
                        }
                    }
                }
                // 更新超过5个以后提交一次批量更新，失败则停止处理
                if (!operations.isEmpty() && operations.size() >= 5) {
                    try {
                        SyncUtils.applyBatch2(context, "com.provider.notes", operations);
                    } catch (Exception e) {
                        AppLog.error(TAG, "<resetTodoOldAccountData> applyBatch failed ", e);
                        syncErr.set(true);
                        errorInfo.append("<resetTodoOldAccountData> applyBatch failed:").append(VLog.getStackTraceString(e)).append("\n");
                        break;
                    } finally {
                        operations.clear();
                    }
                    reportBatchProgress(index, todoCount.get(), listener);
                }
            }
        } catch (Exception e) {
            AppLog.error(TAG, "resetTodoOldAccountData, error:", e);
            syncErr.set(true);
            errorInfo.append("resetTodoOldAccountData, error:").append(VLog.getStackTraceString(e)).append("\n");
        } finally {
            if (localTodoCursor != null) {
                localTodoCursor.close();
                localTodoCursor = null;
            }
        }

        // 不足5个，也提交一次更新
        if (!operations.isEmpty() && !syncErr.get()) {
            try {
                SyncUtils.applyBatch2(context, "com.provider.notes", operations);
                reportBatchProgress(todoCount.get(), todoCount.get(), listener);
            } catch (Exception e) {
                AppLog.error(TAG, "<resetTodoOldAccountData> applyBatch failed ", e);
                syncErr.set(true);
                errorInfo.append("<resetTodoOldAccountData> applyBatch failed:").append(VLog.getStackTraceString(e)).append("\n");
            } finally {
                operations.clear();
            }
        }
    }

    /**
     * 使用传入的 GUID 映射更新历史笔记资源
     */
    private void updateHistoryResourceGuids(Context context, Map<String, String> guidMap,
                                            ArrayList<ContentProviderOperation> operations,
                                            AtomicBoolean syncErr, StringBuilder errorInfo) {
        // For each old-to-new resource guid, finds history resource rows that still carry the old
        // guid and queues updates setting the new guid, a name with the guid substituted, and
        // dirty 1. A failure for one guid is logged and flagged, and the loop continues with the
        // next entry.
        String[] resourceProjection = {
                "resources_guid",
                "name"
        };

        for (Map.Entry<String, String> guidEntry : guidMap.entrySet()) {
            String oldGuid = guidEntry.getKey();
            String newGuid = guidEntry.getValue();

            try {
                // 查询所有使用旧GUID的历史资源
                try (Cursor cursor = context.getContentResolver().query(
                        VivoNotesContract.HistoryResources.CONTENT_URI,
                        resourceProjection,
                        "resources_guid = ?",
                        new String[]{oldGuid},
                        null)) {

                    // The resource cursor closes when the try block ends, including on this
                    // continue.
                    if (cursor == null) {
                        continue;
                    }

                    int guidIndex = cursor.getColumnIndexOrThrow("resources_guid");
                    int nameIndex = cursor.getColumnIndexOrThrow("name");

                    while (cursor.moveToNext()) {
                        String currentGuid = cursor.getString(guidIndex);
                        String currentName = cursor.getString(nameIndex);

                        // 更新文件名（将旧GUID替换为新GUID）
                        String newName = replaceGuidInName(currentName, oldGuid, newGuid);

                        // 创建更新操作
                        ContentValues values = new ContentValues();
                        values.put("resources_guid", newGuid);
                        values.put("name", newName);
                        values.put("dirty", 1);  // 标记为脏数据

                        // The selection matches on the old guid, not on a row id, so it covers
                        // every row that carries that guid.
                        operations.add(ContentProviderOperation.newUpdate(VivoNotesContract.HistoryResources.CONTENT_URI)
                                .withSelection("resources_guid = ?",
                                        new String[]{oldGuid})
                                .withValues(values)
                                .build());

                        AppLog.debug(TAG, "update res guid: " + oldGuid + " -> " + newGuid +
                                ", oldName=" + currentName + ", newName=" + newName);
                    }
                }
            } catch (Exception e) {
                // Errors stay inside this entry; the remaining guids are still processed.
                syncErr.set(true);
                AppLog.error(TAG, "update HistoryResources GUID failed, oldGuid=" + oldGuid, e);
                errorInfo.append("update HistoryResources GUID failed, oldGuid=");
                errorInfo.append(oldGuid);
                errorInfo.append(VLog.getStackTraceString(e)).append("\n");
            }
        }
    }

    /**
     * 在文件名中替换GUID
     *
     * @param originalName 原始文件名
     * @param oldGuid 旧的GUID
     * @param newGuid 新的GUID
     * @return 替换后的文件名
     */
    private String replaceGuidInName(String originalName, String oldGuid, String newGuid) {
        // Returns the name unchanged when it or either guid is null or empty, so no guid is
        // substituted into or out of an empty value.
        if (TextUtils.isEmpty(originalName) || TextUtils.isEmpty(oldGuid) || TextUtils.isEmpty(newGuid)) {
            return originalName;
        }

        // 简单的字符串替换，将文件名中的旧GUID替换为新GUID
        return originalName.replace(oldGuid, newGuid);
    }

    /**
     * 重置历史笔记数据
     * 该方法用于账户切换时，将历史笔记数据迁移到新笔记guid下，并替换其中的资源GUID。
     *
     * @param context 应用上下文，用于访问内容提供者
     * @param oldId 原笔记guid，用于查找历史笔记数据
     * @param newId 新笔记guid
     * @param syncErr 原子布尔值，用于标记操作过程中是否发生错误
     * @param replaceMap 资源GUID替换映射关系，key为旧GUID，value为新GUID
     */
    private void resetHistoryNote(Context context, String oldId, String newId, AtomicBoolean syncErr, StringBuilder errorInfo, ArrayList<ContentProviderOperation> operations, Map<String, String> replaceMap) {
        // Here oldId and newId are note guids, not open ids. Every history row of the old note
        // with dirty below 2 is moved to the new note guid and marked dirty 1. Old resource guids
        // in its xhtml_content and resource_guids are swapped for their mapped replacements in a
        // single regex pass per field.
        AppLog.debug(TAG, "resetHistoryNote start");

        // 预先编译XHTML内容的正则表达式，避免重复编译
        boolean replaceMapIsNotNullOrEmpty = replaceMap != null && !replaceMap.isEmpty();
        Pattern xhtmlPattern = null;
        if (replaceMapIsNotNullOrEmpty) {
            // 构建一个能同时匹配所有GUID的正则表达式
            StringBuilder patternBuilder = new StringBuilder();
            // Joins every old guid as a quoted literal alternative. For example, keys a1 and c3
            // give a pattern matching either literal text, so regex characters inside a guid are
            // not interpreted.
            for (String oldGuid : replaceMap.keySet()) {
                if (patternBuilder.length() > 0) {
                    patternBuilder.append("|");
                }
                patternBuilder.append(Pattern.quote(oldGuid));
            }
            xhtmlPattern = Pattern.compile(patternBuilder.toString());
        }

        String[] columns = new String[]{
                "_id",
                "guid",
                "xhtml_content",
                "resource_guids"
        };

        // 使用try-with-resources自动管理Cursor资源
        try (Cursor cursor = context.getContentResolver().query(
                VivoNotesContract.HistoryNote.CONTENT_URI,
                columns,
                "dirty < ? and note_guid = ? ",
                new String[]{"2", oldId},
                null)) {

            // Column indexes are looked up again for every row. getColumnIndexOrThrow throws if a
            // column is missing, and the outer catch then ends the whole scan with the flag set.
            while (cursor != null && cursor.moveToNext()) {
                int idIndex = cursor.getColumnIndexOrThrow("_id");
                int xhtmlIndex = cursor.getColumnIndexOrThrow("xhtml_content");
                int resourceIndex = cursor.getColumnIndexOrThrow("resource_guids");

                long id = cursor.getLong(idIndex);
                String xhtmlContent = cursor.getString(xhtmlIndex);
                String resourceContent = cursor.getString(resourceIndex);

                // note_guid and dirty are always written, even when no guid is replaced, so every
                // history row found is re-pointed.
                ContentValues historyValues = new ContentValues();
                historyValues.put("note_guid", newId);
                historyValues.put("dirty", 1);

                boolean xhtmlContentIsNotEmpty = !TextUtils.isEmpty(xhtmlContent);
                boolean resourceContentIsNotEmpty = !TextUtils.isEmpty(resourceContent);

                // 检查是否需要进行GUID替换
                if (replaceMapIsNotNullOrEmpty && xhtmlContentIsNotEmpty) {
                    // 替换xhtml内容中的GUID
                    Matcher matcher = xhtmlPattern.matcher(xhtmlContent);
                    StringBuffer sb = new StringBuffer();

                    // Each match is swapped for its mapped value; quoteReplacement keeps $ and
                    // backslash in the replacement literal. For example, "img a1.png" with a1
                    // mapped to b2 becomes "img b2.png".
                    while (matcher.find()) {
                        String matchedGuid = matcher.group();
                        String replacementGuid = replaceMap.get(matchedGuid);
                        matcher.appendReplacement(sb, Matcher.quoteReplacement(replacementGuid));
                    }
                    matcher.appendTail(sb);

                    String resultString = sb.toString();
                    // The field is written only when the replacement changed something, so
                    // untouched content is not rewritten.
                    if (!xhtmlContent.equals(resultString)) {
                        historyValues.put("xhtml_content", resultString);
                    }
                } else {
                    AppLog.debug(TAG, "resetHistoryNote, replaceMapIsNotNullOrEmpty:" + replaceMapIsNotNullOrEmpty
                            + ", xhtmlContentIsNotEmpty:" + xhtmlContentIsNotEmpty);
                }

                // Uses the same pattern and map as the xhtml pass; both passes depend on
                // replaceMap being non-empty, which is also when the pattern was compiled.
                if (replaceMapIsNotNullOrEmpty && resourceContentIsNotEmpty) {
                    // 替换资源guid列表中的GUID
                    Matcher matcher = xhtmlPattern.matcher(resourceContent);
                    StringBuffer sb = new StringBuffer();

                    while (matcher.find()) {
                        String matchedGuid = matcher.group();
                        String replacementGuid = replaceMap.get(matchedGuid);
                        matcher.appendReplacement(sb, Matcher.quoteReplacement(replacementGuid));
                    }
                    matcher.appendTail(sb);

                    String resultString = sb.toString();
                    if (!resourceContent.equals(resultString)) {
                        historyValues.put("resource_guids", resultString);
                    }
                }
                // The selection also requires the old note guid, so the update matches nothing if
                // the row has already been re-pointed.
                operations.add(
                        ContentProviderOperation.newUpdate(VivoNotesContract.HistoryNote.CONTENT_URI)
                                .withSelection("_id = ? and note_guid = ? ", new String[]{String.valueOf(id), oldId})
                                .withValues(historyValues)
                                .build()
                );
                // 处理资源GUID替换
                if (null != replaceMap) {
                    // 更新历史资源表
                    updateHistoryResourceGuids(context, replaceMap, operations, syncErr, errorInfo);
                }
            }
        } catch (Exception e) {
            // Any failure here is logged and flagged but not rethrown, so the note stage goes on
            // to queue the note's own update.
            syncErr.set(true);
            AppLog.error(TAG, "resetHistoryNote, error:", e);
            errorInfo.append("resetHistoryNote, error:").append(VLog.getStackTraceString(e)).append("\n");
        }
        AppLog.debug(TAG, "resetHistoryNote end");
    }

    /**
     * 使用当前登录账号重置旧账号数据
     * @param context 应用程序上下文，用于访问数据库和其他系统服务
     * @param oldId 需要重置数据的用户ID
     */
    public void resetOldAccount(Context context, String oldId, ProgressListener listener) {
        // The account currently logged in becomes the target. If no one is logged in and the id is
        // empty, resetOldAccountData finishes at once without moving anything.
        String contextId = AccountLoginHelper.getInstance().getOpenId();
        resetOldAccountData(context, oldId, contextId, listener);
    }

    /**
     * Moves the handwritten note stored under the old guid to the new guid's path. Then it
     * rewrites the guid in the note, and in every page's data and element data, and writes pages
     * before the note. Any failure is rethrown unchecked.
     */
    public void handleHandwrittenNotes(String oldGuid, String newGuid) {
        try {
            File oldFile = new File(FileConstants.getNotePath(oldGuid));
            File newFile = new File(FileConstants.getNotePath(newGuid));
            if (oldFile.exists()) {
                // Nothing is rewritten unless the move reports success. A missing source only
                // logs.
                if (FileUtils.moveFile(oldFile.getAbsolutePath(), newFile.getAbsolutePath())) {
                    HandwrittenNoteStore handwrittenNoteStore = new HandwrittenNoteStore(newGuid);
                    HandwrittenNote handwrittenNote = (HandwrittenNote) handwrittenNoteStore.read();
                    if (handwrittenNote != null) {
                        handwrittenNote.setGuid(newGuid);
                        List<String> pageArray = handwrittenNote.getPages();
                        // Each page is read from the new location, since the files were already
                        // moved.
                        for (String pageId : pageArray) {
                            HandwrittenPageStore handwrittenPageStore = new HandwrittenPageStore(newGuid, pageId);
                            HandwrittenPage handwrittenPage = (HandwrittenPage) handwrittenPageStore.read();
                            if (handwrittenPage != null) {
                                replaceGuidInList(handwrittenPage.getDataList(), oldGuid, newGuid); // 更新手写数据里的guid
                                CopyOnWriteArrayList<HandwrittenElement> handwrittenElements = (CopyOnWriteArrayList<HandwrittenElement>) handwrittenPage.getElements();

                                for (HandwrittenElement element : handwrittenElements) {
                                    if (element != null) {
                                        replaceGuidInList(element.getDataList(), oldGuid, newGuid);
                                    }
                                }

                                // A page that cannot be read is skipped and keeps its old guid
                                // text.
                                handwrittenPageStore.write(handwrittenPage);
                            }
                        }
                        handwrittenNoteStore.write(handwrittenNote);
                    }
                }
            } else {
                AppLog.debug(TAG, "handleHandwritten oldFile is empty :" + oldFile);
            }
        } catch (Exception e) {
            // Wrapped unchecked. Through updateResources it reaches the note stage's outer catch,
            // which ends that stage with the error flag set.
            throw new RuntimeException(e);
        }
    }

    /**
     * Replaces every occurrence of the old guid inside each bean's data string, in place on the
     * shared list. Null or empty lists and empty guids leave it untouched.
     */
    private static void replaceGuidInList(CopyOnWriteArrayList<HandwrittenDataBean> handwrittenDataBeans, String oldGuid, String newGuid) {
        if (handwrittenDataBeans == null || handwrittenDataBeans.isEmpty()) {
            return;
        }
        if (TextUtils.isEmpty(oldGuid) || TextUtils.isEmpty(newGuid)) {
            return;
        }
        for (HandwrittenDataBean handwrittenDataBean : handwrittenDataBeans) {
            String data = handwrittenDataBean.getData();
            if (!TextUtils.isEmpty(data) && data.contains(oldGuid)) {
                handwrittenDataBean.setData(data.replace(oldGuid, newGuid));
            }
        }
    }

    /**
     * The instance is created once, on the first call, under the class-loading rules for
     * InstanceHolder.
     */
    public static AccountSwitchUtils getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Takes the note's origin open id and origin guid. It returns the origin guid only when the
     * origin open id equals the non-empty new id and the origin guid is non-empty; every other
     * case gets a generated guid. For example, an origin of B with guid g1 and new id B returns
     * g1, while new id C returns a new guid.
     */
    private String resolveGuid(String oldUserId, String oldAuid, String newId) {
        if (TextUtils.equals(oldUserId, newId) && !TextUtils.isEmpty(newId)) {
            if (!TextUtils.isEmpty(oldAuid)) {
                return oldAuid;
            } else {
                return GuidUtils.generate();
            }
        } else {
            return GuidUtils.generate();
        }
    }

    /**
     * The collector starts from the note's content data, the new open id and the old note guid.
     * Callers must call collect before reading its maps or new content.
     */
    private static NoteResourceCollector createNoteMerger(Context context, String newId, NoteData aoNoteData, String oldGuid) {
        return new NoteResourceCollector(aoNoteData.getContentData(), newId, oldGuid, context);
    }

    private FolderData findFolder(Context context, String auid, String userId) {
        return queryByAuid(context, VivoNotesContract.Folder.CONTENT_URI, auid, userId, FolderData::fromCursor);
    }

    private NoteData findNote(Context context, String auid, String userId) {
        return queryByAuid(context, VivoNotesContract.Note.CONTENT_URI, auid, userId, NoteData::fromCursor);
    }

    private ToDoBean2 findToDo(Context context, String auid, String userId) {
        return queryByAuid(context, VivoNotesContract.ToDo.CONTENT_URI, auid, userId, ToDoBean2::fromCursor);
    }

    /**
     * Returns the first row with the given auid and open id mapped through mapper. It returns null
     * when nothing matches, when the cursor is null, or when the query throws; the error is only
     * logged, so callers cannot tell a failure from no match.
     */
    private <T> T queryByAuid(Context context, Uri contentUri, String auid, String userId, Function<Cursor, T> mapper) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri, null, "auid = ? AND user_openid = ?", new String[]{auid, userId}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return mapper.apply(cursor);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            AppLog.error(AccountSwitchUtils.TAG, "queryData, error:", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * Queues nothing unless both guids are non-empty. Otherwise it adds two operations, one for
     * child folders and one for notes that use the old folder guid.
     */
    private void updateSubfolders(String oldGuid, String newGuid, ArrayList<ContentProviderOperation> operations) {
        if (TextUtils.isEmpty(oldGuid) || TextUtils.isEmpty(newGuid)) {
            return;
        } else {
            updateSubfolderParents(oldGuid, newGuid, operations);
            updateNotesByFolder(oldGuid, newGuid, operations);
        }
    }

    /**
     * The selection matches on the folder guid alone, so every note row holding that guid gets the
     * new one when the batch runs.
     */
    private void updateNotesByFolder(String oldGuid, String newGuid, ArrayList<ContentProviderOperation> operations) {
        try {
            ContentValues values = new ContentValues();
            values.put("note_book_guid", newGuid);
            operations.add(ContentProviderOperation.newUpdate(VivoNotesContract.Note.CONTENT_URI)
                    .withSelection("note_book_guid = ?", new String[]{oldGuid})
                    .withValues(values).build());
        } catch (Exception e) {
            AppLog.error(AccountSwitchUtils.TAG, "handleSubfolder, error:", e);
        }
    }

    /**
     * Used only for handwritten notes. For each resource row of the old note guid, it queues an
     * origin stamp and then a rewrite with a generated guid, the new note guid, name set to the
     * new note guid, dirty 1 and sequence -1. If at least one row parsed, it moves the handwritten
     * files right away, while the row updates wait for the next batch.
     */
    private void updateResources(Context context, String oldGuid, String newGuid, String oldUserOpenId, ArrayList<ContentProviderOperation> operations) {
        Cursor resourcesCursor = null;
        try {
            resourcesCursor = context.getContentResolver().query(VivoNotesContract.Resources.CONTENT_URI, null,
                    "note_guid = ?", new String[]{oldGuid}, null);
            // Becomes false after the first parsed row, which is the only thing that decides
            // whether the handwritten files are moved.
            boolean isFirst = true;
            ContentValues resourcesValues = new ContentValues();
            while (resourcesCursor != null && resourcesCursor.moveToNext()) {
                resourcesValues.clear();
                AttachmentData resourcesBean = AttachmentData.fromCursor(resourcesCursor);
                if (resourcesBean == null) {
                    continue;
                }
                if (isFirst) {
                    isFirst = false;
                }
                ContentValues resourcesVersionValues = new ContentValues();
                // 刷新guid， 保存原始guid
                String newResourceGuid = GuidUtils.generate();

                resourcesVersionValues.put("guid", newResourceGuid);
                resourcesVersionValues.put("note_guid", newGuid);
                resourcesVersionValues.put("update_sequence_num", -1);
                resourcesVersionValues.put("dirty", 1);
                resourcesVersionValues.put("resource_file_entity_change", 1);
                resourcesVersionValues.put("name", newGuid);

                resourcesValues.put("origin_openid", oldUserOpenId);
                resourcesValues.put("origin_guid", oldGuid);
                // Stamps origin open id and guid on rows named by the old note guid whose
                // origin_openid is empty or null. It is queued before the rename below, which
                // changes name to the new guid, so it runs while the old name still matches.
                operations.add(ContentProviderOperation.newUpdate(VivoNotesContract.Resources.CONTENT_URI)
                        .withSelection("name = ? AND (origin_openid = ? OR origin_openid is null)",
                                new String[]{oldGuid, ""})
                        .withValues(resourcesValues).build());
                // Targets one resource by auid, so each row gets its own generated guid.
                operations.add(ContentProviderOperation.newUpdate(VivoNotesContract.Resources.CONTENT_URI)
                        .withSelection("note_guid = ? and auid = ?", new String[]{oldGuid, resourcesBean.getAuid()})
                        .withValues(resourcesVersionValues).build());
            }

            if (!isFirst) {
                handleHandwrittenNotes(oldGuid, newGuid);
            }
        } catch (Exception e) {
            // Any failure, including one from handleHandwrittenNotes, is rethrown unchecked and
            // ends the note stage through its outer catch.
            throw new RuntimeException(e);
        } finally {
            if (resourcesCursor != null) {
                resourcesCursor.close();
                resourcesCursor = null;
            }
        }
    }

    /**
     * Moves every label of the old note with label_dirty below 2 to the new note guid, giving each
     * a generated guid, sequence -1 and label_dirty 1. Origin open id and guid are filled only
     * when the label has no origin yet. Failures are rethrown unchecked.
     */
    private void updateLabels(Context context, String oldGuid, String newGuid, String oldUserOpenId, ArrayList<ContentProviderOperation> operations) {
        Cursor labelCursor = null;
        try {
            labelCursor = context.getContentResolver().query(VivoNotesContract.Label.CONTENT_URI, null, "label_dirty < ? and note_guid = ?", new String[]{"2", oldGuid}, null);
            while (labelCursor != null && labelCursor.moveToNext()) {
                AttachmentData needLabelBean = AttachmentData.fromCursor(labelCursor);
                if (needLabelBean == null) {
                    continue;
                }
                // 刷新guid， 保存原始guid
                String newLabelGuid = GuidUtils.generate();
                ContentValues labelVersionValues = new ContentValues();
                labelVersionValues.put("guid", newLabelGuid);
                labelVersionValues.put("note_guid", newGuid);
                labelVersionValues.put("update_sequence_num", -1);
                labelVersionValues.put("label_dirty", 1);
                // A label that already records an origin keeps it, so repeated moves do not
                // overwrite the first owner.
                if (TextUtils.isEmpty(needLabelBean.getOriginOpenid())) {
                    labelVersionValues.put("origin_openid", oldUserOpenId);
                    labelVersionValues.put("origin_guid", needLabelBean.getGuid());
                }
                operations.add(ContentProviderOperation.newUpdate(VivoNotesContract.Label.CONTENT_URI)
                        .withSelection("_id = ?", new String[]{String.valueOf(needLabelBean.getId())})
                        .withValues(labelVersionValues).build());
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (labelCursor != null) {
                labelCursor.close();
                labelCursor = null;
            }
        }
    }

    /**
     * Walks the collector's old-to-new file name maps for pictures, recordings, audio, video and
     * transfer text. For each file it moves the file on disk at once, queues two row updates
     * (origin stamp, then rename and new guid), and records the old-to-new guid in replaceMap for
     * history rewriting. For pictures it also swaps guids inside the note's xhtml content on
     * aoNoteData.
     */
    private void updateNoteAttachments(Context context, ResourceCollector merger, String newGuid, String oldUserOpenId, ArrayList<ContentProviderOperation> operations, NoteData aoNoteData, Map<String, String> replaceMap) {
        Map<String, String> pictures = merger.getPictureMap();
        if (pictures != null && !pictures.isEmpty()) {
            // Pictures are moved inside this directory only; old and new names are both taken
            // relative to it.
            String imagePath = FileUtils.getInstance(context).getNotesPath(".vivoNotes") + "/";
            ContentValues oldPictureValues = new ContentValues();
            ContentValues pictureVersionValues = new ContentValues();
            ContentValues newPicturesValues = new ContentValues();
            String noteContent = aoNoteData.getXhtmlContent();
            Map<String, String> mapPictureString = new HashMap<>();
            for (Map.Entry<String, String> entryMap : pictures.entrySet()) {
                oldPictureValues.clear();
                pictureVersionValues.clear();
                newPicturesValues.clear();
                String oldLocalName = entryMap.getKey();
                String newLocalName = entryMap.getValue();
                oldPictureValues.put("picture", newLocalName);
                String newPictureGuid = FileGuidUtils.getGuidFromName(newLocalName);
                String oldPictureGuid = FileGuidUtils.getGuidFromName(oldLocalName);
                // The guid parsed from the new name is used unless it is empty or the name ends in
                // "_sd.gft"; then a generated guid is used instead, so the row always gets a
                // non-empty guid.
                if (!TextUtils.isEmpty(newPictureGuid) && !newLocalName.endsWith("_sd.gft")) {
                    oldPictureValues.put("guid", newPictureGuid);
                } else {
                    newPictureGuid = GuidUtils.generate();
                    oldPictureValues.put("guid", newPictureGuid);
                }
                oldPictureValues.put("note_guid", newGuid);
                oldPictureValues.put("picture_dirty", 1);
                oldPictureValues.put("update_sequence_num", -1);
                oldPictureValues.put("resource_file_entity_change", 1);
                String oldAbsolutePath = imagePath + oldLocalName;
                // 旧图片文件存在时，重命名
                boolean exist = new File(oldAbsolutePath).exists();
                if (exist) {
                    FileUtils.moveFile(oldAbsolutePath, imagePath + newLocalName);
                }

                pictureVersionValues.put("origin_openid", oldUserOpenId);
                pictureVersionValues.put("origin_guid", oldPictureGuid);
                // Recorded for every picture with a parseable old guid, including "_sd.gft" ones,
                // so history rows get the same mapping that the rows receive.
                if (!TextUtils.isEmpty(oldPictureGuid)) {
                    replaceMap.put(oldPictureGuid, newPictureGuid);
                }

                // Only this map feeds the xhtml rewrite. It leaves out "_sd.gft" pictures, so
                // their old guids stay in the note body.
                if (!TextUtils.isEmpty(noteContent)) {
                    if (!newLocalName.endsWith("_sd.gft")
                            && !TextUtils.isEmpty(oldPictureGuid) && !TextUtils.isEmpty(newPictureGuid)) {
                        mapPictureString.put(oldPictureGuid, newPictureGuid);
                    }
                }

                // Queued first because its selection uses the old picture name; the next update
                // renames the row, after which this selection would no longer match.
                operations.add(ContentProviderOperation.newUpdate(VivoNotesContract.Picture.CONTENT_URI)
                        .withSelection("picture = ? AND (origin_openid = ? OR origin_openid is null)",
                                new String[]{oldLocalName, ""})
                        .withValues(pictureVersionValues).build());
                operations.add(ContentProviderOperation.newUpdate(VivoNotesContract.Picture.CONTENT_URI)
                        .withSelection("picture = ?", new String[]{oldLocalName})
                        .withValues(oldPictureValues).build());
            }
            // Rewrites all mapped guids in one pass using quoted alternatives, as resetHistoryNote
            // does.
            if (!mapPictureString.isEmpty() && !TextUtils.isEmpty(noteContent)) {
                StringBuilder patternBuilder = new StringBuilder();
                for (String oldPictureGuid : mapPictureString.keySet()) {
                    if (patternBuilder.length() > 0) {
                        patternBuilder.append("|");
                    }
                    patternBuilder.append(Pattern.quote(oldPictureGuid));
                }
                Pattern pattern = Pattern.compile(patternBuilder.toString());
                Matcher matcher = pattern.matcher(noteContent);
                StringBuffer sb = new StringBuffer();
                while (matcher.find()) {
                    String oldPictureGuid = matcher.group();
                    String newPictureGuid = mapPictureString.get(oldPictureGuid);
                    matcher.appendReplacement(sb, Matcher.quoteReplacement(newPictureGuid));
                }
                matcher.appendTail(sb);

                String newContent = sb.toString();

                // Stored on the bean only. The caller's later toContentValues carries it into the
                // note row update.
                aoNoteData.setXhtmlContent(newContent);
            }
        }

        // 迁移录音文件并更新录音表
        Map<String, String> records = merger.getRecordMap();
        if (records != null && !records.isEmpty()) {
            ContentValues recordVersionValues = new ContentValues();
            ContentValues recordValues = new ContentValues();
            String recordPath = FileUtils.getInstance(context).getNotesRecordPath("/.vivoNotes/record") + "/";
            for (Map.Entry<String, String> entryMap : records.entrySet()) {
                recordVersionValues.clear();
                recordValues.clear();
                // 不带后缀名
                String oldLocalName = entryMap.getKey();
                String newLocalName = entryMap.getValue();
                // Stripped so the actual extension can be probed below.
                if (!TextUtils.isEmpty(oldLocalName)) {
                    oldLocalName = FileUtils.removeExtension(oldLocalName);
                }
                if (!TextUtils.isEmpty(newLocalName)) {
                    newLocalName = FileUtils.removeExtension(newLocalName);
                }
                String oldAbsolutePath = recordPath + oldLocalName;
                String newAbsolutePath = recordPath + newLocalName;

                File tempMp3File = new File(oldAbsolutePath + ".mp3");
                File tempM4aFile = new File(oldAbsolutePath + ".m4a");
                File tempWavFile = new File(oldAbsolutePath + ".wav");

                // Probes .mp3, then .m4a, then .wav, and the first existing file decides the
                // extension for both names and both paths. For example, if old.mp3 is absent and
                // old.m4a exists, old.m4a moves to new.m4a and the rows named old.m4a are updated.
                if (tempMp3File.exists()) {
                    oldAbsolutePath += ".mp3";
                    newAbsolutePath += ".mp3";
                    newLocalName += ".mp3";
                    oldLocalName += ".mp3";
                } else if (tempM4aFile.exists()) {
                    oldAbsolutePath += ".m4a";
                    newAbsolutePath += ".m4a";
                    newLocalName += ".m4a";
                    oldLocalName += ".m4a";
                } else if (tempWavFile.exists()) {
                    oldAbsolutePath += ".wav";
                    newAbsolutePath += ".wav";
                    newLocalName += ".wav";
                    oldLocalName += ".wav";
                }

                // Runs even when no extension matched; the bare names are then used as they are,
                // both for the move and for the row selections.
                FileUtils.moveFile(oldAbsolutePath, newAbsolutePath);

                recordValues.put("recordname", newLocalName);
                String newRecordGuid = FileGuidUtils.getGuidFromName(newLocalName);
                String oldRecordGuid = FileGuidUtils.getGuidFromName(oldLocalName);
                // Falls back to a generated guid when the new name yields none, so the row always
                // gets a non-empty guid.
                if (!TextUtils.isEmpty(newRecordGuid)) {
                    recordValues.put("guid", newRecordGuid);
                } else {
                    newRecordGuid = GuidUtils.generate();
                    recordValues.put("guid", newRecordGuid);
                }
                recordValues.put("note_guid", newGuid);
                recordValues.put("record_dirty", 1);
                recordValues.put("update_sequence_num", -1);
                recordValues.put("resource_file_entity_change", 1);
                recordVersionValues.put("origin_openid", oldUserOpenId);
                recordVersionValues.put("origin_guid", FileGuidUtils.getGuidFromName(oldLocalName));

                if (!TextUtils.isEmpty(oldRecordGuid)) {
                    replaceMap.put(oldRecordGuid, newRecordGuid);
                }

                // Queued before the rename for the same reason as pictures: its selection relies
                // on the old record name.
                operations.add(ContentProviderOperation.newUpdate(VivoNotesContract.Record.CONTENT_URI)
                        .withSelection("recordname = ? AND (origin_openid = ? OR origin_openid is null)",
                                new String[]{oldLocalName, ""})
                        .withValues(recordVersionValues).build());
                operations.add(ContentProviderOperation.newUpdate(VivoNotesContract.Record.CONTENT_URI)
                        .withSelection("recordname = ?", new String[]{oldLocalName})
                        .withValues(recordValues).build());
            }
        }

        // Audio, video and transfer text files share one routine, which differs only in the
        // directory chosen by type.
        Map<String, String> audios = merger.getAudioMap();
        if (audios != null && !audios.isEmpty()) {
            updateResourceFiles(context, audios, newGuid, FileUtils.TYPE.TYPE_AUDIO, operations, oldUserOpenId, replaceMap);
        }

        Map<String, String> videos = merger.getVideoMap();
        if (videos != null && !videos.isEmpty()) {
            updateResourceFiles(context, videos, newGuid, FileUtils.TYPE.TYPE_VIDEO, operations, oldUserOpenId, replaceMap);
        }

        Map<String, String> textTransFiles = merger.getTransferTextMap();
        if (textTransFiles != null && !textTransFiles.isEmpty()) {
            updateResourceFiles(context, textTransFiles, newGuid, FileUtils.TYPE.TYPE_TRANSFER_TEXT, operations, oldUserOpenId, replaceMap);
        }
    }

    /**
     * For each old-to-new resource name, queues an origin stamp followed by a rename with guid,
     * note guid, dirty 1 and sequence -1, moves the file inside the type's directory, and records
     * the guid mapping. Returns at once for a null or empty map.
     */
    private void updateResourceFiles(Context context, Map<String, String> resourceMap, String newGuid, FileUtils.TYPE type, ArrayList<ContentProviderOperation> operations, String oldUserOpenId, Map<String, String> replaceMap) {
        if (resourceMap == null || resourceMap.isEmpty()) {
            return;
        }
        ContentValues resourcesValues = new ContentValues();
        ContentValues resourcesVersionValues = new ContentValues();
        String resourcePath = FileUtils.getInstance(context).getNotesResPath(".vivoNotes", type);
        for (Map.Entry<String, String> entryMap : resourceMap.entrySet()) {
            resourcesValues.clear();
            resourcesVersionValues.clear();
            String oldLocalName = entryMap.getKey();
            String newLocalName = entryMap.getValue();
            resourcesValues.put("name", newLocalName);
            String newResourcesGuid = FileGuidUtils.getGuidFromName(newLocalName);
            // Falls back to a generated guid when none can be parsed from the new name.
            if (TextUtils.isEmpty(newResourcesGuid)) {
                newResourcesGuid = GuidUtils.generate();
            }
            resourcesValues.put("guid", newResourcesGuid);
            resourcesValues.put("note_guid", newGuid);
            resourcesValues.put("dirty", 1);
            resourcesValues.put("update_sequence_num", -1);
            resourcesValues.put("resource_file_entity_change", 1);

            resourcesVersionValues.put("origin_openid", oldUserOpenId);
            String oldRecordGuid = FileGuidUtils.getGuidFromName(oldLocalName);
            resourcesVersionValues.put("origin_guid", oldRecordGuid);

            // Queued before the rename below, since it selects by the old name.
            operations.add(ContentProviderOperation.newUpdate(VivoNotesContract.Resources.CONTENT_URI).withSelection(
                            "name = ? AND (origin_openid = ? OR origin_openid is null)",
                            new String[]{oldLocalName, ""})
                    .withValues(resourcesVersionValues).build());
            operations.add(ContentProviderOperation.newUpdate(VivoNotesContract.Resources.CONTENT_URI)
                    .withSelection("name = ?",
                            new String[]{oldLocalName}).withValues(resourcesValues).build());

            String oldFilePath = resourcePath + "/" + oldLocalName;
            String newFilePath = resourcePath + "/" + newLocalName;
            File oldFile = new File(oldFilePath);
            // A missing source file only logs; the rows are still renamed.
            if (oldFile.exists()) {
                FileUtils.moveFile(oldFilePath, newFilePath);
            } else {
                AppLog.debug(TAG, "handleResources oldFile is empty :" + oldFilePath);
            }

            // Recorded only when the old name yields a guid; that mapping is what resetHistoryNote
            // later uses.
            if (!TextUtils.isEmpty(oldRecordGuid)) {
                replaceMap.put(oldRecordGuid, newResourcesGuid);
            }
        }
    }

    /**
     * Queues one operation that points every folder whose parent is the old guid at the new guid.
     * It is not limited to one account.
     */
    private void updateSubfolderParents(String oldGuid, String newGuid, ArrayList<ContentProviderOperation> operations) {
        try {
            ContentValues values = new ContentValues();
            values.put("parent_guid", newGuid);
            operations.add(ContentProviderOperation.newUpdate(VivoNotesContract.Folder.CONTENT_URI)
                    .withSelection("parent_guid = ?", new String[]{oldGuid})
                    .withValues(values).build());
        } catch (Exception e) {
            AppLog.error(AccountSwitchUtils.TAG, "handleSubfolder, error:", e);
        }
    }

    // 待办、文件夹、笔记三个阶段各占三分之一进度
    private void reportTodoProgress(AtomicReference<Double> taskProgress, ProgressListener listener, double now) {
        dispatchProgress(now / 3.0, taskProgress, listener);
    }

    private void reportFolderProgress(AtomicReference<Double> taskProgress, ProgressListener listener, double now) {
        // The folder stage is offset by one third. For example, a fraction of 0.2 gives (0.2 + 1)
        // / 3 = 0.4.
        dispatchProgress((now + 1.0) / 3.0, taskProgress, listener);
        // Each folder batch report also sets the sync state to 1, replacing the 2 set at the start
        // of the run.
        SyncStateUtils.setState(1);
    }

    private void reportNoteProgress(AtomicReference<Double> taskProgress, ProgressListener listener, double now) {
        // A complete note stage gives (1 + 2) / 3 = 1.0, so the final 1.0 dispatched by
        // resetOldAccountData is then suppressed as unchanged.
        dispatchProgress((now + 2.0) / 3.0, taskProgress, listener);
        SyncStateUtils.setState(1);
    }

    private void reportBatchProgress(int now, int totalCount, FloatProgressListener listener) {
        // A stage whose query found no rows keeps a total of 0; returning here avoids dividing by
        // zero.
        if (totalCount == 0) {
            return;
        }
        // Float division gives the fraction done within the stage, for example 5 of 20 gives 0.25.
        float progress = (1.0F * now) / totalCount;
        AppLog.info(TAG, "progress:" + now + ", totalCount：" + totalCount + "   " + progress);
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    private void dispatchProgress(double percent, AtomicReference<Double> taskProgress, ProgressListener listener) {
        // Sends only values that differ from the last one sent, so repeated equal fractions reach
        // the listener once; the last sent value is then remembered.
        if (percent != taskProgress.get() && listener != null) {
            listener.onProgress(percent);
            taskProgress.set(percent);
        }
    }

    /**
     * Holder class whose static field is initialized when getInstance first touches it.
     */
    private abstract static class InstanceHolder {
        private static final AccountSwitchUtils INSTANCE = new AccountSwitchUtils();
    }

    /**
     * 判断给定笔记是否为手写笔记
     * @param aoNoteData 笔记数据对象
     *                首先检查笔记数据对象是否为null，如果是，则认为不是手写笔记
     *                然后，根据笔记数据对象中的特定字段，判断笔记类型是否为手写笔记
     * @return 如果笔记是手写笔记，则返回true；否则返回false
     */
    public boolean isHandwrittenNote(NoteData aoNoteData) {
        // 检查笔记数据对象是否为null，如果是，则认为不是手写笔记
        if (null == aoNoteData) {
            // A null note counts as not handwritten, so its handwritten resources are never
            // migrated.
            return false;
        }
        // 根据笔记数据对象中的字段，判断笔记类型是否为手写笔记
        return ExternalStorageUtils.isHandwritten(aoNoteData.getNoteType());
    }

    /**
     * 重置旧账户数据
     * 此方法用于将用户从一个账户切换到另一个账户时，处理旧账户的数据。
     * @param context 应用程序上下文，用于访问数据库和其他系统服务
     * @param oldId 旧账户的ID
     * @param newId 新账户的ID
     * @param listener 进度监听器，用于更新操作进度
     */
    public void resetOldAccountData(Context context, String oldId, String newId, ProgressListener listener) {
        // The listener is started before any checks, so every exit path below reports progress 1.0
        // and calls onFinished.
        if (listener != null) {
            listener.start();
        }
        long startTime_time = System.currentTimeMillis();
        AppLog.debug(TAG, "resetOldAccountData start");
        // An empty target id finishes with success true and no data moved.
        if (TextUtils.isEmpty(newId)) {
            AppLog.info(TAG, "dataclean should login.");
            if (listener != null) {
                listener.onProgress(1.0);
                listener.onFinished(true, "dataclean should login.");
            }
            return;
        }
        // Identical ids, including two nulls, finish with success true and nothing moved.
        if (TextUtils.equals(oldId, newId)) {
            AppLog.info(TAG, "dataclean same account.");
            if (listener != null) {
                listener.onProgress(1.0);
                listener.onFinished(true, "dataclean same account.");
            }
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        AtomicBoolean syncErr = new AtomicBoolean();

        // May set the error flag before any work, which ends the run reporting failure.
        SyncStateUtils.checkSimulateFailed(syncErr);
        if (syncErr.get()) {
            if (listener != null) {
                listener.onProgress(1.0);
                listener.onFinished(false, "simulateCleanFailed");
            }
            return;
        }

        // The sync state is set to 2 for the run; the folder and note progress reports later set
        // it to 1.
        SyncStateUtils.setState(2);
        AtomicReference<Double> taskProgress = new AtomicReference<>(0.0);
        // Counters are static and shared, so they are zeroed here so the final report covers only
        // this run.
        folderCount.set(0);
        noteCount.set(0);
        todoCount.set(0);
        BuriedPointReporter.reportStep("todo", "start");
        // Stages run in sequence and share the error flag and message builder. Folders run before
        // notes, so notes read in the last stage already carry the re-pointed folder guids from
        // the folder batches that were applied.
        resetTodoOldAccountData(context, oldId, newId, syncErr, stringBuilder, (now) -> reportTodoProgress(taskProgress, listener, now));
        BuriedPointReporter.reportStep("todo", "end");
        dispatchProgress(0.3333333432674408, taskProgress, listener);
        BuriedPointReporter.reportStep("folder", "start");
        resetOldAccountFolderData(context, oldId, newId, syncErr,stringBuilder, (now) -> reportFolderProgress(taskProgress, listener, now));
        BuriedPointReporter.reportStep("folder", "end");
        dispatchProgress(0.6666666865348816, taskProgress, listener);
        BuriedPointReporter.reportStep("notes", "start");
        resetOldAccountNoteData(context, oldId, newId, syncErr, stringBuilder, (now) -> reportNoteProgress(taskProgress, listener, now));
        BuriedPointReporter.reportStep("notes", "end");
        // Success means no stage set the error flag. A failed batch in one stage does not stop
        // later stages, so the data can be left partly moved.
        if (listener != null) {
            dispatchProgress(1.0, taskProgress, listener);
            listener.onFinished(!syncErr.get(), "");
        }
        long endTime_time = System.currentTimeMillis();
        AppLog.debug(TAG, "resetOldAccountData end =" + (endTime_time - startTime_time));

        // Reports elapsed time, per-stage counts and the collected error text whether or not a
        // listener was given.
        BuriedPointReporter.reportCleanResult(startTime_time, endTime_time, folderCount.get(), noteCount.get(), todoCount.get(), !syncErr.get(), stringBuilder.toString());

    }
}
