/*
 * Each edit of the search box runs search(), which bumps searchGeneration, restarts the AI query
 * and launches two lookups: notes through NotesQueryTask, and to-dos through queryToDos on a
 * single-thread executor. Both lookups report back through showResultsIfDone, which fills
 * ResultAdapter only once both shared pending flags are cleared and the generation is still
 * current. AI answers arrive on the data service's thread in onAIResponse, are matched against
 * aiRequestId, and are handed to the main thread, where showAICard builds the card. Tapping a note
 * row goes through openNote, which subclasses can replace.
 */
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
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.R;
import com.android.notes.search.aisearch.AISearchFisrtResultBean;
import com.android.notes.search.aisearch.AISearchHelper;
import com.android.notes.search.aisearch.AISearchSourceView;
import com.android.notes.search.aisearch.AISearchSummaryResultBean;
import com.android.notes.search.aisearch.OnCardItemClickListener;
import com.android.notes.search.data.entity.SearchAIEntity;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.notescard.NotesCardBean;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.query.NotesQueryTask;
import com.android.notes.query.QueryCallback;
import com.android.notes.utils.NoteLog;
import com.android.notes.widget.SearchTextSnippet;
import com.google.gson.Gson;
import com.vivo.dcs.sdk.model.DataResponse;

import ag.SearchEntity;

import bc.NotesItemClickListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The search page of SearchActivity: the user types (or speaks, extra voice_search_content) a
 * keyword and sees the notes and to-dos that contain it, with the keyword highlighted. A note
 * opens in the editor. Notes are found by the app's NotesQueryTask search (mode 2: not deleted, not
 * recycled; plain notes by content_no_tag, encrypted ones by reachable_encrypted_content); to-dos by
 * their content. Where the AI search is there, a valid keyword is also put to the data service,
 * whose answer shows as a card above the results; its sources open in a sheet.
 */
public class SearchFragment extends SearchListFragment {
    private static final String TAG = "SearchFragment";

    /**
     * NotesQueryTask's search of the normal lists.
     */
    protected static final int MODE_SEARCH = 2;
    /**
     * The single ? is bound to the keyword wrapped in percent signs, so LIKE matches it anywhere
     * in the content: the key "milk" becomes "%milk%".
     */
    static final String TODO_SELECTION = "dirty<2 AND content like ?";

    /**
     * A single thread runs the to-do queries one at a time, in the order the searches started;
     * onDestroy shuts it down.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Read only in onViewCreated, so the setter takes effect only when it is called before the
     * view is created; when true, the spoken keyword is not applied.
     */
    private boolean restoredFromState;
    /**
     * Taken from the "search_from" argument (0 when absent) and copied into the shared param
     * entity, which the AI card builder reads.
     */
    private int searchFrom;
    /**
     * The trimmed text of the latest search; refreshSearchState, the LOADING guide, the AI card
     * and openNote all reuse it.
     */
    private String keyword = "";
    /**
     * Each search takes the next number; results of an older search are dropped.
     */
    private int searchGeneration;

    private EditText searchEdit;
    private TextView emptyView;
    private RecyclerView resultList;
    private final ResultAdapter adapter = new ResultAdapter();

