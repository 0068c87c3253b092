/*
 * Runs note searches for a search screen and feeds the matches to a list adapter. A search runs
 * only when there is a keyword or a non-zero search mode. If the search uses the cache, the
 * subclass's cached notes are filtered through matchesKeyword in a background task. Otherwise the
 * notes content provider is queried on a pool thread, and each row is turned into a card by a
 * QueryCallback, with results posted back on the UI thread. Every delivery goes through
 * updateResults, then onQueryFinished, then onResultsChanged. A global layout listener reports an
 * event whenever the visible window height grows by more than 200 pixels.
 */
package com.android.notes;

import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.notescard.NotesCardBean;
import com.android.notes.query.NotesQueryTask;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.ThreadPoolUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.widget.common.LKListView;
import com.android.notes.widget.common.SearchControl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseSearchActivity extends FragmentActivity {
    /**
     * Volatile because the pool thread reads it on every row to stop reading once the activity is
     * paused.
     */
    private volatile boolean isResumed;

    protected String searchKeyword = "";
    /**
     * An empty keyword together with mode 0 means there is nothing to search, and the results are
     * simply cleared.
     */
    protected int searchMode = 0;

    protected LKListView listView;
    protected View emptyView;
    protected LinearLayout emptyLayout;
    protected NotesListAdapter adapter;
    protected SearchControl listHelper = null;

    /**
     * Reused for every result set; the adapter is always handed this same list instance.
     */
    protected ArrayList<NotesCardBean> searchResults = new ArrayList<NotesCardBean>();
    public boolean querying = false;
    /**
     * Zero means no baseline height has been recorded yet by the layout listener.
     */
    private int lastKeyboardHeight = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any subclass layout is set, so the first layout pass records the
        // baseline height.
        setupKeyboardListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    public void querySearchNotes(boolean isFromCache) {
        NoteLog.debug("NotesBaseActivity", "<querySearchNotes> isFromCache=" + isFromCache);
        if (isFromCache) {
            querySearchNotesByCache();
        } else {
            querySearchNotesByDB();
        }
        // Cleared as soon as the query has been dispatched, not when its results arrive.
        querying = false;
    }

    private void querySearchNotesByCache() {
        NoteLog.debug("NotesBaseActivity", "querySearchNotesByCache");
        List<NotesCardBean> cachedNotes = loadCachedNotes();
        // Filters only when there is a keyword or a non-zero mode and the cache has notes;
        // loadCachedNotes must not return null, since isEmpty is called on it.
        if (!(TextUtils.isEmpty(searchKeyword) && searchMode == 0) && !cachedNotes.isEmpty()) {
            ThreadPoolUtils.executeTask(new ThreadPoolUtils.BackgroundTask() {
                @Override
                public Object doInBackground() {
                    Iterator<NotesCardBean> iterator = cachedNotes.iterator();
                    ArrayList<NotesCardBean> list = new ArrayList<NotesCardBean>();

                    while (iterator.hasNext()) {
                        NotesCardBean next = iterator.next();
                        // searchKeyword is read when the task runs, so it uses whatever keyword is
                        // current at that moment.
                        if (matchesKeyword(next, searchKeyword)) {
                            list.add(next);
                        }
                    }
                    return list;
                }

                @Override
                public void onPostExecute(Object results) {
                    publishResults((ArrayList<NotesCardBean>) results);
                }

                @Override
                public void onCancelled() {
                }

                /**
                 * 更新已找到的笔记，刷新列表
                 * @param list
                 */
                public void publishResults(ArrayList<NotesCardBean> list) {
                    updateResults(list);
                    onQueryFinished();
                    onResultsChanged(list);
                }
            }, this);
        } else {
            // Clears the list right away; onQueryFinished is not called on this path.
            updateResults((ArrayList) null);
            onResultsChanged((ArrayList) null);
        }
    }

    private void querySearchNotesByDB() {
        NoteLog.debug("NotesBaseActivity", "querySearchNotesByDB");
        if (TextUtils.isEmpty(searchKeyword) && searchMode == 0) {
            updateResults((ArrayList) null);
            onResultsChanged((ArrayList) null);
        } else {
            // A null projection asks for all columns, and there are no selection args, so
            // buildWhereClause must embed the keyword in the clause itself.
            queryNotesAsync(VivoNotesContract.Note.CONTENT_URI,  null,
                    buildWhereClause(searchKeyword), null, NotesUtils.getSortOrderClause(),
                    new QueryCallback<NotesCardBean>() {
                        @Override
                        public NotesCardBean readRow(Cursor cursor) {
                            return this.toNote(cursor);
                        }

                        private NotesCardBean toNote(Cursor cursor) {
                            return new NotesCardBean(NotesQueryTask.cursorToNote(cursor));
                        }

                        @Override
                        public void onQueryFailed() {
                            updateResults((ArrayList) null);
                            onQueryFinished();
                            onResultsChanged((ArrayList) null);
                        }

                        @Override
                        public void onQueryEmpty() {
                            updateResults((ArrayList) null);
                            onQueryFinished();
                            onResultsChanged((ArrayList) null);
                        }

                        @Override
                        public void onQueryProgress(ArrayList<NotesCardBean> list, int count) {
                            // Each progress snapshot replaces the whole list, so the screen shows
                            // the growing prefix (for example 1000, then 2000 rows) before the
                            // final set.
                            updateResults(list);
                            onQueryFinished();
                            onResultsChanged(list);
                        }

                        @Override
                        public void onQueryResults(ArrayList<NotesCardBean> list) {
                            updateResults(list);
                            onQueryFinished();
                            onResultsChanged(list);
                        }
                    });
        }
    }

    /**
     * 异步查询笔记数据
     * @param uri URI地址
     * @param columns 需要查询的列名
     * @param whereClause 筛选条件
     * @param args 筛选条件的占位符参数值
     * @param sortOrder 排序方式
     * @param callback 回调处理
     */
    protected <T> void queryNotesAsync(Uri uri, String[] columns, String whereClause, String[] args,
            String sortOrder, QueryCallback<T> callback) {
        ThreadPoolUtils.execute(() ->
               {
                   queryNotesInBackground(uri, columns, whereClause, args, sortOrder, callback);
               }
        );
    }

    /**
     * 在后台线程中执行数据库查询操作，使用回调接口处理查询结果
     * @param uri URI地址
     * @param columns 查询的列名
     * @param whereClause 查询条件
     * @param whereClauseParams 筛选条件的占位符参数值
     * @param sortOrder 排序方式
     * @param callback 回调处理
     */
    private void queryNotesInBackground(Uri uri, String[] columns,
            String whereClause, String[] whereClauseParams, String sortOrder, QueryCallback callback) {
        // One list keeps growing while rows are read; each progress callback gets a copy of it and
        // the final one gets the list itself.
        ArrayList results = new ArrayList();
        // Closed in the finally block whether the query succeeds or throws.
        Cursor cursor = null;
        try {
            cursor = NotesApplication.getInstance().getContentResolver().query(uri, columns, whereClause,
                    whereClauseParams, sortOrder);
            if (cursor == null) {
                // A null cursor from the resolver is reported as a failure on the UI thread.
                runOnUiThread(() -> notifyFailed(callback));
            } else {
                // 查询到的笔记总数
                int count = cursor.getCount();
                // A zero count leads to onQueryEmpty, and no rows are read.
                if (count == 0) {
                    runOnUiThread(() -> notifyEmpty(callback));
                } else if (cursor.moveToFirst()) {
                    // 遍历查到的所有的笔记，并保存在results中；每1000条回调一次进度
                    for (int i = 0; !cursor.isAfterLast() && isResumed; cursor.moveToNext()) {
                        results.add(callback.readRow(cursor));
                        i++;
                        if (i == 1000) {
                            // A copy is needed because results keeps growing on this thread while
                            // the UI thread uses the snapshot.
                            ArrayList snapshot = new ArrayList(results);
                            runOnUiThread(() -> notifyProgress(callback, snapshot, count));
                            i = 0;
                        }
                    }
                    // If the activity was paused during the loop, no final results are posted;
                    // snapshots that were already posted still run.
                    if (isResumed) {
                        // 回调onQueryResults()方法，返回全部结果
                        runOnUiThread(() -> notifyResults(callback, results));
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are only logged, so the callback gets no completion call at all.
            NoteLog.errorWithTrace("NotesBaseActivity", "<queryData>", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The notify helpers only guard against a null callback; the caller posts them to the UI
     * thread.
     */
    private static void notifyFailed(QueryCallback callback) {
        if (callback != null) {
            callback.onQueryFailed();
        }
    }

    private static void notifyEmpty(QueryCallback callback) {
        if (callback != null) {
            callback.onQueryEmpty();
        }
    }

    private static void notifyProgress(final QueryCallback callback, final ArrayList results,
            final int count) {
        if (callback != null) {
            callback.onQueryProgress(results, count);
        }
    }

    private static void notifyResults(final QueryCallback callback, final ArrayList results) {
        if (callback != null) {
            callback.onQueryResults(results);
        }
    }

    /**
     * readRow is called on the worker thread. Each query posts zero or more onQueryProgress calls,
     * then at most one of onQueryFailed, onQueryEmpty or onQueryResults.
     */
    public interface QueryCallback<T> {
        T readRow(Cursor cursor);
        void onQueryFailed();
        void onQueryEmpty();
        void onQueryProgress(ArrayList<T> results, int count);
        void onQueryResults(ArrayList<T> results);
    }

    /**
     * 更新已找到的笔记
     * @param list
     */
    private void updateResults(ArrayList<NotesCardBean> list) {
        // Passing null empties both searchResults and the adapter.
        searchResults.clear();
        if (list != null) {
            searchResults.addAll(list);
        }
        // The keyword is set before the cards, so the adapter sees the current keyword along with
        // the cards.
        adapter.setSearchKeyword(this.searchKeyword);
        adapter.setCards(searchResults);
    }

    /**
     * 查询结果变化后调用，默认隐藏emptyLayout
     * @param results
     */
    protected void onResultsChanged(ArrayList<NotesCardBean> results) {
        // emptyLayout, like adapter, must be assigned before the first result is delivered, or
        // this line throws.
        this.emptyLayout.setVisibility(View.GONE);
    }

    /**
     * 监听窗口可见区域高度变化，高度增加超过200时上报事件。
     */
    public void setupKeyboardListener() {
        View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The visible frame shrinks when the soft keyboard shows, so a gain means the
                // keyboard was hidden.
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int height = rect.height();
                if (lastKeyboardHeight == 0) {
                    lastKeyboardHeight = height;
                } else if (lastKeyboardHeight != height) {
                    // For example, going from 1200 to 1500 pixels reports the visible id count,
                    // while going from 1500 to 1200 only moves the baseline.
                    if (height - lastKeyboardHeight > 200 && adapter != null) {
                        VcdAssistantUtils.sendEventWithVarargs("051|001|02|040", true, "exp_num", Integer.toString(adapter.getVisibleIdCount()));
                    }
                    lastKeyboardHeight = height;
                }
            }
        });
    }

    /**
     * @return
     */
    public int getSearchType() {
        return 0;
    }

    /**
     * 抽象方法，需要子类实现
     * @param card 笔记卡片
     * @param keyword 关键词
     * @return 判断逻辑返回true/false，返回true则加入搜索结果
     */
    protected abstract boolean matchesKeyword(NotesCardBean card, String keyword);
    /**
     * Builds the provider selection used by the database path.
     */
    protected abstract String buildWhereClause(String keyword);
    protected abstract List<NotesCardBean> loadCachedNotes();
    /**
     * Called on every database-path delivery, including failure and empty, but not when a search
     * is skipped.
     */
    protected abstract void onQueryFinished();

}
