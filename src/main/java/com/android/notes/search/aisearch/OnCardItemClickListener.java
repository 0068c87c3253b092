/*
 * Callback contract AI search cards use to report guide button taps, events and AI search
 * availability.
 */
package com.android.notes.search.aisearch;

import com.android.notes.search.data.entity.SearchAIEntity;

/**
*卡片点击事件
*/
public interface OnCardItemClickListener {

    void onClickGuideBt(int status);

    void onEventCallback(int event, SearchAIEntity searchAIEntity);

    void canUseAISearch(boolean isCanUseAISearch);
}
