/*
 * Coordinates the switch between a normal list screen and a search screen. It listens to the
 * search view's start, progress and end callbacks in each direction and to tag selection. On each
 * progress value it scrolls the content view, moves the result list and tags layout by top margin,
 * and cross-fades the registered fade views against them. mState records the current state or
 * transition. Header, search, content and list views must be set before any transition, because
 * the callbacks use them directly.
 */
package com.android.notes.widget.common;

import android.content.Context;
import android.os.FtBuild;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.notes.R;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.StaticUtils;
import com.android.notes.widget.common.search.SearchTagsLayout;

import java.util.ArrayList;

/*
 * 类功能：搜索模块核心代码，控制正常状态和搜索状态的切换逻辑
 */
public class SearchControl implements SearchView.SearchViewListener, SearchTagsLayout.OnTagListener {

    /**
     * Called at the start and end of each transition; the flag is true when heading to the normal
     * state.
     */
    public interface SearchStateListener {
        void onTransitionStart(boolean toNoraml);

        void onTransitionEnd(boolean toNoraml);
    }

    private static final String TAG = "SearchControl";

    /**
     * mState steps from NORMAL to ENTERING_SEARCH to SEARCH to ENTERING_NORMAL and back to NORMAL
     * as the start and end callbacks fire.
     */
    private static final int NORMAL_STATE = 0x1000;

    private static final int SEARCH_STATE = 0x1001;
    private static final int ENTERING_NORMAL_STATE = 0x1002;
    private static final int ENTERING_SEARCH_STATE = ENTERING_NORMAL_STATE + 1;

    private int mState = NORMAL_STATE;

    /**
     * These views are opaque in the normal state and invisible in the search state, fading
     * opposite to the list. setFakeView fills the list without duplicates.
     */
    private ArrayList<View> mFadeViews = new ArrayList<View>();

    private SearchStateListener mListener;

    private SearchView mSearchView;

    private View mHeaderView;

    private View mContentView;

    private View mHintView;

    private ListView mListView;

    private SearchTagsLayout mTagsLayout;

    private Context mCxt;

    private float mROMVersion;

    private int mSearchHeight;

    private int mHeaderHeight;

    /**
     * Added to every top margin computed for the list and tags layout.
     */
    private int mextraMargin;

    /**
     * Added to the search-entry margins and scroll, and reset to 0 when either transition ends.
     * While it is nonzero, getAnimationDuration is longer.
     */
    private int mScrollOffset;

    private int mDefaultPadding = 35;

    /**
     * 0 means no tag filter; only then does an empty query show the tags layout.
     */
    private int mSearchTag;

    /**
     * Normalised to 0 or 1 by setMode; 1 makes transitions call the search view's mode callback.
     */
    private int mMode = 0;

    public SearchControl(Context cxt) {
        mCxt = cxt;
        mROMVersion = FtBuild.getRomVersion();
    }

    private void log(String msg) {
        NoteLog.debug(TAG, msg);
    }

    public void setExtraMargin(int extra) {
        mextraMargin = extra;
    }

    /**
     * An LKListView is linked back to this control and set to click-back. Any other ListView is
     * only stored.
     */
    public void setListView(ListView view) {
        mListView = view;
        if (view instanceof LKListView) {
            LKListView lkview = (LKListView) view;
            lkview.setSearchControl(this);
            lkview.setClickWillBack(true);
            StaticUtils.setListSpringEffect(view, false);
        }
    }

    public void setTagsLayout(SearchTagsLayout layout) {
        mTagsLayout = layout;
        mTagsLayout.setOnTagListener(this);
    }

    public void setMode(int mode) {
        mMode = (mode == 0) ? 0 : 1;
    }

    public void setHeaderView(View header) {
        mHeaderView = header;
    }

    void setSearchView(SearchView view) {
        mSearchView = view;
        if (mSearchView != null) {
            mSearchView.setAnimatorProgressListener(this);
        }
    }

