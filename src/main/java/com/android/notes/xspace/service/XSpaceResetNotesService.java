/*
 * Bound service that moves notes and to-dos out through MoveOutService. buildTasks queries both
 * tables through the ContentResolver and turns each row into a task, and MoveOutServiceImpl runs
 * those tasks. reportProgress is where every progress update reaches the listener and where the
 * end codes 2, 3 and 4 call NoteTaskManager.onTaskEnd. pendingSubscription is set by
 * MoveOutBatchCallback and disposed in onDestroy.
 */
package com.android.notes.xspace.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.db.data.ToDoBean2;
import com.android.notes.notescard.NotesCardBean;
import com.android.notes.notestask.NoteTaskUtils;
import com.android.notes.query.NotesQueryTask;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.NotesUtils;
import com.android.notes.xspace.todo.ToDoTaskBuilder;

import tasks.NoteTaskManager;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import builders.NoteTaskBuilder;

import moveout.MoveOutProgressListener;
import moveout.MoveOutService;

public class XSpaceResetNotesService extends Service {
    /**
     * The binder gets this service so it can call buildTasks and reportProgress and set
     * pendingSubscription.
     */
    private final MoveOutService.MoveOutServiceStub binder = new MoveOutServiceImpl(this);
    Disposable pendingSubscription;

    /**
     * Notes come first, then to-dos. Each to-do is wrapped in its own one-element list, so every
     * row becomes exactly one task. For example, 3 notes and 2 to-dos give 5 tasks, and 5 becomes
     * the total that MoveOutSubscriber compares movedCount with.
     */
    final List<Object> buildTasks() {
        List<NotesCardBean> noteList = queryNotes();
        List<ToDoBean2> toDoList = queryTodos();
        LogUtils2.debug("XSpaceResetNotesService", "on buildTask note size: " + noteList.size() + ", todo size: " + toDoList.size());
        List<Object> res = new ArrayList<>();
        if (!noteList.isEmpty()) {
            for (NotesCardBean bean : noteList) {
                res.add(new NoteTaskBuilder(bean, 0).build());
            }
        }
        if (!toDoList.isEmpty()) {
            for (ToDoBean2 todo : toDoList) {
                List<ToDoBean2> lst = new ArrayList<>();
                lst.add(todo);
                res.add(new ToDoTaskBuilder(lst, 0).build());
            }
        }
        return res;
    }

    /**
     * If onProgress throws, for example because the caller has died, the error is only logged and
     * onTaskEnd is not reached for that report.
     */
    final void reportProgress(MoveOutProgressListener listener, int progress, int total, int code) {
        try {
            listener.onProgress(progress, total, code);
            // codes 2, 3 and 4 end the move-out
            if (code == 2 || code == 3 || code == 4) {
                NoteTaskManager.getInstance().onTaskEnd();
            }
        } catch (Exception e) {
            LogUtils2.debug("XSpaceResetNotesService", "onHandleTaskProgress " + e.getMessage());
        }
    }

    private List<NotesCardBean> queryNotes() {
        LogUtils2.error("XSpaceResetNotesService", "getToDoList, start");
        List<NotesCardBean> mTempList = new ArrayList<>();
        Cursor cursor = null;
        String selection = NoteTaskUtils.getNoteSelection(-1L);
        try {
            // A null cursor yields an empty list. If an exception occurs, the rows read before it
            // are kept and the cursor is still closed.
            cursor = getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, NotesCardBean.NOTES_PROJECTION,
                    selection, null, NotesUtils.getSortOrderClause());
            while (cursor != null && cursor.moveToNext()) {
                NotesCardBean noteCardBean = new NotesCardBean(NotesQueryTask.cursorToNote(cursor));
                mTempList.add(noteCardBean);
            }
        } catch (Exception e) {
            LogUtils2.error("XSpaceResetNotesService", "queryNotes, exception:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtils2.error("XSpaceResetNotesService", "queryNotes, size:" + mTempList.size());
        return mTempList;
    }

    public ArrayList<ToDoBean2> queryTodos() {
        LogUtils2.error("XSpaceResetNotesService", "queryTodos, start");
        ArrayList<ToDoBean2> arrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            String selection = "dirty < ? and type != ? AND " + NoteTaskUtils.getTodoSelection();
            // The two values bind, in order, to the dirty and type placeholders at the start of
            // the selection.
            String[] selectionArgs = {"2", "2"};
            cursor = getContentResolver().query(VivoNotesContract.ToDo.CONTENT_URI, null, selection,
                    selectionArgs, null);
            while (cursor != null && cursor.moveToNext()) {
                ToDoBean2 toDo = ToDoBean2.fromCursor(cursor);
                arrayList.add(toDo);
            }
        } catch (Exception e) {
            LogUtils2.error("XSpaceResetNotesService", "getToDoList, error:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtils2.error("XSpaceResetNotesService", "queryTodos, size:" + arrayList.size());
        return arrayList;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder, so its counters and cancel flag are shared between
        // bindings.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (pendingSubscription != null && !pendingSubscription.isDisposed()) {
            pendingSubscription.dispose();
            // A stream cut here reports no end, so the sending run ends here.
            NoteTaskManager.getInstance().onTaskEnd();
        }
        // Cleared whether or not it was disposed here, so a finished run is not disposed again.
        pendingSubscription = null;
        super.onDestroy();
    }
}