    private final AISearchHelper aiSearch = AISearchHelper.getInstance();
    /**
     * Guide answers from the AI search are routed back to onGuideAction through this method
     * reference.
     */
    private final SearchParams searchParams = new SearchParams(this::onGuideAction);
    private final Gson gson = new Gson();
    private FrameLayout aiCardContainer;
    /**
     * Set in onViewCreated; onDestroy uses it being non-null as the sign that this page set up the
     * AI helper.
     */
    private OnCardItemClickListener aiCardClicker;
    /**
     * The AI query whose answers are awaited, and what its first answer found; both are used on
     * the data service's thread.
     */
    private volatile String aiRequestId;
    /**
     * Written by the sort answer and read by the summary answer that follows; startAISearch does
     * not clear it.
     */
    private Map<String, Map<String, SearchEntity>> aiSortData;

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
        // The adapter is a field created with the fragment, so it is attached here once per view.
        resultList.setAdapter(adapter);
        aiCardContainer = root.findViewById(R.id.ai_search_card_container);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        String voiceContent = null;
        // Without arguments, searchFrom stays 0 and voiceContent stays null, so no spoken keyword
        // is applied.
        if (args != null) {
            searchFrom = args.getInt("search_from", 0);
            voiceContent = args.getString("voice_search_content", "");
        }
        // The watcher is added before the setText below, so the spoken keyword is searched at
        // once; reversing the order would show it without results.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change, including a programmatic setText, runs a full search.
                search(s.toString());
            }
        });
        // A restored page keeps the text the edit box restores itself; a new one starts from the
        // spoken keyword.
        if (!restoredFromState && !TextUtils.isEmpty(voiceContent)) {
            searchEdit.setText(voiceContent);
        }
        NoteLog.d(TAG, "onViewCreated searchFrom=" + searchFrom);
        // The holder returns Object, so the cast is needed; it is the same entity that search()
        // fills with the keyword.
        SearchParams.SearchParamEntity paramEntity = (SearchParams.SearchParamEntity) searchParams.getParamHolder().getParamEntity();
        paramEntity.searchFrom = searchFrom;
        aiCardClicker = aiSearch.createSearchItemClicker(this, searchParams);
        // Answers of the data service reach onAIResponse on the service's own thread.
        aiSearch.addSystemDataCallback(this::onAIResponse);
        // The support result is only logged here; startAISearch checks isSupportAISearch on every
        // search.
        aiSearch.initAISearchSDK(requireContext().getApplicationContext(),
                isSupport -> NoteLog.d(TAG, "AI search supported: " + isSupport));
    }

    /**
     * A repeated launch brings a new spoken keyword.
     */
    public void handleNewIntent(Intent intent) {
        String text = intent.getStringExtra("voice_search_content");
        // Before the view exists, searchEdit is null and the new keyword is ignored; setText
        // triggers a search, and setSelection puts the cursor after the text.
        if (!TextUtils.isEmpty(text) && searchEdit != null) {
            searchEdit.setText(text);
            searchEdit.setSelection(text.length());
        }
    }

    /**
     * Runs the current keyword again, e.g. after the AI sources changed.
     */
    public void refreshSearchState() {
        // Takes a new generation, so results still in flight for the same keyword are dropped.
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
        // Interrupts a running to-do query; any result posted later is dropped by the isAdded
        // check in showResultsIfDone.
        executor.shutdownNow();
        if (aiCardClicker != null) {
            // Released only when this page started it: the helper needs its data manager then.
            aiSearch.releaseData();
        }
    }

    /**
     * The NotesQueryTask mode the notes are searched with.
     */
    protected int getNotesQueryMode() {
        // Subclasses may return another NotesQueryTask mode; the default is MODE_SEARCH.
        return MODE_SEARCH;
    }

    /**
     * Whether to-dos are searched too.
     */
    protected boolean searchesToDos() {
        // Returning false clears the to-do pending flag from the start, so results show as soon as
        // the notes arrive.
        return true;
    }

    private void search(String text) {
        // Null becomes "", and "  tea " becomes "tea".
        keyword = text == null ? "" : text.trim();
        // The generation is taken before any asynchronous work starts, and each callback compares
        // it with the current value.
        final int generation = ++searchGeneration;
        final String key = keyword;
        ((SearchParams.SearchParamEntity) searchParams.getParamHolder().getParamEntity()).searchText = key;
        // Runs even for an empty key, so the old card and request id are cleared.
        startAISearch(key);
        if (TextUtils.isEmpty(key)) {
            // An empty key clears the list and hides the empty view without querying; the bumped
            // generation also discards any lookup still running.
            adapter.setResults(new ArrayList<>(), new ArrayList<>(), key);
            emptyView.setVisibility(View.GONE);
            return;
        }
        final List<SearchResult> notes = new ArrayList<>();
        final List<SearchResult> todos = new ArrayList<>();
        // Index 0 is the notes lookup and index 1 the to-dos; results show only when both are
        // false. If the notes finish first, the flags are {false, true} and the list waits; when
        // the to-dos arrive, both are false and the list fills.
        final boolean[] pending = {true, searchesToDos()};
        // Each of onLoaded, onError and onEmpty ends in done(), so a failed notes query still
        // shows the to-dos.
        new NotesQueryTask(new QueryCallback() {
            @Override
            public void onLoaded(Cursor cursor) {
                while (cursor.moveToNext()) {
                    NotesCardBean card = new NotesCardBean(NotesQueryTask.cursorToNote(cursor));
                    // Encrypted notes show their reachable content and plain notes their untagged
                    // content, so the highlighted text matches the searched columns.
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
            // The resolver is taken here, on the calling thread, so the worker never touches the
            // fragment, which may be detached by then.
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
        // Stale results are dropped: typing "a" then "ab" makes generation 2 current, so late
        // results of generation 1 fail the check.
        if (pending[0] || pending[1] || generation != searchGeneration || !isAdded()) {
            return;
        }
        // Notes are listed before to-dos.
        adapter.setResults(notes, todos, key);
        // The empty view appears only when both lists are empty.
        emptyView.setVisibility(notes.isEmpty() && todos.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void onGuideAction(int guideType) {
        // Only the LOADING guide retries, using the current keyword; other guide types are
        // ignored.
        if (guideType == AISearchHelper.GuideType.LOADING) {
            startAISearch(keyword);
        }
    }

    /**
     * Asks the data service about a valid keyword, when the AI search is there; the card of the
     * previous keyword goes away.
     */
    private void startAISearch(String key) {
        // Clearing the id first makes onAIResponse drop late answers to the previous query.
        aiCardContainer.removeAllViews();
        aiRequestId = null;
        // With no support or an invalid keyword, no query is sent and the id stays null.
        if (!aiSearch.isSupportAISearch() || !AISearchHelper.keywordIsValid(key)) {
            return;
        }
        // A fresh UUID per query; onAIResponse accepts only answers carrying this id.
        String requestId = UUID.randomUUID().toString();
        aiRequestId = requestId;
        aiSearch.queryData(requireContext().getPackageName(), AISearchHelper.getAIRequestParams(requestId, key, 0));
    }

    /**
     * An answer of the data service, on its thread: the first one names the notes and to-dos
     * found, the summary one the sources it was made from. Answers to an older query are dropped.
     */
    private void onAIResponse(DataResponse response) {
        // The id is read once into a local, so the check and the later post use the same value
        // even if a new search replaces it meanwhile.
        String requestId = aiRequestId;
        if (requestId == null || !requestId.equals(response.getRequestId())
                || response.getCode() != AISearchHelper.AISearchSDKCode.SUCCESS) {
            return;
        }
        String step = null;
        try {
            // Unparseable data leaves step null, so neither branch below runs.
            step = new JSONObject(response.getData()).optString("step");
        } catch (JSONException e) {
            NoteLog.e(TAG, "AI answer: " + e);
        }
        // Any of these three step values counts as the first answer, and its map replaces
        // aiSortData.
        if (AISearchHelper.ResultStepType.ORIGIN.equals(step) || AISearchHelper.ResultStepType.ORIGN.equals(step)
                || AISearchHelper.ResultStepType.SORT.equals(step)) {
            aiSortData = AISearchHelper.convertAISortData(gson.fromJson(response.getData(), AISearchFisrtResultBean.class));
        } else if (AISearchHelper.ResultStepType.AI_SUMMARY.equals(step)) {
            AISearchSummaryResultBean summary = gson.fromJson(response.getData(), AISearchSummaryResultBean.class);
            // Sources are looked up in the stored sort data by the summary's source list; a
            // missing result passes null.
            List<SearchEntity> sources = AISearchHelper.querySourceDataBySortData(aiSortData,
                    summary.result != null ? summary.result.sourceList : null);
            SearchParams.SearchParamEntity paramEntity = (SearchParams.SearchParamEntity) searchParams.getParamHolder().getParamEntity();
            SearchAIEntity entity = new SearchAIEntity.Builder()
                    .withSearchText(paramEntity.searchText)
                    .withSearchFrom(paramEntity.searchFrom)
                    .withSummary(summary.getResultSummer())
                    .withSortData(aiSortData)
                    .withMoreSourceData(sources)
                    .withRequestId(summary.requestId)
                    .withModelType(summary.modelType)
                    .withTaskCode(summary.result != null ? summary.result.taskCode : 0)
                    .withSearchStateType(AISearchHelper.SearchStatusType.RESULT_OK)
                    .build();
            // The captured id goes along, so showAICard can recheck it on the main thread.
            mainHandler.post(() -> showAICard(requestId, entity));
        }
    }

    private void showAICard(String requestId, SearchAIEntity entity) {
        // A newer search may have started between the post and this run, or the page may be gone.
        if (!isAdded() || !requestId.equals(aiRequestId)) {
            return;
        }
        AISearchSourceView card = new AISearchSourceView(requireActivity());
        // A tap on the summary item goes to the AI clicker with event 5; any other item opens
        // through the default listener.
        card.initView(new NotesItemClickListener(requireContext(), keyword) {
            @Override
            public void onItemClick(int position, SearchEntity item, Object extra) {
                if (item instanceof SearchAIEntity) {
                    aiCardClicker.onEventCallback(5, (SearchAIEntity) item);
                } else {
                    super.onItemClick(position, item, extra);
                }
            }
        }, keyword, entity);
        card.setData(entity);
        // Clearing before adding keeps at most one card in the container.
        aiCardContainer.removeAllViews();
        aiCardContainer.addView(card);
    }

    /**
     * Runs on the executor thread. Matching to-dos come newest first by modified time; to-dos have
     * no title and are never encrypted. Any exception is logged, and the rows read so far are
     * returned.
     */
    static List<SearchResult> queryToDos(ContentResolver resolver, String key) {
        List<SearchResult> results = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(VivoNotesContract.ToDo.CONTENT_URI,
                    new String[]{VivoNotesContract.ToDo.ID, VivoNotesContract.ToDo.CONTENT}, TODO_SELECTION,
                    new String[]{"%" + key + "%"}, VivoNotesContract.ToDo.MODIFIED_TIME + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                // Column 0 is the id and column 1 the content, following the projection order.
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
        // After the fragment is detached there is no context, and nothing opens.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(EditorActions.actionView);
        intent.setClassName(context, "com.android.notes.EditWidget");
        intent.putExtra("id", id);
        intent.putExtra("isEncrypted", encrypted);
        // The keyword and the encryption flag are passed to the editor as extras.
        intent.putExtra("searchText", keyword);
        try {
            // A failed launch is logged, not thrown.
            startActivity(intent);
        } catch (Exception e) {
            NoteLog.e(TAG, "openNote: " + e);
        }
    }

    /**
     * One row of the result list; title is null for to-dos.
     */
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

    /**
     * Holds notes followed by to-dos, plus the key each row highlights.
     */
    private final class ResultAdapter extends RecyclerView.Adapter<ResultHolder> {
        private final List<SearchResult> results = new ArrayList<>();
        private String key = "";

        void setResults(List<SearchResult> notes, List<SearchResult> todos, String key) {
            // The given lists are copied in, so later changes to them show only after another
            // setResults.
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
            // Hidden for a null or empty title, which covers every to-do row.
            holder.title.setVisibility(TextUtils.isEmpty(result.title) ? View.GONE : View.VISIBLE);
            holder.title.setSearchText(result.title == null ? "" : result.title, key, false);
            holder.content.setSearchText(result.content == null ? "" : result.content, key, false);
            holder.itemView.setOnClickListener(v -> {
                // Only note rows react to a tap; to-do rows get a listener that does nothing.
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
