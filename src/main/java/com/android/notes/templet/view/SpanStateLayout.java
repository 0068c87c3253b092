/*
 * Wraps exactly one XML child view in a RelativeLayout and overlays it with a panel holding a
 * hide-keyboard button; tapping that button hides the soft keyboard and then opens a popup with
 * five style choices, cut, copy, delete and an optional item-count stepper. On inflate it pads
 * itself, insets the child by span_bar_inset, and then adds the panel aligned to the child's top
 * and bottom. Every popup action and style change goes to a SpanEditListener set through
 * setEditClickListener, which also supplies the current color, item count and start offset. View
 * state 1 hides the panel and adds special touch handling, and a change of orientation closes an
 * open popup.
 */
package com.android.notes.templet.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.notes.R;
import com.android.notes.templet.ColorIndexMapper;
import com.android.notes.templet.GestureHelper;
import com.android.notes.templet.TempletUtils;
import com.android.notes.templet.shorthand.ShorthandEditText;
import com.android.notes.utils.BuriedPointReporter;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ResourceUtils;
import com.android.notes.utils.StaticUtils;
import com.torviria.core.utils.G2CornerUtil;
import com.torviria.widget.selection.VRadioButton;

public class SpanStateLayout extends RelativeLayout implements View.OnClickListener {
    private View mStateView;
    private View mAnchorView;
    private TextView mHideKeyboardText;
    private SpanEditListener mEditListener;
    private GestureHelper mTouchDetector;
    /**
     * While this is true and the view state is 1, dispatchTouchEvent returns false and children
     * receive no touch events.
     */
    protected boolean mIsParagraphEdit = false;
    /**
     * Only the value 1 counts: it hides the panel and turns on the single-tap handling in
     * dispatchTouchEvent; any other value shows the panel.
     */
    private int mViewState = 0;
    /**
     * Read from the is_need_panel attribute with a default of true; when false, the panel views
     * are created but never attached.
     */
    boolean isShowContainer;

    /**
     * Read each time showPopup builds a popup, so it decides whether the decrease/increase stepper
     * is visible.
     */
    private boolean mEnbaleModifyItemCount = false;

    /**
     * The stepper bounds are parsed from string resources in readAttributes, and the setters
     * replace a bound only if it is already positive.
     */
    private int mItemMaxCount;
    private int mItemMinCount;

    private int mOrientation;

    /**
     * A new window is built on each showPopup call that does not just dismiss; onClick dismisses
     * it after cut, copy or delete.
     */
    private PopupWindow mPopupWindow;
    private View mDecreaseButton;
    private View mIncreaseButton;
    private TextView mCountText;

    /**
     * Looked up by the item_body id once the panel is in place; when it is null, every single tap
     * records a touch position.
     */
    private ShorthandEditText mEditText;

    /**
     * Both constructors only read attributes, because view setup waits for onFinishInflate, when
     * the XML child exists.
     */
    public SpanStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public SpanStateLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    /**
     * Builds the panel from layout_span_state and lays it over the single child. Its top and
     * bottom align with the child, and the negative span_bar_inset margins extend it by the same
     * inset that applyContainerMargins put around the child. It must run while the XML child is
     * still the only child, because getContainerLayoutId checks the child count.
     */
    private void initView() {
        View sRoot = RelativeLayout.inflate(getContext(), R.layout.layout_span_state, null);
        mAnchorView = sRoot.findViewById(R.id.anchor_view);
        mHideKeyboardText = sRoot.findViewById(R.id.hide_keyboard_text);
        FontUtils.applyDefaultFontToTextView(mHideKeyboardText, FontUtils.FontWeight.LEGACY_W650, false);
        mHideKeyboardText.setOnClickListener(this);
        mStateView = sRoot.findViewById(R.id.anchor_layout);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // If the child has no id, getContainerLayoutId gives it span_container_id so that both
        // alignment rules have a target.
        layoutParams.addRule(ALIGN_TOP, getContainerLayoutId());
        layoutParams.addRule(ALIGN_BOTTOM, getContainerLayoutId());
        int margin = -ResourceUtils.getDimensionPixelSize(R.dimen.span_bar_inset);
        layoutParams.setMargins(0, margin, 0, margin);

        // When the panel is not attached, its views still exist, so the setViewState calls below
        // and later find them non-null.
        if (isShowContainer) {
            addView(sRoot, layoutParams);
        } else {
            mHideKeyboardText.setVisibility(GONE);
        }
        // Applies any state set before inflation, now that the panel views exist.
        setViewState(mViewState);
        // Searches the whole hierarchy, including the XML child, after the panel has been added.
        mEditText = findViewById(R.id.item_body);
    }

