/*
 * Base search screen: a subclass supplies the layout and creates searchFragment in initFragment.
 * onCreate then forwards the launch extras to that fragment, opens the keyboard on the search box
 * when no voice text was passed, and records the referrer. Later intents, back presses and the
 * result callback interface all centre on the same fragment.
 */
package com.android.notes.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.notes.utils.BundleUtils;
import com.android.notes.utils.ReferrerTracker;
import com.android.notes.utils.StaticUtils;
import com.android.notes.widget.CloudSecondPageHoverHelper;
import com.vivo.vsync.sdk.R;
import com.vivo.widget.hover.app.HoverFragmentActivity;
import com.vivo.widget.hover.base.HoverEventHelper;

public abstract class BaseSearchActivity extends HoverFragmentActivity {

    private CloudSecondPageHoverHelper hoverEventHelper;

    /**
     * Must be assigned by initFragment before onCreate continues; onCreate, onNewIntent and
     * onBackPressed all dereference it.
     */
    protected SearchFragment searchFragment;

    protected abstract int getContentLayoutId();

    public abstract void initFragment(Bundle bundle);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initFragment so that the fragment container view exists when
        // the subclass adds the fragment.
        setContentView(getContentLayoutId());
        initFragment(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras fall back to 0 and an empty string, and both values are copied into
            // the fragment's arguments even when absent.
            int searchFrom = BundleUtils.getIntExtra(intent, "search_from",
                0);
            String text = BundleUtils.getStringExtra(intent,
                "voice_search_content", "");
            Bundle extras = new Bundle();
            extras.putInt("search_from", searchFrom);
            extras.putString("voice_search_content", text);
            searchFragment.setArguments(extras);
            // Empty voice text means a typed search: the box is shown, focused and given the
            // keyboard, and it is hidden again once it loses focus.
            if (TextUtils.isEmpty(text)) {
                EditText edt = (EditText) findViewById(R.id.basic_searchbox_edit);
                if (edt != null) {
                    edt.setVisibility(View.VISIBLE);
                    edt.setFocusable(true);
                    edt.setFocusableInTouchMode(true);
                    edt.requestFocus();
                    edt.setOnFocusChangeListener((v, hasFocus) -> {
                        hideWhenUnfocused(edt, v, hasFocus);
                    });
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(edt, 0);
                }
            }
            ReferrerTracker.trackReferrer(this, getIntent(),
                StaticUtils.getReferrerViaReflection(this));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            searchFragment.handleNewIntent(intent);
            ReferrerTracker.trackReferrer(this, intent,
                StaticUtils.getReferrerViaReflection(this));
        }
    }

    @Override
    public HoverEventHelper setHoverEventHelper() {
        // A new helper is built on each call and kept in the field, replacing any earlier one.
        hoverEventHelper = new CloudSecondPageHoverHelper(getApplicationContext());
        return hoverEventHelper;
    }

    private static void hideWhenUnfocused(EditText view, View v, boolean hasFocus) {
        if (!hasFocus && view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the fragment alone decides whether the activity closes.
        searchFragment.onBackPressed();
    }

    public interface SearchResultListener {

        void onResultSelected(int itemId);
    }
}
