/*
 * Builds a paging bar with a current/total page pair, previous and next arrows, and an editable
 * page-number field, and reports user paging to a PageChangeListener. All page state lives in one
 * PageInfo owned by the view. Setters copy values into it and clamp currentPage into [minPage,
 * maxPage], then refreshView redraws the text, the arrow alpha and enabled state, and the
 * accessibility description from it. Arrow clicks pass a disabled check and a one-second throttle
 * before moving by pageStep. Typed numbers are applied on the IME done action or through
 * clearCurrentPageFocus.
 */
package com.android.notes.handwritten.ui.page.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.notes.handwritten.R;
import com.android.notes.handwritten.utils.DisplayUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.utils.ViewUtils2;
import com.android.notes.utils.AccessibilityUtils;
import eventbus.EventBus;
import event.ActionEvent;

public class PagingBarView extends LinearLayout {

    /**
     * Single page state for this view. setPageInfo copies fields into it rather than replacing it,
     * and listener callbacks receive this same instance.
     */
    private final PageInfo pageInfo = new PageInfo();
    /**
     * Set to true by previousPageBy and nextPageBy when an arrow actually moves the page. Nothing
     * in this class sets it back to false.
     */
    public boolean userPaging = false;
    private LinearLayout pagingView;
    private View pagingViewBg;
    private ImageView lastPageButton;
    private ImageView nextPageButton;
    private EditText etCurrentPage;
    private TextView totalPageText;
    private ImageView pageDivide;
    // 页码区域，点击后聚焦页码输入框
    private LinearLayout pageNumberWrapper;
    /**
     * True once the page field gains focus. clearCurrentPageFocus only commits typed input while
     * it is set, and a successful done-action jump clears it.
     */
    private boolean focusPage;
    /**
     * While set by setPagingDisabled, arrow clicks and page-field clicks are ignored.
     */
    private boolean disabled;
    private int enableColor, disableColor, shadowColor;
    private float radius;
    /**
     * Shared by both arrows, so a previous-page click also blocks a next-page click within the
     * same second.
     */
    private long lastClickTime = 0; // 用于保存上次点击的时间点
    /**
     * Reused buffers for getLocationOnScreen in dispatchTouchAlpha, so no array is allocated per
     * touch event.
     */
    private int[] location = new int[2];
    private int[] otherLocation = new int[2];
    private final RectF bounds = new RectF();
    private PageChangeListener pageChangeListener;

    public PagingBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagingBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * 设置页码范围和当前页码
     *
     * @param maxPage 最大页码
     * @param currentPage    当前页码
     */
    public void setPageRange(int maxPage, int currentPage) {
        // Only maxPage changes; minPage and pageStep keep their values. The current page is
        // clamped into the new range and redrawn without notifying the listener. For example,
        // maxPage 3 with currentPage 5 shows page 3.
        this.pageInfo.maxPage = maxPage;
        updatePage(currentPage, false);
    }

    /**
     * Clamps the requested page, then goes either through setCurrentPage (userJustifyPage true) or
     * straight to refreshView. Both paths end in a redraw and neither calls the listener.
     */
    public void updatePage(int page, boolean userJustifyPage) {
        clampCurrentPage(page);
        if (userJustifyPage) {
            setCurrentPage(this.pageInfo.currentPage);
        } else {
            refreshView();
        }
    }

    /**
     * The upper bound is tested first, so if maxPage is below minPage the result is maxPage. With
     * range 1..10, 12 becomes 10, 0 becomes 1 and 4 stays 4. Only currentPage is written;
     * refreshView must follow to update the flags and widgets.
     */
    private void clampCurrentPage(int page) {
        if (page > this.pageInfo.maxPage) {
            this.pageInfo.currentPage = this.pageInfo.maxPage;
        } else {
            this.pageInfo.currentPage = Math.max(page, this.pageInfo.minPage);
        }
    }

    /**
     * 设置当前页码
     *
     * @param page 当前页码
     */
    public void setCurrentPage(int page) {
        // An out-of-range page is pinned to the nearest bound, e.g. 0 in 1..5 becomes 1. The
        // listener is not told.
        if (this.pageInfo.isInRange(page)) {
            this.pageInfo.currentPage = page;
        } else {
            this.pageInfo.currentPage = Math.max(Math.min(page, this.pageInfo.maxPage), this.pageInfo.minPage);
        }
        refreshView();
    }

