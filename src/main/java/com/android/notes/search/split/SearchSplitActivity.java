package com.android.notes.search.split;

import com.vivo.widget.hover.app.HoverFragmentActivity;

/**
 * Split 大界面搜索入口
 */
public class SearchSplitActivity extends HoverFragmentActivity {
}