    /**
     * Runs from both constructors, before any child is inflated. The drag listener returns false,
     * so it handles no drag event itself.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SpanStateLayout);
        isShowContainer = a.getBoolean(R.styleable.SpanStateLayout_is_need_panel, true);
        a.recycle();
        setOnDragListener(new OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                return false;
            }
        });

        mTouchDetector = new GestureHelper(this.getContext());

        // Parsed once per instance; setItemMaxCount and setItemMinCount can replace them later.
        mItemMaxCount = StaticUtils.getParseInt(ResourceUtils.getString(R.string.modify_item_max_count));
        mItemMinCount = StaticUtils.getParseInt(ResourceUtils.getString(R.string.modify_item_min_count));
    }


    /**
     * Compares the new orientation with the last one seen and stores it, so a change is reported
     * only once. mOrientation starts at 0, while a real orientation is never 0, so the first call
     * after creation always reports a change.
     */
    private boolean orientationChanged(Configuration newConfig) {
        int oldOrientation = mOrientation;
        int newOrientation = newConfig.orientation;
        boolean changed = oldOrientation != newOrientation;
        mOrientation = newOrientation;
        return changed;
    }

    /**
     * Posted by onClick 100 ms after the keyboard hide request; it shows the popup against the
     * anchor, just as showPopupFallback does.
     */
    private void showPopupDelayed() {
        SpanStateLayout.this.showPopup(mAnchorView);
    }

    /**
     * Enforces the single-child rule: more than one child throws. It returns the child's id,
     * assigning span_container_id when the child has none, or 0 when there is no child. initView
     * calls it twice before adding the panel, so the count is still the XML count.
     */
    private int getContainerLayoutId() {
        int count = getChildCount();
        if (count > 1) {
            throw new RuntimeException("getContainerLayoutId, SpanLayout must have only one sub-view in xml");
        }
        View view = getChildAt(0);
        int cid = 0;
        if (view != null) {
            cid = view.getId();
            if (cid == View.NO_ID) {
                cid = R.id.span_container_id;
                view.setId(cid);
            }
        }
        return cid;
    }

    /**
     * Posted by onClick after 10 ms when no input method manager is available.
     */
    private void showPopupFallback() {
        SpanStateLayout.this.showPopup(mAnchorView);
    }

    /**
     * Sends the listener the color mapped from the checked radio id, then reports an event whose
     * btm_name is the button number from 1 to 5. Any id other than those five buttons reports
     * nothing, but the listener is still called.
     */
    private void onStyleSelected(RadioGroup rg, int checkedId) {
        if (mEditListener != null) {
            mEditListener.onStyleChanged(ColorIndexMapper.getColorByCheckedId(checkedId));
        }
        if (checkedId == R.id.radioButton_TextStyle1) {
            BuriedPointReporter.reportEvent("040|83|14|10", true, "btm_name", "1", "type", "4");
        } else if (checkedId == R.id.radioButton_TextStyle2) {
            BuriedPointReporter.reportEvent("040|83|14|10", true, "btm_name", "2", "type", "4");
        } else if (checkedId == R.id.radioButton_TextStyle3) {
            BuriedPointReporter.reportEvent("040|83|14|10", true, "btm_name", "3", "type", "4");
        } else if (checkedId == R.id.radioButton_TextStyle4) {
            BuriedPointReporter.reportEvent("040|83|14|10", true, "btm_name", "4", "type", "4");
        } else if (checkedId == R.id.radioButton_TextStyle5) {
            BuriedPointReporter.reportEvent("040|83|14|10", true, "btm_name", "5", "type", "4");
        }
    }