    public void setOnPageChangeListener(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    /**
     * Static entry point that only forwards to setPageInfo on the given view.
     */
    public static void bindPageInfo(PagingBarView pagingBarView, PageInfo pageInfo) {
        pagingBarView.setPageInfo(pageInfo);
    }

    /**
     * Copies min, max, current and step, clamps, then redraws through setCurrentPage without a
     * listener callback. A null argument gives the defaults (range 1..0, current 0), and both
     * clamps then leave currentPage at 1.
     */
    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo.copyFrom(pageInfo);
        clampCurrentPage(this.pageInfo.currentPage);
        setCurrentPage(this.pageInfo.currentPage);
    }

    public void previousPage() {
        this.previousPageBy(this.pageInfo.pageStep);
    }

    public void previousPageBy(int step) {
        // The throttle is checked last, so a click while disabled or already on the first page
        // does not use up the one-second window. Going back from page 2 with step 3 clamps to
        // minPage.
        if (!disabled && pageInfo.canGoLast() && canClick()) {
            userPaging = true;
            clampCurrentPage(pageInfo.currentPage - step);
            // The redraw runs before notifying, so the PageInfo passed to the listener already
            // carries updated canGoLast/canGoNext flags.
            refreshView();
            notifyPageChanged(true);
            StatisticsUtils.reportEvent("040|83|45|10", true, "btn_name", "1");
        }
    }