    @Override
    public void onSearchTextChanged(String text) {
        log("onSearchTextChanged");
        // Requires a tags layout. With a tag chosen, empty text leaves its visibility unchanged.
        if (TextUtils.isEmpty(text) && mSearchTag == 0) {
            mTagsLayout.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(text)) {
            mTagsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSwitchToSearchStateStart() {
        log("onSwitchToSearchStateStart");
        if (mTagsLayout != null) {
            mTagsLayout.setEncryptedVisible(mSearchView.isEncryptedVisible());
            mTagsLayout.setVisibility(View.VISIBLE);
            // The tags start visible but fully transparent, so the progress frames can fade them
            // in.
            mTagsLayout.setAlpha(0f);
            mTagsLayout.setBackgroundColor(mCxt.getResources().getColor(R.color.white));
        }
        mListView.setBackgroundColor(mCxt.getResources().getColor(R.color.white));
        mListView.setVisibility(View.VISIBLE);
        // Heights are captured once, so every progress frame uses the same values.
        mHeaderHeight = mHeaderView.getHeight();
        mSearchHeight = mSearchView.getHeight();

        if (mMode == 1 && mSearchView.mModeCallback != null) {
            mSearchView.mModeCallback.onEnterSearch();
        }

        if (mHintView != null && View.GONE != mHintView.getVisibility()) {
            mHintView.setVisibility(View.GONE);
        }
        ((ViewGroup.MarginLayoutParams) mListView.getLayoutParams()).topMargin = mSearchHeight + mHeaderHeight + mScrollOffset + mextraMargin;
        // A margin change alone does not relayout, so the new list position is applied before the
        // first frame.
        requestAllLayouts();
        if (mListener != null) {
            mListener.onTransitionStart(false);
        }
        mState = ENTERING_SEARCH_STATE;
    }

    private void requestAllLayouts() {
        mHeaderView.requestLayout();
        mSearchView.requestLayout();
        mListView.requestLayout();
    }

    @Override
    public void onSwitchToSearchStateEnd() {
        log("onSwitchToSearchStateEnd");
        hideFadeViews();

        if (mListener != null) {
            mListener.onTransitionEnd(false);
        }
        mState = SEARCH_STATE;
        mScrollOffset = 0;
    }

    @Override
    public void onSwitchToSearchStateProgress(float value) {
        // value 0 is the normal layout and 1 the search layout. The content scrolls up by the
        // header height while the list and tags margins shrink to just below the search bar.
        // Example: header 100, search 60, no offsets and value 0.25 give a scroll of 25 and a
        // margin of 135.
        mListView.setAlpha(value);
        float revValue = 1f - value;
        setFadeAlpha(revValue);
        mContentView.scrollTo(0, (int) (mHeaderHeight * value + (-mScrollOffset) * revValue));
        ((ViewGroup.MarginLayoutParams) mListView.getLayoutParams()).topMargin = (int) (mextraMargin + mSearchHeight + mHeaderHeight * revValue + mScrollOffset * revValue);
        if (null != mTagsLayout) {
            mTagsLayout.setAlpha(value);
            ((ViewGroup.MarginLayoutParams) mTagsLayout.getLayoutParams()).topMargin = (int) (mextraMargin + mSearchHeight + mHeaderHeight * revValue + mScrollOffset * revValue);
        }
    }

    @Override
    public void onSwitchToNormalStateStart() {
        mHeaderHeight = mHeaderView.getHeight();
        if (mHintView != null && View.GONE != mHintView.getVisibility()) {
            mHintView.setVisibility(View.GONE);
        }

        log("onSwitchToNormalStateStart");
        // The fade views become visible here so the progress frames can fade them back in.
        showFadeViews();
        if (mListener != null) {
            mListener.onTransitionStart(true);
        }
        mState = ENTERING_NORMAL_STATE;
    }

    @Override
    public void onSwitchToNormalStateEnd() {
        log("onSwitchToNormalStateEnd");
        if (mMode == 1 && mSearchView.mModeCallback != null) {
            mSearchView.mModeCallback.onExitSearch();
        }
        requestAllLayouts();
        // The list stays in layout while hidden, so the next search start only needs to make it
        // visible.
        mListView.setVisibility(View.INVISIBLE);
        if (null != mTagsLayout) {
            mTagsLayout.setVisibility(View.GONE);
        }
        if (mListener != null) {
            mListener.onTransitionEnd(true);
        }
        mState = NORMAL_STATE;
        mScrollOffset = 0;
    }

    @Override
    public void onSwitchToNormalStateProgress(float value) {
        // Uses the same mapping as the search progress without mScrollOffset: value 1 is the
        // search layout and 0 the normal one.
        mContentView.scrollTo(0, (int) (mHeaderHeight * (value)));
        mListView.setAlpha(value);

        ((ViewGroup.MarginLayoutParams) mListView.getLayoutParams()).topMargin = (int) (mextraMargin + mSearchHeight + mHeaderHeight * (1f - value));
        if (null != mTagsLayout) {
            mTagsLayout.setAlpha(value);
            ((ViewGroup.MarginLayoutParams) mTagsLayout.getLayoutParams()).topMargin = (int) (mextraMargin + mSearchHeight + mHeaderHeight * (1f - value));
        }
        setFadeAlpha(1f - value);
    }

    public void showHintView(View view) {
    }

    public void setContentView(View contentv) {
        mContentView = contentv;
    }

    private void setFadeAlpha(float alpha) {
        final int fadeCnt = mFadeViews.size();
        for (int i = 0; i < fadeCnt; i++) {
            mFadeViews.get(i).setAlpha(alpha);
        }
    }

    private void hideFadeViews() {
        final int fadeCnt = mFadeViews.size();
        for (int i = 0; i < fadeCnt; i++) {
            mFadeViews.get(i).setVisibility(View.INVISIBLE);
        }
    }

    private void showFadeViews() {
        final int fadeCnt = mFadeViews.size();
        for (int i = 0; i < fadeCnt; i++) {
            mFadeViews.get(i).setVisibility(View.VISIBLE);
        }
    }

    /********************************** Internal API ******************************/

    void rapidFinishSwitchToNormalState() {
        // Runs the start, one progress and end callbacks back to back, with no animation.
        onSwitchToNormalStateStart();
        onSwitchToNormalStateProgress(1f);
        onSwitchToNormalStateEnd();
    }

    void rapidFinishSwitchToSearchState() {
        // Runs the search transition's start, its full progress frame and its end synchronously.
        onSwitchToSearchStateStart();
        onSwitchToSearchStateProgress(1f);
        onSwitchToSearchStateEnd();
    }

    /**
     * State changes arrive later through the transition callbacks. The list must be an LKListView
     * for the cast.
     */
    public void exitSearchState() {
        if (mSearchView != null) {
            mSearchView.switchToNormal();
            ((LKListView) mListView).setClickWillBack(true);
        }
    }

    public int getState() {
        return mState;
    }

    /**
     * Passing false also shows the tags layout again. Both paths refresh the hint and click-back
     * through onSearchTagChange.
     */
    public void resetSearchTag(boolean toAllTag) {
        mSearchTag = 0;

        if (toAllTag == false) {
            mTagsLayout.setVisibility(View.VISIBLE);
        }

        onSearchTagChange(mSearchTag);
    }

    public int getSearchTag() {
        return mSearchTag;
    }

    @Override
    public void onSearchTagChange(int tag) {
        NoteLog.debug(TAG, "onSearchTagChange set search TAG:" + tag);
        mSearchTag = tag;

        String hint = getSearchHint(tag);
        mSearchView.setSearchHint(hint);
        mSearchView.setSearchTag(tag);
        ((LKListView) mListView).setClickWillBack(0 == tag);
    }

    private String getSearchHint(int tag) {
        String text = null;
        // Tags 1, 2, 3, 4 and 6 have their own hints; any other value, 0 included, gets the
        // general search hint.
        switch (tag) {
            case 2: {
                text = mCxt.getResources().getString(R.string.search_hint_record);
            }
            break;

            case 3: {
                text = mCxt.getResources().getString(R.string.search_hint_remind);
            }
            break;

            case 1: {
                text = mCxt.getResources().getString(R.string.search_hint_todo);
            }
            break;

            case 4: {
                text = mCxt.getResources().getString(R.string.search_hint_table);
            }
            break;

            case 6: {
                text = mCxt.getResources().getString(R.string.search_hint_picture_tuya);
            }
            break;

            default : {
                text = mCxt.getResources().getString(R.string.search_notes);
            }
        }
        return text;
    }

    protected void setScrollOffset(int offset) {
        mScrollOffset = offset;
    }

    /*
     * The names other screens call these with: the tab strip or title above the list is the
     * header that moves away, the moving container is the content view, the top margin is the
     * extra margin, the fake view fades out like the other fade views, and status/type are the
     * state and the chosen tag.
     */

    public void setTabLayout(View tabLayout) {
        setHeaderView(tabLayout);
    }

    public void setTitleView(View titleView) {
        setHeaderView(titleView);
    }

    public void setTopMargin(int margin) {
        setExtraMargin(margin);
    }

    public void setContentLayout(View content) {
        setContentView(content);
    }

    public void setMoveContainer(View container) {
        setContentView(container);
    }

    public void setFakeView(View view) {
        // Unlike the other forwarding setters, this adds to the fade list, and it ignores null and
        // repeated views.
        if (view != null && !mFadeViews.contains(view)) {
            mFadeViews.add(view);
        }
    }

    public void setSearchTagsLayout(SearchTagsLayout layout) {
        setTagsLayout(layout);
    }

    public void setAnimationType(int type) {
        setMode(type);
    }

    public int getSearchStatus() {
        return getState();
    }

    public void exitSearch() {
        exitSearchState();
    }

    public void resetSearch() {
        exitSearchState();
    }

    public int getSearchType() {
        return getSearchTag();
    }

    public int getCurrentSearchType() {
        return getSearchTag();
    }

    public int getAnimationDuration() {
        // Returns 700 ms while a scroll offset is pending for the next transition, and 500 ms
        // otherwise.
        return mScrollOffset == 0 ? 500 : 700;
    }
}
