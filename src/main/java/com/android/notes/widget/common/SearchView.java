/*
 * Runs a search bar with a normal state and a search state. A tap on the field calls
 * switchToSearch() and the cancel button calls switchToNormal(). Each of these sets the state
 * flags through setSearchActive(), then notifies the screen's SearchCallback and the
 * ScrollLockCallback, and through runSwitch() drives the SearchViewListener with a 0-to-1
 * animation. Typed text reaches both text listeners only while searchMode is set. The
 * SearchControl is built here, linked back to this view and supplies the animation duration, while
 * setEnabled(), setSearchEnabled() and setCollapsed() keep the field's enabled state and alpha in
 * step with searchMode.
 */
package com.android.notes.widget.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.notes.widget.common.holding.HoldingLayout;

/**
 * The search bar of the list screens: a search field and a button that leaves search. Tapping the
 * field switches to the search state (the SearchControl moves the list up over an animation and
 * the scroll of the page is locked); the button switches back to the normal state. Typed text is
 * handed to the SearchControl and to the screen's search callback.
 */
public class SearchView extends LinearLayout {

    /** Callbacks of a screen that searches; only the text change is required. */
    public interface SearchCallback {
        /**
         * The one method a screen must implement; afterTextChanged calls it with the whole field
         * text, and only while the bar is in the search state.
         */
        void onSearchTextChanged(String text);

        /**
         * Called by setSearchTag() with the tag as the new type.
         */
        default void onSearchTypeChanged(int type) {
        }

        default int getSearchType() {
            return 0;
        }

        default boolean querySearchNotesByCache() {
            return false;
        }

        default boolean querySearchNotesByDB() {
            return false;
        }

        /**
         * switchToSearch() calls this first and then onSearchStatusChanged(STATUS_SEARCH).
         */
        default void reportSearchStart() {
        }

        /**
         * Returning true makes the field's click handler stop before switching, so the screen
         * handles the tap itself.
         */
        default boolean processSearchClick() {
            return false;
        }

        default boolean isSearchHistoryEmpty() {
            return true;
        }

        default void onSearchStatusChanged(int status) {
        }

        default boolean onSearchClicked() {
            return false;
        }

        /**
         * Checked before processSearchClick() in the click handler; true leaves the bar in the
         * normal state on a tap.
         */
        default boolean isSearchDisabled() {
            return false;
        }
    }

    /** The same callbacks under the name some screens use. */
    public interface SearchListener extends SearchCallback {
    }

    /** Lets a screen lock its page scroll while searching. */
    public interface ScrollLockCallback {
        /**
         * switchToSearch() calls lockScroll(); switchToNormal() calls unlockScroll() and then
         * onSearchUnlock(), in that order.
         */
        default void lockScroll() {
        }

        default void unlockScroll() {
        }

        default void onSearchUnlock() {
        }
    }

    /** The same callbacks under the name some screens use. */
    public interface ScrollLockListener extends ScrollLockCallback {
    }

    /** The state switch as the SearchControl follows it. */
    public interface SearchViewListener {
        /**
         * Receives the same text as the SearchCallback and is called before it.
         */
        void onSearchTextChanged(String text);

        /**
         * The Start methods run before the animator is built, the Progress methods get each
         * animated value from 0 to 1, and the End methods run when the animator ends or is
         * cancelled.
         */
        void onSwitchToSearchStateStart();

        void onSwitchToSearchStateEnd();

        void onSwitchToSearchStateProgress(float value);

        void onSwitchToNormalStateStart();

        void onSwitchToNormalStateEnd();

        void onSwitchToNormalStateProgress(float value);
    }

    /** Told when the search state is entered and left (SearchControl mode 1). */
    public interface ModeCallback {
        void onEnterSearch();

        void onExitSearch();
    }

    /**
     * Values handed to SearchCallback.onSearchStatusChanged by the two switch methods.
     */
    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_SEARCH = 1;

