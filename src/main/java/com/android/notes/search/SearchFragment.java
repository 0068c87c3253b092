package com.android.notes.search;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.R;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.notescard.NotesCardBean;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.query.NotesQueryTask;
import com.android.notes.query.QueryCallback;
import com.android.notes.utils.NoteLog;
import com.android.notes.widget.SearchTextSnippet;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The search page of SearchActivity: the user types (or speaks, extra voice_search_content) a
 * keyword and sees the notes and to-dos that contain it, with the keyword highlighted. A note
 * opens in the editor. Notes are found by the app's NotesQueryTask search (mode 2: not deleted, not
 * recycled; plain notes by content_no_tag, encrypted ones by reachable_encrypted_content); to-dos by
 * their content.
 */
public class SearchFragment extends SearchListFragment {
    private static final String TAG = "SearchFragment";

    /**
     * NotesQueryTask's search of the normal lists.
     */
    protected static final int MODE_SEARCH = 2;
    static final String TODO_SELECTION = "dirty<2 AND content like ?";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean restoredFromState;
    private int searchFrom;
    private String keyword = "";
    /**
     * Each search takes the next number; results of an older search are dropped.
     */
    private int searchGeneration;

    private EditText searchEdit;
    private TextView emptyView;
    private RecyclerView resultList;
    private final ResultAdapter adapter = new ResultAdapter();