    /**
     * Insets the single XML child by span_bar_inset on every side; in initView the panel's
     * negative margins match this inset vertically. The cast holds because a RelativeLayout child
     * carries RelativeLayout.LayoutParams, which extend MarginLayoutParams.
     */
    private void applyContainerMargins() {
        int count = getChildCount();
        if (count > 1) {
            throw new RuntimeException("SpanLayout must have only one sub-view in xml");
        }
        View view = getChildAt(0);
        if (view == null) {
            return;
        }
        int margin = ResourceUtils.getDimensionPixelSize(R.dimen.span_bar_inset);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.setMargins(margin, margin, margin, margin);
        view.setLayoutParams(layoutParams);
    }


    /**
     * Works as a toggle: if the popup is showing, it is dismissed and nothing else happens.
     * Otherwise a new focusable, outside-touchable popup is inflated. Its radio group is preset
     * from the listener color, the stepper is shown or hidden, and the cut, copy and delete
     * actions are routed to onClick.
     */
    private void showPopup(View v) {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            return;
        }

        View popView = RelativeLayout.inflate(SpanStateLayout.this.getContext(), R.layout.view_popup, null);

        mPopupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOverlapAnchor(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setElevation(DisplayUtils.dpToPx(10.0F));
        mPopupWindow.setAnimationStyle(R.style.popup_window_from_top);
        G2CornerUtil.setViewG2Corner(popView, DensityUtils.dp2px(15.0F));
        RadioGroup radioGroup = popView.findViewById(R.id.radioGroup);
        VRadioButton radioButton1 = popView.findViewById(R.id.radioButton_TextStyle1);
        VRadioButton radioButton2 = popView.findViewById(R.id.radioButton_TextStyle2);
        VRadioButton radioButton3 = popView.findViewById(R.id.radioButton_TextStyle3);
        VRadioButton radioButton4 = popView.findViewById(R.id.radioButton_TextStyle4);
        VRadioButton radioButton5 = popView.findViewById(R.id.radioButton_TextStyle5);

        radioButton1.setVButtonDrawable(SpanStateLayout.this.getResources().getDrawable(R.drawable.morning_textview_menu_size_check, null));
        radioButton2.setVButtonDrawable(SpanStateLayout.this.getResources().getDrawable(R.drawable.morning_textview_menu_size2_check, null));
        radioButton3.setVButtonDrawable(SpanStateLayout.this.getResources().getDrawable(R.drawable.morning_textview_menu_size3_check, null));
        radioButton4.setVButtonDrawable(SpanStateLayout.this.getResources().getDrawable(R.drawable.morning_textview_menu_size4_check, null));
        radioButton5.setVButtonDrawable(SpanStateLayout.this.getResources().getDrawable(R.drawable.morning_textview_menu_size5_check, null));

        // With no listener the color is 0. The group is checked before its change listener is set,
        // so presetting the color neither calls onStyleChanged nor reports an event.
        int color = mEditListener != null ? mEditListener.getColor() : 0;
        radioGroup.check(ColorIndexMapper.getCheckedIdByColor(color));
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> onStyleSelected(group, checkedId));
        View numOprationView = popView.findViewById(R.id.num_opration_layout);
        if (mEnbaleModifyItemCount) {
            // Bounds in the wrong order are only logged; the stepper is still shown.
            if (mItemMaxCount < mItemMinCount) {
                LogUtils2.log("SpanStateLayout", "the itemMaxCount < itemMinCount , Please reset it !");
            }
            numOprationView.setVisibility(VISIBLE);
            mDecreaseButton = numOprationView.findViewById(R.id.item_decrease);
            FontUtils.applyDefaultFontToTextView((TextView) mDecreaseButton, FontUtils.FontWeight.LEGACY_W650, false);
            mIncreaseButton = numOprationView.findViewById(R.id.item_increase);
            FontUtils.applyDefaultFontToTextView((TextView) mIncreaseButton, FontUtils.FontWeight.LEGACY_W650, false);
            mCountText = numOprationView.findViewById(R.id.item_count_text);
            FontUtils.applyDefaultFontToTextView(mCountText, FontUtils.FontWeight.LEGACY_W650, false);
            // With no listener, the count text keeps its layout default and the button states are
            // left unset.
            if (mEditListener != null) {
                int count = mEditListener.getItemCount();
                setReduceIncreaseBtnState(count);
                mCountText.setText(String.valueOf(count));
            }
            mDecreaseButton.setOnClickListener(this);
            mIncreaseButton.setOnClickListener(this);
        } else {
            numOprationView.setVisibility(GONE);
        }