    public final EditText mSearchEditText;
    public ModeCallback mModeCallback;
    private final TextView button;
    private final SearchControl searchControl;
    private SearchViewListener progressListener;
    private SearchCallback searchCallback;
    private ScrollLockCallback scrollLock;
    private HoldingLayout holdingLayout;
    private OnClickListener buttonClickListener;
    private ValueAnimator animator;
    /**
     * True from switchToSearch() or setSearchActive(true) until switchToNormal() or
     * setSearchActive(false); it gates text forwarding and the field's alpha.
     */
    private boolean searchMode;
    /**
     * Combined with the view's own enabled state, so the field is editable only when both are
     * true.
     */
    private boolean searchEnabled = true;
    /**
     * Together with searchMode, decides the field's alpha in setCollapsed() and setSearchActive().
     */
    private boolean collapsed;
    private boolean encryptedVisible;
    private int topOffset;
    private int searchTag;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mSearchEditText = new EditText(context);
        mSearchEditText.setSingleLine(true);
        mSearchEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Not focusable in touch mode at first, so the first tap fires the click listener (which
        // switches to search) instead of only taking focus; setSearchActive() turns this on just
        // for the search state.
        mSearchEditText.setFocusableInTouchMode(false);
        // A width of 0 with weight 1 gives the field all the width the button leaves.
        addView(mSearchEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        button = new TextView(context);
        button.setText(android.R.string.cancel);
        button.setGravity(Gravity.CENTER);
        // 12dp in pixels; at density 3 this is 36px left and right and 18px top and bottom.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad / 2, pad, pad / 2);
        // Hidden until setSearchActive(true) shows it.
        button.setVisibility(GONE);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        searchControl = new SearchControl(context);
        searchControl.setSearchView(this);

        mSearchEditText.setOnClickListener(v -> {
            // isSearchDisabled() is checked first; if it is true, processSearchClick() is not
            // called at all.
            if (searchCallback != null && (searchCallback.isSearchDisabled() || searchCallback.processSearchClick())) {
                return;
            }
            switchToSearch();
        });
        button.setOnClickListener(v -> {
            if (buttonClickListener != null) {
                // The external listener runs before the switch back, so it still sees
                // isSearchMode() as true and the typed text.
                buttonClickListener.onClick(v);
            }
            switchToNormal();
        });
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text set in the normal state is not forwarded; switchToNormal() clears the field
                // while searchMode is still true, so both listeners get the cleared text once.
                if (!searchMode) {
                    return;
                }
                String text = s.toString();
                if (progressListener != null) {
                    progressListener.onSearchTextChanged(text);
                }
                if (searchCallback != null) {
                    searchCallback.onSearchTextChanged(text);
                }
            }
        });
    }

    public SearchControl getSearchControl() {
        return searchControl;
    }

    public void setAnimatorProgressListener(SearchViewListener listener) {
        this.progressListener = listener;
    }

    public void setSearchLinstener(SearchCallback callback) {
        this.searchCallback = callback;
    }

    public void setScrollLockImp(ScrollLockCallback lock) {
        this.scrollLock = lock;
    }

    public void setOnButtonClickLinster(OnClickListener listener) {
        this.buttonClickListener = listener;
    }

    public void setButtonTextColor(int color) {
        button.setTextColor(color);
    }

    public void setSearchHint(String hint) {
        mSearchEditText.setHint(hint);
    }

    /** A tag chosen in the tag panel changes the screen's search type. */
    public void setSearchTag(int tag) {
        this.searchTag = tag;
        if (searchCallback != null) {
            searchCallback.onSearchTypeChanged(tag);
        }
    }

    public void setHoldingLayout(HoldingLayout layout) {
        this.holdingLayout = layout;
    }

    public void setSearchEnabled(boolean enabled) {
        this.searchEnabled = enabled;
        // For example, setSearchEnabled(true) while the view is disabled still leaves the field
        // disabled until setEnabled(true).
        mSearchEditText.setEnabled(enabled && isEnabled());
    }

    public void setEditEnabled(boolean enabled) {
        // Bypasses the searchEnabled flag; the next setEnabled() or setSearchEnabled() call
        // recomputes the field's state.
        mSearchEditText.setEnabled(enabled);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mSearchEditText.setEnabled(enabled && searchEnabled);
        button.setEnabled(enabled);
    }

    public void setTopOffset(int offset) {
        this.topOffset = offset;
    }

    public int getTopOffset() {
        return topOffset;
    }

    /** A collapsed bar (the list scrolled under it) fades its field out. */
    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        // For example, collapsed in the normal state gives alpha 0, while collapsed during search
        // keeps alpha 1.
        mSearchEditText.setAlpha(collapsed && !searchMode ? 0f : 1f);
    }

    public void setEncryptedVisible(boolean visible) {
        this.encryptedVisible = visible;
    }

    public boolean isEncryptedVisible() {
        return encryptedVisible;
    }

    /** Marks the search state without the animation (the screen drives its own transition). */
    public void setSearchActive(boolean active) {
        // Makes no callback, focus, keyboard or animation change; switchToSearch() and
        // switchToNormal() add those around it.
        searchMode = active;
        button.setVisibility(active ? VISIBLE : GONE);
        mSearchEditText.setFocusableInTouchMode(active);
        // Recomputed here so a collapsed bar's field becomes visible while searching and hides
        // again afterwards.
        mSearchEditText.setAlpha(collapsed && !searchMode ? 0f : 1f);
    }

    public boolean isSearchMode() {
        return searchMode;
    }

    public void switchToSearch() {
        // Does nothing if the bar is already searching, the view is disabled or search is switched
        // off, so repeated taps start no second switch.
        if (searchMode || !isEnabled() || !searchEnabled) {
            return;
        }
        // Must come before requestFocus(), because only this call makes the field focusable in
        // touch mode.
        setSearchActive(true);
        if (searchCallback != null) {
            searchCallback.reportSearchStart();
            searchCallback.onSearchStatusChanged(STATUS_SEARCH);
        }
        if (scrollLock != null) {
            scrollLock.lockScroll();
        }
        mSearchEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mSearchEditText, 0);
        }
        runSwitch(true);
    }

    public void switchToNormal() {
        if (!searchMode) {
            return;
        }
        // Cleared before setSearchActive(false), while searchMode is still true, so the listeners
        // are told about the empty query.
        mSearchEditText.setText("");
        setSearchActive(false);
        mSearchEditText.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hides the keyboard of this view's window, whichever view in it holds the input.
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        if (searchCallback != null) {
            searchCallback.onSearchStatusChanged(STATUS_NORMAL);
        }
        if (scrollLock != null) {
            scrollLock.unlockScroll();
            scrollLock.onSearchUnlock();
        }
        runSwitch(false);
    }

    private void runSwitch(final boolean toSearch) {
        if (animator != null) {
            // Cancelling an animator also fires its onAnimationEnd, so an unfinished switch
            // reports its End callback before the new switch's Start.
            animator.cancel();
        }
        // Captured once, so a later setAnimatorProgressListener() does not redirect an animation
        // that is already running.
        final SearchViewListener l = progressListener;
        if (l == null) {
            // With no listener there is no animation; the caller has already done the state
            // change.
            return;
        }
        if (toSearch) {
            l.onSwitchToSearchStateStart();
        } else {
            l.onSwitchToNormalStateStart();
        }
        // Runs from 0 to 1 over the duration the SearchControl gives.
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(searchControl.getAnimationDuration());
        animator.addUpdateListener(a -> {
            float v = (float) a.getAnimatedValue();
            if (toSearch) {
                l.onSwitchToSearchStateProgress(v);
            } else {
                l.onSwitchToNormalStateProgress(v);
            }
            // The listener moves the result list and tags by their margins: the page lays out again.
            requestLayout();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (toSearch) {
                    l.onSwitchToSearchStateEnd();
                } else {
                    l.onSwitchToNormalStateEnd();
                }
            }
        });
        animator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A disabled bar takes every touch for itself, so neither the field nor the button gets
        // one.
        return !isEnabled() || super.onInterceptTouchEvent(ev);
    }
}
