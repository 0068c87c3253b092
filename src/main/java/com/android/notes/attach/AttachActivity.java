/*
 * Hosts three attachment tabs (documents, voice, video) in a view pager with a sliding tab strip,
 * and wires the toolbar's back, search and sort icons. The sort popup is built on the first sort
 * click and reused after that. A choice in its radio group becomes an integer sort code, which is
 * pushed to all three fragments before the popup closes. The fragments are kept in fields so the
 * sort handler can reach them after onCreate.
 */
package com.android.notes.attach;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.notes.search.SearchActivity;
import com.android.notes.R;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.widget.common.tablayout.SlidingTabLayout;

import java.util.Arrays;
import java.util.List;

public class AttachActivity extends FragmentActivity {

    SlidingTabLayout slidingTabLayout;
    ViewPager viewPager;
    PopupWindow sortPopup;
    /**
     * Set only in onCreate; onSortChanged relies on all three being non-null.
     */
    AttachListFragment docFragment;
    AttachListFragment voiceFragment;
    AttachMediaFragment videoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attach);
        // Titles and fragments are both built in the order doc, voice, video.
        String[] titles = new String[]{getString(R.string.attach_doc),
                getString(R.string.attach_voice), getString(R.string.attach_video)};
        docFragment = AttachListFragment.newInstance(AttachListFragment.TYPE_DOC);
        voiceFragment = AttachListFragment.newInstance(AttachListFragment.TYPE_VOICE);
        videoFragment = AttachMediaFragment.newInstance();
        // Arrays.asList returns a fixed-size list, so no fragment can be added to or removed from
        // it.
        List<Fragment> fragments = Arrays.asList(docFragment, voiceFragment, videoFragment);
        viewPager = findViewById(R.id.vp_pager);
        slidingTabLayout = findViewById(R.id.ly_tabs);
        slidingTabLayout.a(viewPager, titles, this, fragments);
        findViewById(R.id.iv_nav).setOnClickListener(v -> onNavClick(v));
        findViewById(R.id.iv_search).setOnClickListener(v -> onSearchClick(v));
        findViewById(R.id.iv_sort).setOnClickListener(v -> onSortClick(v));
    }

    private void onNavClick(View v) {
        onBackPressed();
    }

    private void onSearchClick(View v) {
        openSearch();
    }

    private void onSortClick(View v) {
        showSortPopup(v);
    }

    private void showSortPopup(View v) {
        // The popup is created once. Later clicks show the same inflated view, so the radio group
        // keeps its last checked button.
        if (sortPopup == null) {
            View view = View.inflate(getBaseContext(), R.layout.layout_doc_sort, null);
            sortPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            sortPopup.setOutsideTouchable(true);
            sortPopup.setTouchable(true);
            // Being focusable and outside-touchable lets a tap outside the popup dismiss it.
            sortPopup.setFocusable(true);
            sortPopup.setAnimationStyle(R.style.pop_animation);
            sortPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

            RadioGroup rgSort = view.findViewById(R.id.rg_sort);
            rgSort.setOnCheckedChangeListener((group, checkedId) -> onSortChanged(group, checkedId));
        }
        // The popup drops below the sort icon, shifted left by 110 dp converted to pixels. For
        // example, at a density of 3 that is 330 px.
        sortPopup.showAsDropDown(v, -DisplayUtils.dpToPx(getBaseContext(), 110), 0);
    }

    private void onSortChanged(RadioGroup group, int checkedId) {
        // 0 is the default order; the other codes follow the checked radio button
        int sortType = 0;
        // Any id not listed here keeps code 0, including -1 when the group is cleared. For
        // example, rb_sort_size_desc gives 2.
        switch (checkedId) {
            case R.id.rb_sort_time_asc:
                sortType = 1;
                break;
            case R.id.rb_sort_size_desc:
                sortType = 2;
                break;
            case R.id.rb_sort_size_asc:
                sortType = 3;
                break;
            case R.id.rb_sort_name:
                sortType = 4;
                break;
        }
        // The same code goes to every tab, and the popup closes after each change.
        docFragment.setSortType(sortType);
        voiceFragment.setSortType(sortType);
        videoFragment.setSortType(sortType);
        sortPopup.dismiss();
    }

    private void openSearch() {
        startActivity(new Intent(getBaseContext(), SearchActivity.class));
    }
}