        TextView cutTv = popView.findViewById(R.id.action_cut);
        FontUtils.applyDefaultFontToTextView(cutTv, FontUtils.FontWeight.LEGACY_W650, false);
        TextView copyTv = popView.findViewById(R.id.action_copy);
        FontUtils.applyDefaultFontToTextView(copyTv, FontUtils.FontWeight.LEGACY_W650, false);
        TextView deleteTv = popView.findViewById(R.id.action_delete);
        FontUtils.applyDefaultFontToTextView(deleteTv, FontUtils.FontWeight.LEGACY_W650, false);
        cutTv.setOnClickListener(this);
        copyTv.setOnClickListener(this);
        deleteTv.setOnClickListener(this);

        // The popup is built every time but shown only when the anchor is attached to a window.
        if (v != null) {
            IBinder windowToken = v.getWindowToken();
            if (windowToken != null) {
                int[] locations = new int[2];
                v.getLocationInWindow(locations);
                int gravity;
                // END gravity, or START for right-to-left, combined with TOP places the popup 12dp
                // in from the trailing edge, level with the anchor's top in window coordinates.
                if (DisplayUtils.isRtl()) {
                    gravity = Gravity.START;
                } else {
                    gravity = Gravity.END;
                }
                gravity |= Gravity.TOP;
                mPopupWindow.showAtLocation(v, gravity, DisplayUtils.dpToPx(12.0F), locations[1]);
            }
        }
    }

    /**
     * Disables the decrease button and dims it to alpha 0.3 at or below the minimum, and does the
     * same for the increase button at or above the maximum. For example, with a minimum of 1 and a
     * maximum of 5, a count of 1 disables only decrease and a count of 5 disables only increase.
     */
    private void setReduceIncreaseBtnState(int count) {
        if (count <= mItemMinCount) {
            mDecreaseButton.setEnabled(false);
            mDecreaseButton.setAlpha(0.3f);
        } else {
            mDecreaseButton.setEnabled(true);
            mDecreaseButton.setAlpha(1f);
        }
        if (count >= mItemMaxCount) {
            mIncreaseButton.setEnabled(false);
            mIncreaseButton.setAlpha(0.3f);
        } else {
            mIncreaseButton.setEnabled(true);
            mIncreaseButton.setAlpha(1f);
        }
    }

    /**
     * Extra handling applies only in view state 1. isSingleTap runs first, so the gesture helper
     * sees every event in that state. On a single tap outside paragraph edit, the listener's start
     * plus one is stored as the touched position unless the edit text reports a long-pressed span,
     * and a listener must be set for this. In paragraph edit the method returns false without
     * dispatching.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getViewState() == 1) {
            if (mTouchDetector.isSingleTap(ev) && !mIsParagraphEdit) {
                if (mEditText == null || !mEditText.isSpanLongPressed()) {
                    TempletUtils.setTouchedPosition(mEditListener.getStart() + 1);
                }
                return super.dispatchTouchEvent(ev);
            } else if (mIsParagraphEdit) {
                // 不处理event事件
                return false;
            } else {
                return super.dispatchTouchEvent(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public int getViewState() {
        return mViewState;
    }

    /**
     * Handles clicks from both the panel and the popup. Cut, copy and delete call the listener,
     * dismiss the popup and report an event; cut and copy also show a toast.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.action_cut:
                if (mEditListener != null) {
                    mEditListener.onCut();
                }
                mPopupWindow.dismiss();
                Toast.makeText(getContext(), R.string.paragraph_cut_success, Toast.LENGTH_SHORT).show();
                BuriedPointReporter.reportEvent("040|83|19|10", true, "btm_name", "1");
                break;
            case R.id.action_copy:
                if (mEditListener != null) {
                    mEditListener.onCopy();
                }
                mPopupWindow.dismiss();
                Toast.makeText(getContext(), R.string.paragraph_copy_success, Toast.LENGTH_SHORT).show();
                BuriedPointReporter.reportEvent("040|83|19|10", true, "btm_name", "2");
                break;
            case R.id.action_delete:
                if (mEditListener != null) {
                    mEditListener.onDelete();
                }
                mPopupWindow.dismiss();
                BuriedPointReporter.reportEvent("040|83|19|10", true, "btm_name", "3");
                break;
            // The new count is the displayed text minus one. The buttons are updated first, and
            // the text and listener change only if the count is still at or above the minimum. For
            // example, with a minimum of 1 and text showing 2, the count 1 is applied and decrease
            // becomes disabled.
            case R.id.item_decrease:
                int count = StaticUtils.getParseInt(mCountText.getText().toString()) - 1;
                setReduceIncreaseBtnState(count);
                if (count >= mItemMinCount) {
                    mCountText.setText(String.valueOf(count));
                    if (mEditListener != null) {
                        mEditListener.onReduce();
                    }
                    BuriedPointReporter.reportEvent("040|83|18|10", true);
                }
                break;
            // Mirrors decrease: the displayed count plus one is applied only while it stays at or
            // below the maximum.
            case R.id.item_increase:
                int countVlaue = StaticUtils.getParseInt(mCountText.getText().toString()) + 1;
                setReduceIncreaseBtnState(countVlaue);
                if (countVlaue <= mItemMaxCount) {
                    mCountText.setText(String.valueOf(countVlaue));
                    if (mEditListener != null) {
                        mEditListener.onIncrease();
                    }
                    BuriedPointReporter.reportEvent("040|83|18|10", true);
                }
                break;
            // Requests that the keyboard hide and shows the popup 100 ms later; with no input
            // method manager, it shows the popup after 10 ms.
            case R.id.hide_keyboard_text:
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    postDelayed(() -> {
                        SpanStateLayout.this.showPopupDelayed();
                    }, 100);
                } else {
                    postDelayed(() -> {
                        SpanStateLayout.this.showPopupFallback();
                    }, 10);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Closes an open popup on an orientation change, because its position came from the anchor's
     * window location before the change.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (orientationChanged(newConfig)) {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        }
    }

    /**
     * Order matters: applyContainerMargins and initView both require the XML child to be the only
     * child, and initView then adds the panel as a second child.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setPadding(0, DisplayUtils.dpToPx(8.0F), 0, DisplayUtils.dpToPx(8.0F));
        applyContainerMargins();
        initView();
    }

    public void setEditClickListener(SpanEditListener l) {
        mEditListener = l;
    }

    public void setIsParagraphEdit(boolean paragraphEdit) {
        if (mIsParagraphEdit != paragraphEdit) {
            mIsParagraphEdit = paragraphEdit;
        }
    }

    /**
     * Changes the maximum only when the current maximum is positive; the new value is not checked
     * against the minimum.
     */
    public void setItemMaxCount(int itemMaxCount) {
        if (mItemMaxCount > 0) {
            mItemMaxCount = itemMaxCount;
        }
    }

    /**
     * Changes the minimum only when the current minimum is positive.
     */
    public void setItemMinCount(int itemMinCount) {
        if (mItemMinCount > 0) {
            mItemMinCount = itemMinCount;
        }
    }

    /**
     * Takes effect on the next showPopup; a popup that is already open keeps its stepper state.
     */
    public void setModifyItemCount(boolean enable) {
        mEnbaleModifyItemCount = enable;
    }

    /**
     * Before initView runs, the panel views are null, so only the state is stored; initView
     * applies it later.
     */
    public void setViewState(int state) {
        mViewState = state;
        if (state == 1) {
            if (mHideKeyboardText != null && mStateView != null) {
                mHideKeyboardText.setVisibility(GONE);
                mStateView.setVisibility(GONE);
            }
        } else {
            if (mHideKeyboardText != null && mStateView != null) {
                mHideKeyboardText.setVisibility(VISIBLE);
                mStateView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Callbacks for the popup and touch handling: actions, count changes and style changes go out
     * to it, while getItemCount and getColor are read when the popup opens and getStart when a tap
     * is recorded.
     */
    public interface SpanEditListener {

        void onCopy();

        void onCut();

        void onDelete();

        void onIncrease();

        void onReduce();

        int getItemCount();

        void onStyleChanged(int color);

        int getColor();

        /**
         * One is added to this value before it is stored as the touched position.
         */
        int getStart();
    }
}
