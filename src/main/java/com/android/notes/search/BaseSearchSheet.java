package com.android.notes.search;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ac.AISearchAdapter;
import ac.CardProviderFactory;
import ac.TodoCardProvider;

import ag.SearchEntity;

import bc.NotesItemClickListener;

import com.android.notes.R;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.StatisticsUtils;
import com.torviria.widget.sheet.a_2;

import dc.ExpandableTitleEntity;

import java.util.List;

/**
 * A bottom sheet of search results (notes, to-dos, group titles). A tapped note opens in the
 * editor; a tapped title opens or closes its group.
 */
public abstract class BaseSearchSheet extends DialogFragment {
    protected Activity mActivity;
    protected a_2 mBottomSheetDialog;
    protected AISearchAdapter mSearchAdapter;
    protected ViewGroup mFmResultContainer;
    protected View mSheetTitleContainer;
    protected View mDivider;
    protected boolean mIsFromSourceSheet;
    /**
     * Whether the title tapped last is open after the tap.
     */
    protected boolean mTitleEntityExpandAfterClick;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = requireActivity();
    }

    protected void initView(View view) {
        mFmResultContainer = view.findViewById(R.id.fm_result_container);
        RecyclerView list = view.findViewById(R.id.search_result_rv);
        list.setLayoutManager(new LinearLayoutManager(mActivity));
        mSearchAdapter = new AISearchAdapter();
        mSearchAdapter.addProvider(CardProviderFactory.createNotesProvider());
        mSearchAdapter.addProvider(new TodoCardProvider());
        mSearchAdapter.addProvider(CardProviderFactory.createTitleProvider());
        list.setAdapter(mSearchAdapter);
        initItemClick();
    }

    protected void notifyList(List<SearchEntity> entities) {
        mSearchAdapter.setEntities(entities);
    }

    /** A tapped note opens in the editor; a tapped title opens or closes its group. */
    public void initItemClick() {
        mSearchAdapter.setOnItemClickListener((adapter, view, position) -> {
            SearchEntity item = mSearchAdapter.getItem(position);
            if (item instanceof ExpandableTitleEntity) {
                mTitleEntityExpandAfterClick = !((ExpandableTitleEntity) item).isExpanded();
                mSearchAdapter.expandOrCollapse(position, true, true, 0);
                return;
            }
            reportSearchResultEvent(item, calculateDataPosition(mSearchAdapter, position));
            new NotesItemClickListener(mActivity, String.valueOf(mSearchAdapter.getClickExtra()))
                    .onItemClick(position, item, mSearchAdapter.getClickExtra());
            reportSearchResultClickEvent(position);
        });
    }

    /** The position of a row among the results, group titles not counted (from 1). */
    protected int calculateDataPosition(AISearchAdapter adapter, int position) {
        int dataPosition = 0;
        for (int i = 0; i <= position && i < adapter.getItemCount(); i++) {
            if (!(adapter.getItem(i) instanceof ExpandableTitleEntity)) {
                dataPosition++;
            }
        }
        return dataPosition;
    }

    protected void reportSearchResultEvent(SearchEntity item, int dataPosition) {
        LogUtils2.d("BaseSearchSheet", "result " + dataPosition + " of type " + item.getItemType() + " tapped");
    }

    /** Counted as a tap on a source card of the AI answer. */
    protected void reportSearchResultClickEvent(int position) {
        StatisticsUtils.reportEvent("040|38|2|10", true, "button", "4");
    }
}
