/*
 * Shows a draggable popup for choosing a handwriting-beautify font from three fixed entries, with
 * an optional tip line that offers a download. The chosen font type is kept in shared preferences
 * under "beautify_font_type". Each show reloads it and marks the matching grid cell, and each pick
 * writes it back and reports it through OperateCallback along with an id stamped at show time.
 * Touches on the title move the window so it follows the finger, clamped to the context's bounds.
 * Night mode changes the colors of the title, tip and subtitle text, and is also passed on to the
 * font adapter.
 */
package com.vivo.penengine.engine.popupwindow;

import com.torviria.core.utils.VReflectionUtils;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WindowConfiguration;
import android.content.Context;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.penengine.R;
import com.vivo.penengine.common.popupwindow.BasePopupWindow;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.FreeFormUtil;
import com.vivo.penengine.common.util.SPUtils;
import com.vivo.penengine.common.util.VivoNightModeUtils;
import com.vivo.penengine.common.util.WindowUtil;
import com.vivo.penengine.common.view.GridSpaceItemDecoration;
import com.vivo.penengine.common.view.TouchableClickSpan;
import com.vivo.penengine.common.view.TouchableLinkMovementMethod;
import com.vivo.penengine.engine.adapter.FontPreviewAdapter;
import com.vivo.penengine.engine.entity.BeautifyFont;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class BeautifyStrokePopupWindow extends BasePopupWindow {
    private TextView mTitleView;
    private TextView mChooseFontView;
    private RecyclerView mFontPreviewRecyclerView;
    private TextView mUpdateTipTextView;
    private boolean mShowUpdateTipView;
    /**
     * Font type of the current choice, one of the BeautifyFont types 0, 1 or 2. It is not a grid
     * position, because the grid lists the types in the order 0, 2, 1.
     */
    private int mBeautifyFontType;
    private boolean mIsNightMode;

    /**
     * Offset from the content view's top-left corner to the finger at ACTION_DOWN, so the window
     * keeps the same grab point under the finger while dragging.
     */
    private float mDxWhenDown;
    private float mDyWhenDown;
    /**
     * Left and top of the app bounds in split screen, set at ACTION_DOWN and subtracted on each
     * later move; they stay zero outside split screen.
     */
    private float mDxInSplitScreen;
    private float mDyInSplitScreen;
    private OperateCallback mCallback;
    private FontPreviewAdapter mFontPreviewAdapter;
    /**
     * Freeform window rect and scale, taken at ACTION_DOWN and reused for every later event of the
     * same gesture.
     */
    private Pair<Rect, Float> mFreeformTaskInfo;
    /**
     * Time in milliseconds of the latest show; it is passed with each font change and stays the
     * same for all picks made during one showing.
     */
    private long mBeautifyId;

    public int getSelectedFontType() {
        return mBeautifyFontType;
    }

    public String getSelectedFontName() {
        // Maps the stored type to the same names that initRecyclerView gives each type; any other
        // type yields an empty string.
        if (mBeautifyFontType == 0) {
            return "FZSJ-ZKYKS";
        } else if (mBeautifyFontType == 2) {
            return "FZSJ-XUELPP";
        } else if (mBeautifyFontType == 1) {
            return "FZSJ-WODSHRCL";
        }
        return "";
    }

    public int getSelectedBeautifyLevel() {
        return -1;
    }

    public BeautifyStrokePopupWindow(Context context, boolean bindToWindow) {
        super(context, bindToWindow);
        View rootView = getContentView();
        // Measures the content at the fixed dimension width with unbounded height, so the window
        // height becomes the layout's natural height.
        int width = (int) context.getResources().getDimension(R.dimen.beautify_stroke_window_width);
        rootView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        setWidth(width);
        setHeight(rootView.getMeasuredHeight());
        // Reads the stored choice, defaulting to type 0 when nothing has been saved.
        mBeautifyFontType = SPUtils.getInt(mContext, "beautify_font_type", 0);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Every show overload refreshes the selected cell and the beautify id before the window
        // appears.
        setDataBeforeShow();
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void showAsDropDown(View anchor) {
        setDataBeforeShow();
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        setDataBeforeShow();
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        setDataBeforeShow();
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    private void initRecyclerView() {
        // Grid position and type differ: type 1 sits at position 2 and type 2 at position 1, which
        // is why the selection is always looked up by type.
        List<BeautifyFont> fonts = new ArrayList<>();
        fonts.add(new BeautifyFont(0, "FZSJ-ZKYKS"));
        fonts.add(new BeautifyFont(2, "FZSJ-XUELPP"));
        fonts.add(new BeautifyFont(1, "FZSJ-WODSHRCL"));
        mFontPreviewRecyclerView.setItemViewCacheSize(fonts.size());
        mFontPreviewAdapter = new FontPreviewAdapter(mContext, fonts);
        // Three columns put the three fonts in one row; scrolling is disabled in both directions
        // so the grid cannot move.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        int dp9_5 = DisplayUtil.dp2px(mContext, 9.5f);
        GridSpaceItemDecoration itemDecoration = new GridSpaceItemDecoration(3, 0, dp9_5);
        mFontPreviewRecyclerView.addItemDecoration(itemDecoration);
        mFontPreviewRecyclerView.setLayoutManager(gridLayoutManager);
        mFontPreviewRecyclerView.setAdapter(mFontPreviewAdapter);
    }

    /**
     * Moves the window with the finger, keeping the grab point recorded at ACTION_DOWN fixed under
     * it.
     */
    private void movePopupWindow(MotionEvent event) {
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Freeform info is looked up only for an Activity context, and only once per gesture,
            // at ACTION_DOWN.
            if (this.mContext instanceof Activity) {
                this.mFreeformTaskInfo = FreeFormUtil.getFocusFreeFormTaskInfo(this.mContext);
            } else {
                this.mFreeformTaskInfo = null;
            }
        }

        if (this.mFreeformTaskInfo != null && this.mFreeformTaskInfo.first != null && this.mFreeformTaskInfo.second != null) {
            // Converts screen coordinates into the freeform window's own space by removing its
            // origin and dividing by its scale; for example, raw x 500 with left 100 and scale 0.5
            // gives 800.
            rawX = (rawX - this.mFreeformTaskInfo.first.left) / this.mFreeformTaskInfo.second;
            rawY = (rawY - this.mFreeformTaskInfo.first.top) / this.mFreeformTaskInfo.second;
        }

        if (action == MotionEvent.ACTION_DOWN) {
            int[] location = new int[2];
            this.getContentView().getLocationOnScreen(location);
            // Stores the finger's offset inside the content view; for example, a finger at x 300
            // with the view's left edge at 260 gives 40.
            this.mDxWhenDown = rawX - (float) location[0];
            this.mDyWhenDown = rawY - (float) location[1];
            this.mDxInSplitScreen = 0.0F;
            this.mDyInSplitScreen = 0.0F;
            // In split screen, a non-zero left or top of the app bounds is kept, so later moves
            // can be shifted back by it.
            if (this.mContext instanceof Activity && DisplayUtil.isSplitScreen(this.mContext)) {
                WindowConfiguration configuration = WindowUtil.getWindowConfiguration(this.mContext);
                if (configuration != null && configuration.getAppBounds() != null) {
                    Rect appRect = configuration.getAppBounds();
                    if (appRect.left != 0) {
                        this.mDxInSplitScreen = (float) appRect.left;
                    }

                    if (appRect.top != 0) {
                        this.mDyInSplitScreen = (float) appRect.top;
                    }
                }
            }
        } else {
            // The new window origin is the finger position minus the grab offset minus the
            // split-screen shift. Every action other than ACTION_DOWN takes this path, including
            // ACTION_UP.
            rawX -= this.mDxWhenDown + this.mDxInSplitScreen;
            rawY -= this.mDyWhenDown + this.mDyInSplitScreen;
            // Clamps the origin so the window stays within the context size: with context width
            // 1080 and window width 400, x is held between 0 and 680. If the window is wider than
            // the context, the second check wins and x becomes negative.
            if (rawX < 0.0F) {
                rawX = 0.0F;
            }

            if (rawX + (float) this.getWidth() > (float) DisplayUtil.getContextWidth(this.mContext)) {
                rawX = (float) DisplayUtil.getContextWidth(this.mContext) - (float) this.getWidth();
            }

            if (rawY < 0.0F) {
                rawY = 0.0F;
            }

            if (rawY + (float) this.getHeight() > (float) DisplayUtil.getContextHeight(this.mContext)) {
                rawY = (float) DisplayUtil.getContextHeight(this.mContext) - (float) this.getHeight();
            }

            this.update((int) rawX, (int) rawY, this.getWidth(), this.getHeight());
        }

        this.mShowX = (int) rawX;
        this.mShowY = (int) rawY;
    }

    private void setDataBeforeShow() {
        // Reloads the stored type on every show; if no entry has that type, the adapter's
        // selection is left unchanged.
        mBeautifyFontType = SPUtils.getInt(mContext, "beautify_font_type", 0);

        List<BeautifyFont> list = mFontPreviewAdapter.getList();
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getType() == mBeautifyFontType) {
                    mFontPreviewAdapter.setSelectPosition(i);
                    break;
                }
            }
        }
        // A new id is made on each show, so every pick made during this showing carries the same
        // value.
        mBeautifyId = System.currentTimeMillis();
    }

    private void setUpdateTipSpan(long fileSize) {
        // Converts the byte size to whole mebibytes, rounding half up: 5,767,168 bytes is 5.5 and
        // shows as 6MB, and anything under 524,288 bytes shows as 0MB.
        BigDecimal bdTotalSize = new BigDecimal(fileSize);
        BigDecimal bdTbSize = new BigDecimal(1024 * 1024);
        BigDecimal result = bdTotalSize.divide(bdTbSize, 0, RoundingMode.HALF_UP);
        String clickTxt = mContext.getString(R.string.download_now);
        String mTipStr = String.format(mContext.getString(R.string.font_assets_update_tip),
                result.toString() + "MB", clickTxt);
        SpannableString spannableString = new SpannableString(mTipStr);
        // The clickable span covers only the first occurrence of the download text within the
        // formatted tip.
        int start = mTipStr.indexOf(clickTxt);
        int end = start + clickTxt.length();
        spannableString.setSpan(new TouchableClickSpan() {
            @Override
            public void onClick(View widget) {
                if (mCallback != null) {
                    mCallback.onClickDownload();
                }
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mUpdateTipTextView.setText(spannableString);
        // A highlight color of 0 is fully transparent, so tapping the link leaves no colored
        // background behind.
        mUpdateTipTextView.setHighlightColor(0);
        mUpdateTipTextView.setMovementMethod(TouchableLinkMovementMethod.getInstance());
    }

    /**
     * Applies night or day colors to the title, tip and subtitle text; the font grid's own colors
     * are set through the adapter.
     */
    private void updateUI() {
        int titleColor;
        if (mIsNightMode) {
            titleColor = mContext.getResources().getColor(R.color.popup_text_night_color, null);
        } else {
            titleColor = mContext.getResources().getColor(R.color.popup_text_color, null);
        }
        mTitleView.setTextColor(titleColor);

        int updateTipColor;
        if (mIsNightMode) {
            updateTipColor = mContext.getResources().getColor(R.color.beautify_font_update_tip_text_night_color, null);
        } else {
            updateTipColor = mContext.getResources().getColor(R.color.beautify_font_update_tip_text_color, null);
        }
        mUpdateTipTextView.setTextColor(updateTipColor);

        int chooseTextColor;
        if (mIsNightMode) {
            chooseTextColor = mContext.getResources().getColor(R.color.subtitle_text_color_night, null);
        } else {
            chooseTextColor = mContext.getResources().getColor(R.color.subtitle_text_color, null);
        }
        mChooseFontView.setTextColor(chooseTextColor);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void bindEvent() {
        // The title acts as the drag handle; returning true consumes every touch, so the rest of
        // the gesture keeps reaching movePopupWindow.
        mTitleView.setOnTouchListener((v, event) -> {
            movePopupWindow(event);
            return true;
        });

        mFontPreviewAdapter.setOnItemClickListener((view, pos, font) -> {
            // Tapping the font that is already chosen does nothing: no save and no callback.
            if (mBeautifyFontType == font.getType()) {
                return;
            }
            mBeautifyFontType = font.getType();
            // The choice is saved before the callback runs, so the next show reads the new type.
            SPUtils.saveInt(mContext, "beautify_font_type", mBeautifyFontType);
            mFontPreviewAdapter.setSelectPosition(pos);
            if (mCallback != null) {
                mCallback.onFontTypeChanged(mBeautifyId, font.getName());
            }
        });
    }

    @Override
    protected void bindView() {
        mTitleView = view.findViewById(R.id.title_view);
        mChooseFontView = view.findViewById(R.id.choose_font_view);
        mFontPreviewRecyclerView = view.findViewById(R.id.font_preview_recyclerView);
        mUpdateTipTextView = view.findViewById(R.id.update_tip_textView);
        VReflectionUtils.setNightMode(mTitleView, 0);
        VReflectionUtils.setNightMode(mChooseFontView, 0);
        VReflectionUtils.setNightMode(mFontPreviewRecyclerView, 0);
        VReflectionUtils.setNightMode(mUpdateTipTextView, 0);
        // Night mode counts as on only when the current mode value is 1.
        mIsNightMode = VivoNightModeUtils.getCurrentMode(mContext) == 1;
        // The grid adapter is created here; bindEvent, setDataBeforeShow and setIsNightMode all
        // dereference it.
        initRecyclerView();
        updateUI();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.beautify_stroke_popup_layout;
    }

    public void setOperateCallback(OperateCallback callback) {
        mCallback = callback;
    }

    public boolean hasUpdateTipView() {
        return mShowUpdateTipView;
    }

    /**
     * Always measures with the tip visible so its height is known. When the tip is to be hidden,
     * it then hides the tip and subtracts that height plus the bottom margin: a 600 px layout with
     * a 48 px tip and a 12 px margin becomes 540 px.
     */
    public void setShowUpdateTipView(boolean showUpdateTipView, long fileSize) {
        mShowUpdateTipView = showUpdateTipView;
        mUpdateTipTextView.setVisibility(View.VISIBLE);
        // The tip text is set even when the tip will be hidden, so its real height is counted in
        // the measurement.
        setUpdateTipSpan(fileSize);
        View rootView = getContentView();
        int width = (int) mContext.getResources().getDimension(R.dimen.beautify_stroke_window_width);
        rootView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int measuredHeight = rootView.getMeasuredHeight();
        if (!showUpdateTipView) {
            mUpdateTipTextView.setVisibility(View.GONE);
            float marginBottom = mContext.getResources().getDimension(R.dimen
                    .beautify_stroke_window_update_tip_margin_bottom);
            measuredHeight -= (int) (mUpdateTipTextView.getMeasuredHeight() + marginBottom);
        }

        setHeight(measuredHeight);
        updateUI();
    }

    @Override
    public void release() {
        super.release();
        // Clears the callback, so download and font events are no longer delivered after release.
        mCallback = null;
    }

    @Override
    public void setIsNightMode(boolean isNightMode) {
        // The base class is updated in every case; only the local recolor is skipped when the mode
        // has not changed.
        super.setIsNightMode(isNightMode);
        if (mIsNightMode == isNightMode) {
            return;
        }
        mIsNightMode = isNightMode;
        mFontPreviewAdapter.setIsNightMode(isNightMode);
        updateUI();
    }

    public long getBeautifyId() {
        return mBeautifyId;
    }

    public interface OperateCallback {
        void onClickDownload();

        void onFontTypeChanged(long beautifyId, String fontName);

        void onAdjustLevelChanged(long beautifyId, int level);

    }
}
