/*
 * Shows an inline card listing the sources behind an AI search answer, built on a FrameLayout.
 * initView inflates the layout and builds an adapter from card providers. setData inserts entries
 * at the top of the list. Each click first reports an AI search event; then the view either
 * toggles a title row or forwards the click to the supplied listener.
 */
package com.android.notes.search.aisearch;

import ac.AISearchAdapter;
import ac.BaseCardProvider;
import ac.CardProviderFactory;
import ac.FirstCardProvider;
import ac.TodoCardProvider;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import ag.SearchEntity;

import bc.NotesItemClickListener;
import bc.SearchItemClickListener;

import cc.SearchSourceType;

import com.android.notes.R;
import com.android.notes.search.data.entity.SearchAIEntity;
import com.android.notes.search.data.entity.SearchNotesEntity;
import com.android.notes.search.data.entity.SearchToDoEntity;

import dc.ExpandableTitleEntity;

import jm.AppStateUtils;

import r5.OpenDocOperation;

public class AISearchSourceView extends FrameLayout {
    private FrameLayout mFmCardRoot;
    private RecyclerView mSearchRecyclerView;
    private AISearchAdapter mSearchAdapter;
    private SearchAIEntity mSearchAIEntity;
    private String mSearchText;
    private OpenDocOperation mBaseOpenDocOp;
    private SearchItemClickListener mSearchItemClick;
    /**
     * Only the Activity constructor assigns this. initView and createAdapter inflate and build
     * providers from it, so that constructor is the one to use.
     */
    private Activity mActivity;

    public AISearchSourceView(@NonNull Activity context) {
        this(context, null);
        // Assigned after delegation, because the call to this(...) has to be the first statement.
        this.mActivity = context;
    }

    public AISearchSourceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AISearchSourceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run before setData, which uses the adapter and mFmCardRoot created here.
     */
    public void initView(SearchItemClickListener searchItemClick, String searchText, SearchAIEntity searchAIEntity) {
        mSearchItemClick = searchItemClick;
        mSearchText = searchText;
        mSearchAIEntity = searchAIEntity;
        LayoutInflater.from(mActivity).inflate(R.layout.search_card_source_layout, this);
        mFmCardRoot = findViewById(R.id.fl_card_root);
        mSearchRecyclerView = findViewById(R.id.search_result_rv);
        mSearchAdapter = createAdapter();
        mSearchRecyclerView.setAdapter(mSearchAdapter);
        initItemClick();
    }

    private AISearchAdapter createAdapter() {
        AISearchAdapter adapter = new AISearchAdapter();
        BaseCardProvider cardHeaderProvider = new FirstCardProvider(mActivity);
        cardHeaderProvider.setSearchText(mSearchText);
        cardHeaderProvider.setInAISearchCard(true);
        adapter.addProvider(cardHeaderProvider);
        if (!AppStateUtils.shouldHideNotes()) {
            BaseCardProvider cardSearchNotesProvider = CardProviderFactory.createNotesProvider();
            cardSearchNotesProvider.setSearchText(mSearchText);
            cardSearchNotesProvider.setInAISearchCard(true);
            adapter.addProvider(cardSearchNotesProvider);
        }
        BaseCardProvider cardSearchTodoProvider = new TodoCardProvider();
        cardSearchTodoProvider.setSearchText(mSearchText);
        cardSearchTodoProvider.setInAISearchCard(true);
        adapter.addProvider(cardSearchTodoProvider);
        return adapter;
    }

    public void setData(SearchEntity searchEntity) {
        mSearchAdapter.setSearchText(mSearchText);
        // Inserting at index 0 puts each new entity ahead of the ones added earlier.
        mSearchAdapter.addItem(0, searchEntity);
        // To-do entities keep the default background; every other entity type gets the card
        // background.
        if (!(searchEntity instanceof SearchToDoEntity)) {
            mFmCardRoot.setBackground(getContext().getDrawable(R.drawable.ai_search_card_background));
        }
    }

    private void initItemClick() {
        mSearchAdapter.setOnItemClickListener((ListAdapter, view, position) -> {
            // The report runs on every click, before the null and type checks, so title taps and
            // clicks with no listener are counted too.
            AISearchHelper.reportAISearchClick("4", mSearchAIEntity);
            SearchEntity item = mSearchAdapter.getItem(position);
            if (mSearchItemClick == null) {
                return;
            }
            // Title rows expand or collapse locally and never reach the listener.
            if (item instanceof ExpandableTitleEntity) {
                mSearchAdapter.expandOrCollapse(position, true, true, 110);
                return;
            }
            // Note clicks tag the listener itself with the AI search source type, so the tag stays
            // on that listener for later calls.
            if (item instanceof SearchNotesEntity && mSearchItemClick instanceof NotesItemClickListener) {
                ((NotesItemClickListener) mSearchItemClick).setSourceType(SearchSourceType.AI_SEARCH_SOURCE);
            }
            mSearchItemClick.onItemClick(position, mSearchAdapter.getItem(position), mSearchAdapter.getClickExtra());
        });
    }
}