    public void setRestoredFromState(boolean restoredFromState) {
        this.restoredFromState = restoredFromState;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_search, container, false);
        searchEdit = root.findViewById(R.id.basic_searchbox_edit);
        emptyView = root.findViewById(R.id.search_empty_view);
        resultList = root.findViewById(R.id.search_result);
        resultList.setLayoutManager(new LinearLayoutManager(root.getContext()));
        resultList.setAdapter(adapter);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        String voiceContent = null;
        if (args != null) {
            searchFrom = args.getInt("search_from", 0);
            voiceContent = args.getString("voice_search_content", "");
        }
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        // A restored page keeps the text the edit box restores itself; a new one starts from the
        // spoken keyword.
        if (!restoredFromState && !TextUtils.isEmpty(voiceContent)) {
            searchEdit.setText(voiceContent);
        }
        NoteLog.d(TAG, "onViewCreated searchFrom=" + searchFrom);
    }

    /**
     * A repeated launch brings a new spoken keyword.
     */
    public void handleNewIntent(Intent intent) {
        String text = intent.getStringExtra("voice_search_content");
        if (!TextUtils.isEmpty(text) && searchEdit != null) {
            searchEdit.setText(text);
            searchEdit.setSelection(text.length());
        }
    }

    /**
     * Runs the current keyword again, e.g. after the AI sources changed.
     */
    public void refreshSearchState() {
        search(keyword);
    }

    public void onBackPressed() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        executor.shutdownNow();
    }

    /**
     * The NotesQueryTask mode the notes are searched with.
     */
    protected int getNotesQueryMode() {
        return MODE_SEARCH;
    }

    /**
     * Whether to-dos are searched too.
     */
    protected boolean searchesToDos() {
        return true;
    }

    private void search(String text) {
        keyword = text == null ? "" : text.trim();
        final int generation = ++searchGeneration;
        final String key = keyword;
        if (TextUtils.isEmpty(key)) {
            adapter.setResults(new ArrayList<>(), new ArrayList<>(), key);
            emptyView.setVisibility(View.GONE);
            return;
        }
        final List<SearchResult> notes = new ArrayList<>();
        final List<SearchResult> todos = new ArrayList<>();
        final boolean[] pending = {true, searchesToDos()};
        new NotesQueryTask(new QueryCallback() {
            @Override
            public void onLoaded(Cursor cursor) {
                while (cursor.moveToNext()) {
                    NotesCardBean card = new NotesCardBean(NotesQueryTask.cursorToNote(cursor));
                    String content = card.isEncrypted() ? card.getNotesReachableContent() : card.getNotesNoTagContent();
                    notes.add(new SearchResult(SearchResult.TYPE_NOTE, card.getId(), card.getNotesTitle(),
                            content, card.isEncrypted()));
                }
                done();
            }

            @Override
            public void onError(int errorCode) {
                NoteLog.e(TAG, "search notes error " + errorCode);
                done();
            }

            @Override
            public void onEmpty() {
                done();
            }

            private void done() {
                pending[0] = false;
                showResultsIfDone(generation, pending, notes, todos, key);
            }
        }, getNotesQueryMode(), key).startQuery();
        if (pending[1]) {
            final ContentResolver resolver = requireContext().getContentResolver();
            executor.execute(() -> {
                final List<SearchResult> found = queryToDos(resolver, key);
                mainHandler.post(() -> {
                    todos.addAll(found);
                    pending[1] = false;
                    showResultsIfDone(generation, pending, notes, todos, key);
                });
            });
        }
    }

    private void showResultsIfDone(int generation, boolean[] pending, List<SearchResult> notes,
            List<SearchResult> todos, String key) {
        if (pending[0] || pending[1] || generation != searchGeneration || !isAdded()) {
            return;
        }
        adapter.setResults(notes, todos, key);
        emptyView.setVisibility(notes.isEmpty() && todos.isEmpty() ? View.VISIBLE : View.GONE);
    }

    static List<SearchResult> queryToDos(ContentResolver resolver, String key) {
        List<SearchResult> results = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(VivoNotesContract.ToDo.CONTENT_URI,
                    new String[]{VivoNotesContract.ToDo.ID, VivoNotesContract.ToDo.CONTENT}, TODO_SELECTION,
                    new String[]{"%" + key + "%"}, VivoNotesContract.ToDo.MODIFIED_TIME + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                results.add(new SearchResult(SearchResult.TYPE_TODO, cursor.getLong(0), null,
                        cursor.getString(1), false));
            }
        } catch (Exception e) {
            NoteLog.e(TAG, "query to-dos: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    protected String getKeyword() {
        return keyword;
    }

    /**
     * Opens a found note in the editor.
     */
    protected void openNote(long id, boolean encrypted) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(EditorActions.actionView);
        intent.setClassName(context, "com.android.notes.EditWidget");
        intent.putExtra("id", id);
        intent.putExtra("isEncrypted", encrypted);
        intent.putExtra("searchText", keyword);
        try {
            startActivity(intent);
        } catch (Exception e) {
            NoteLog.e(TAG, "openNote: " + e);
        }
    }

    static final class SearchResult {
        static final int TYPE_NOTE = 0;
        static final int TYPE_TODO = 1;

        final int type;
        final long id;
        final String title;
        final String content;
        final boolean encrypted;

        SearchResult(int type, long id, String title, String content, boolean encrypted) {
            this.type = type;
            this.id = id;
            this.title = title;
            this.content = content;
            this.encrypted = encrypted;
        }
    }

    private final class ResultAdapter extends RecyclerView.Adapter<ResultHolder> {
        private final List<SearchResult> results = new ArrayList<>();
        private String key = "";

        void setResults(List<SearchResult> notes, List<SearchResult> todos, String key) {
            results.clear();
            results.addAll(notes);
            results.addAll(todos);
            this.key = key;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ResultHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ResultHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_result_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ResultHolder holder, int position) {
            SearchResult result = results.get(position);
            holder.title.setVisibility(TextUtils.isEmpty(result.title) ? View.GONE : View.VISIBLE);
            holder.title.setSearchText(result.title == null ? "" : result.title, key, false);
            holder.content.setSearchText(result.content == null ? "" : result.content, key, false);
            holder.itemView.setOnClickListener(v -> {
                if (result.type == SearchResult.TYPE_NOTE) {
                    openNote(result.id, result.encrypted);
                }
            });
        }

        @Override
        public int getItemCount() {
            return results.size();
        }
    }

    private static final class ResultHolder extends RecyclerView.ViewHolder {
        final SearchTextSnippet title;
        final SearchTextSnippet content;

        ResultHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.search_item_title);
            content = itemView.findViewById(R.id.search_item_content);
        }
    }
}