    /**
     * goBack is true from the previous arrow and false from the next arrow.
     */
    private void notifyPageChanged(boolean goBack) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageUserChanged(pageInfo, goBack);
        }
    }

    /**
     * Returns true at most once per 1000 ms and records the time only then, so rejected clicks do
     * not extend the wait. Clicks at t, t+600 and t+1000 ms: the first and third pass.
     */
    private boolean canClick() {
        long now = System.currentTimeMillis();
        boolean canClick = now - lastClickTime >= 1000;
        if (canClick) {
            lastClickTime = now;
        }
        return canClick;
    }

    public void nextPage() {
        this.nextPageBy(this.pageInfo.pageStep);
    }

    public void nextPageBy(int step) {
        // Unlike previousPageBy, the throttle is used up before the range check, so add-page
        // requests on the last page are throttled too.
        if (!disabled && canClick()) {
            if (pageInfo.canGoNext()) {
                userPaging = true;
                clampCurrentPage(pageInfo.currentPage + step);
                refreshView();
                notifyPageChanged(false);
                StatisticsUtils.reportEvent("040|83|45|10", true, "btn_name", "2");
            } else if (pageChangeListener != null) {
                StatisticsUtils.reportEvent("040|83|45|10", true, "btn_name", "3");
                pageChangeListener.onNextPageRequested();
            }
        }
    }

    private void init(Context context) {
        ViewUtils2.setDisplayMode(this, 0);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Inflates the layout into this view; every findViewById below depends on the ids it
        // contains.
        LayoutInflater.from(context).inflate(R.layout.handwritten_paging_bar_view, this);
        setClipChildren(false);

        pagingView = findViewById(R.id.ll_paging_view);
        pagingViewBg = findViewById(R.id.paging_view_bg);
        ViewUtils2.setDisplayMode(pagingViewBg, 0);
        // Background alpha is 1.0 for an opaque background and 0.6 otherwise. dispatchTouchAlpha
        // returns to these same values.
        pagingViewBg.setAlpha(ViewUtils2.isOpaqueBackground() ? 1.0f : 0.6f);

        lastPageButton = findViewById(R.id.iv_last_page);
        nextPageButton = findViewById(R.id.iv_next_page);
        ViewUtils2.setDisplayMode(lastPageButton, 0);
        ViewUtils2.setDisplayMode(nextPageButton, 0);

        etCurrentPage = findViewById(R.id.tv_current_page);
        // 手写输入区域向上扩展 20 px
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // This method only exists from the UPSIDE_DOWN_CAKE API level, hence the version
            // check.
            etCurrentPage.setHandwritingBoundsOffsets(0, -20, 0, 0);
        }
        totalPageText = findViewById(R.id.tv_total_page);
        pageDivide = findViewById(R.id.iv_page_divide);
        ViewUtils2.setDisplayMode(etCurrentPage, 0);
        ViewUtils2.setDisplayMode(totalPageText, 0);
        ViewUtils2.setDisplayMode(pageDivide, 0);

        pageNumberWrapper = findViewById(R.id.ll_page_number_wrapper);
        AccessibilityUtils.markAsButton(pageNumberWrapper);

        enableColor = getResources().getColor(R.color.handwritten_paging_view_enable_color, context.getTheme());
        disableColor = getResources().getColor(R.color.handwritten_paging_view_disable_color, context.getTheme());
        shadowColor = getResources().getColor(R.color.handwritten_paging_view_shadow_color, context.getTheme());
        radius = getResources().getDimension(R.dimen.handwritten_paging_view_radius);

        lastPageButton.setOnClickListener(v -> onLastPageClick(v));
        nextPageButton.setOnClickListener(v -> onNextPageClick(v));
        // Starts with a 1..1 range. The previous arrow is therefore dimmed and disabled, and the
        // next arrow shows the enabled add-page icon.
        setPageRange(1, 1);
        refreshView();
        etCurrentPage.setOnClickListener(v -> onCurrentPageClick(v));
        etCurrentPage.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
        etCurrentPage.setOnFocusChangeListener((v, hasFocus) -> onFocusChange(v, hasFocus));
        pageNumberWrapper.setOnClickListener(v -> onPageNumberClick(v));
    }

    private void onLastPageClick(View v) {
        previousPage();
    }

    private void onNextPageClick(View v) {
        nextPage();
    }

    private void onCurrentPageClick(View v) {
        if (disabled) {
            return;
        }
        etCurrentPage.selectAll();
        // selectAll followed by setSelection at the end leaves the cursor after the last digit
        // with nothing selected.
        etCurrentPage.setSelection(etCurrentPage.length());
    }

    private void onPageNumberClick(View v) {
        if (disabled) {
            return;
        }
        // Gaining focus fires onFocusChange, which sets focusPage. Selecting the digits lets typed
        // input replace the shown page.
        etCurrentPage.requestFocus();
        etCurrentPage.selectAll();
        DisplayUtils.showSoftInput(etCurrentPage);
    }

    /**
     * Only the IME done action commits input and consumes the event; other actions return false so
     * default handling continues.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            jumpPage(true);
            return true;
        }
        return false;
    }

    private void onFocusChange(View v, boolean hasFocus) {
        // Only focus gain is handled: it posts an ActionEvent on the shared EventBus and sets
        // focusPage. Losing focus leaves focusPage as it is.
        if (hasFocus) {
            EventBus.getInstance().post(new ActionEvent("action_picture_edilayer", null));
            focusPage = true;
            StatisticsUtils.reportEvent("040|83|45|10", true, "btn_name", "4");
        }
    }

    /**
     * userJustifyPage is true from the done action and false from clearCurrentPageFocus. Only the
     * true case clears focus and hides the keyboard after a jump, and only the false case refills
     * an empty field.
     */
    private void jumpPage(boolean userJustifyPage) {
        LogUtils2.log("PagingBarView", "jumpPage isActionDone:" + userJustifyPage);
        if (etCurrentPage == null || etCurrentPage.getText() == null) {
            return;
        }
        String pageString = etCurrentPage.getText().toString().trim();
        if (TextUtils.isEmpty(pageString)) {
            // 输入为空：非完成键触发时恢复当前页码
            if (!userJustifyPage) {
                etCurrentPage.setText(String.valueOf(pageInfo.currentPage));
            }
            return;
        }
        int inputPage;
        try {
            // Non-numeric text, or a number too large for int, becomes -1 so it falls into the
            // out-of-range branch.
            inputPage = Integer.valueOf(pageString);
        } catch (NumberFormatException e) {
            inputPage = -1;
        }
        // Re-entering the current page does nothing: no listener call, no toast, no keyboard
        // change.
        if (inputPage == pageInfo.currentPage) {
            return;
        }
        // The accepted range here is 1..maxPage, whatever minPage is. With maxPage 8, "3" jumps
        // and calls onPageJumped, while "0" or "9" restores the shown page and shows a toast.
        if (inputPage > 0 && inputPage <= pageInfo.maxPage) {
            setCurrentPage(inputPage);
            etCurrentPage.setSelection(etCurrentPage.length());
            if (pageChangeListener != null) {
                pageChangeListener.onPageJumped(pageInfo);
            }
            if (userJustifyPage) {
                focusPage = false;
                etCurrentPage.clearFocus();
                DisplayUtils.hideSoftInput(etCurrentPage);
            }
            StatisticsUtils.reportEvent("040|83|45|125", true);
        } else {
            // 小于等于0或大于最大页码时恢复当前页码并提示
            etCurrentPage.setText(String.valueOf(pageInfo.currentPage));
            etCurrentPage.setSelection(etCurrentPage.length());
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.handwritten_input_number_out), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 刷新页码显示及按钮状态
     */
    private void refreshView() {
        // Recomputes canGoLast/canGoNext before anything below reads them.
        pageInfo.refresh();
        LogUtils2.log("PagingBarView", "<refresh> " + pageInfo);
        // Overwrites anything still typed in the field with the committed page.
        etCurrentPage.setText(String.valueOf(pageInfo.currentPage));
        etCurrentPage.setSelection(etCurrentPage.length());
        totalPageText.setText(String.valueOf(pageInfo.maxPage));

        if (pageInfo.canGoLast()) {
            lastPageButton.setAlpha(1f);
            lastPageButton.setEnabled(true);
        } else {
            lastPageButton.setAlpha(0.3f);
            lastPageButton.setEnabled(false);
        }

        if (pageInfo.canGoNext()) {
            nextPageButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.handwritten_vd_paging_view_arrow_down));
            nextPageButton.setAlpha(1f);
            nextPageButton.setEnabled(true);
        } else {
            nextPageButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.handwritten_add_page_img));
            // The add-page arrow stays enabled unless currentPage has reached Integer.MAX_VALUE.
            if (pageInfo.currentPage >= Integer.MAX_VALUE) {
                nextPageButton.setAlpha(0.3f);
                nextPageButton.setEnabled(false);
            } else {
                nextPageButton.setAlpha(1f);
                nextPageButton.setEnabled(true);
            }
        }
        // Built from the same current and max values shown on screen, so accessibility reads the
        // displayed numbers.
        pageNumberWrapper.setContentDescription(getResources()
                .getString(R.string.handwritten_accessibility_page_total_number, pageInfo.currentPage, pageInfo.maxPage)
        );
    }

    /**
     * Converts the bar's screen position into viewPager-relative coordinates, so ev is expected to
     * carry coordinates local to viewPager. Bar at screen (100, 900), pager at (0, 200), bar size
     * 300x80 gives the rect (100,700)-(400,780). A move inside it lowers the alpha to 0.5 on
     * opaque backgrounds; any other action restores it, and translucent backgrounds stay at 0.6.
     */
    public void dispatchTouchAlpha(MotionEvent ev, View viewPager) {
        if (null == viewPager) return;
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        pagingView.getLocationOnScreen(location);
        viewPager.getLocationOnScreen(otherLocation);
        Rect currentRect = new Rect(location[0] - otherLocation[0], location[1] - otherLocation[1],
                location[0] - otherLocation[0] + pagingView.getWidth(), location[1] - otherLocation[1] + pagingView.getHeight());
        switch (action) {
            default:
                pagingViewBg.setAlpha(ViewUtils2.isOpaqueBackground() ? 1.0f : 0.6f);
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getX() >= currentRect.left && ev.getX() <= currentRect.right && ev.getY() >= currentRect.top && ev.getY() <= currentRect.bottom) {
                    pagingViewBg.setAlpha(ViewUtils2.isOpaqueBackground() ? 0.5f : 0.6f);
                } else {
                    pagingViewBg.setAlpha(ViewUtils2.isOpaqueBackground() ? 1.0f : 0.6f);
                }
                break;
        }

    }

    public EditText getEtCurrentPage() {
        return etCurrentPage;
    }

    public void clearCurrentPageFocus() {
        LogUtils2.log("PagingBarView", "clearFocusEtCurrentPage isFocusPage:" + focusPage);
        // Commits typed input when the host takes focus away, but only if the field had gained
        // focus. jumpPage(false) also refills an empty field with the current page.
        if (!focusPage) {
            return;
        }
        focusPage = false;
        etCurrentPage.clearFocus();
        jumpPage(false);
    }

    /**
     * Disabling dims all parts and makes the field unfocusable. The next arrow stays enabled, only
     * dimmed, while a next page exists, but nextPageBy still rejects clicks through the disabled
     * flag. Re-enabling restores the alphas and lets refreshView recompute both arrows.
     */
    public void setPagingDisabled(boolean disable) {
        this.disabled = disable;
        if (disable) {
            lastPageButton.setAlpha(0.3f);
            lastPageButton.setEnabled(false);
            if (pageInfo.canGoNext()) {
                nextPageButton.setAlpha(0.3f);
            } else {
                nextPageButton.setAlpha(0.3f);
                nextPageButton.setEnabled(false);
            }
            etCurrentPage.setAlpha(0.3f);
            etCurrentPage.setFocusable(false);
            totalPageText.setAlpha(0.3f);
            pageDivide.setAlpha(0.3f);
        } else {
            etCurrentPage.setAlpha(1.0f);
            etCurrentPage.setFocusable(true);
            totalPageText.setAlpha(1.0f);
            pageDivide.setAlpha(1.0f);
            refreshView();
        }
    }

    public boolean isFocusPage() {
        return focusPage;
    }

    /**
     * Keeps bounds equal to the padded content area of the new size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    /**
     * Mutable range and position. canGoNext and canGoLast are cached results that are only current
     * after canGoNext(), canGoLast() or refresh() runs, and toString prints the cached values.
     */
    public static class PageInfo {
        public int minPage;        // 最小页码
        public int maxPage;
        public int currentPage;
        public int pageStep = 1;            // 每次翻页步长，默认为1
        public boolean canGoNext;
        public boolean canGoLast;

        /**
         * Defaults are minPage 1 and step 1, with maxPage and currentPage 0. copyFrom uses this
         * for a null source.
         */
        public PageInfo() {
            this.minPage = 1;       // 默认最小页码为1
            this.pageStep = 1;      // 默认翻页步长为1
        }

        /**
         * Stores values as given, without clamping or computing the flags.
         */
        public PageInfo(int minPage, int maxPage, int currentPage, int pageStep) {
            this.minPage = minPage;
            this.maxPage = maxPage;
            this.currentPage = currentPage;
            this.pageStep = pageStep;
        }

        /**
         * Recomputes the cached flag on every call; minPage 1 with currentPage 1 gives false.
         */
        public boolean canGoLast() {
            this.canGoLast = minPage < currentPage;
            return canGoLast;
        }

        public boolean canGoNext() {
            this.canGoNext = maxPage > currentPage;
            return canGoNext;
        }

        /**
         * Inclusive on both ends.
         */
        public boolean isInRange(int page) {
            return minPage <= page && page <= maxPage;
        }

        public void refresh() {
            canGoLast();
            canGoNext();
        }

        /**
         * Copies the four values but not the flags, then recomputes the flags from the copied
         * values.
         */
        public void copyFrom(PageInfo other) {
            if (other == null) {
                other = new PageInfo();
            }
            this.minPage = other.minPage;
            this.maxPage = other.maxPage;
            this.currentPage = other.currentPage;
            this.pageStep = other.pageStep;
            refresh();
        }

        @Override
        public String toString() {
            return "PageInfo{" +
                    "mMinPage=" + minPage +
                    ", mMaxPage=" + maxPage +
                    ", mCurrentPage=" + currentPage +
                    ", mPageStep=" + pageStep +
                    ", canGoNext=" + canGoNext +
                    ", canGoLast=" + canGoLast +
                    '}';
        }
    }

    /**
     * onPageUserChanged fires for arrow moves, onPageJumped for typed jumps, and
     * onNextPageRequested when next is pressed on the last page. The public setters call none of
     * them.
     */
    public interface PageChangeListener {
        void onNextPageRequested();

        void onPageUserChanged(PageInfo pageInfo, boolean goBack);

        void onPageJumped(PageInfo pageInfo);
    }
}
