/*
 * A popup with three setting rows (an auto-minimise switch, a writing-pen switch and a pen-setting
 * entry) that forwards user actions to an OperateCallback. The constructor measures the inflated
 * content once and keeps that height as mDefaultHeight. setVisible then subtracts the measured
 * height of each hidden row from it. updateUI picks colours and decides which rows and dividers
 * show, based on night mode, whether the context is an Activity, the ROM check and stylus support.
 * It runs after bindView, on a real night-mode change and after setVisible.
 */
package com.vivo.penengine.common.popupwindow;

import com.torviria.core.utils.VReflectionUtils;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Path;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.torviria.widget.dividerline.VDivider;
import com.torviria.widget.vclickdrawable.c_2;
import com.vivo.penengine.R;
import com.vivo.penengine.common.util.DeviceUtil;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.SymbolAdapterUtil;
import com.vivo.penengine.common.util.SystemPropertiesUtils;
import com.vivo.penengine.common.util.VivoNightModeUtils;
import com.vivo.penengine.common.view.SymbolImageView;

public class SettingSelectPopupWindow extends BasePopupWindow {
	private final int mDefaultHeight;
	private OperateCallback mCallback;
	private int mCurWidth;
	private VLoadingMoveBoolButton mAutoMinimiseSwitch;
	private VLoadingMoveBoolButton mWritingPenSwitch;
	private int mCurHeight;
	private TextView mAutoMinimiseTextView;
	private VDivider mSplitLineView1;
	private TextView mWritingPenTextView;
	private VDivider mSplitLineView2;
	private FrameLayout mSettingLayout;
	private TextView mSettingTextView;
	private SymbolImageView mSettingArrowView;
	private FrameLayout mAutoMinimiseRootLayout;
	private FrameLayout mWritingPenRootLayout;
	private boolean mIsNightMode;

	public SettingSelectPopupWindow(Context context, boolean isFullScreenNavigationBar) {
		super(context, isFullScreenNavigationBar);
		View contentView = getContentView();
		// Both specs are 0, which is MeasureSpec.UNSPECIFIED with size 0, so the content is
		// measured at its natural size and the row views also get measured heights that setVisible
		// reads later.
		contentView.measure(0, 0);
		// Baseline height of the content as inflated; setVisible always starts from this value, so
		// repeated calls do not subtract twice.
		mDefaultHeight = contentView.getMeasuredHeight();
		setCurWidth((int) context.getResources().getDimension(R.dimen.setting_select_width));
		setCurHeight(contentView.getMeasuredHeight());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.setting_select_layout;
	}

	@Override
	protected void bindView() {
		mAutoMinimiseTextView = view.findViewById(R.id.auto_minimize_textView);
		mAutoMinimiseSwitch = view.findViewById(R.id.auto_minimize_switch);
		mSplitLineView1 = view.findViewById(R.id.split_line_view1);
		mAutoMinimiseRootLayout = view.findViewById(R.id.auto_minimize_root);

		mWritingPenTextView = view.findViewById(R.id.writing_pen_textView);
		mWritingPenSwitch = view.findViewById(R.id.writing_pen_switch);
		mSplitLineView2 = view.findViewById(R.id.split_line_view2);
		mWritingPenRootLayout = view.findViewById(R.id.writing_pen_root);

		mSettingLayout = view.findViewById(R.id.setting_layout);
		// Clipping to the outline below makes the background drawable and children follow the
		// rounded bottom.
		mSettingLayout.setClipToOutline(true);
		mSettingLayout.setOutlineProvider(new ViewOutlineProvider() {
			@Override
			public void getOutline(View view, Outline outline) {
				int width = view.getWidth();
				int height = view.getHeight();
				float radius = mContext.getResources().getDimension(R.dimen.setting_select_hand_write_setting_bottom_radius);

				// Square top corners, rounded bottom corners
				Path path = new Path();
				path.moveTo(0, 0);
				path.lineTo(width, 0);
				// Example with width 200, height 50, radius 8: down the right edge to y=42, curve
				// through corner (200,50) to (192,50), along the bottom to (8,50), curve through
				// (0,50) to (0,42), then close back to (0,0); the shape stays convex as
				// setConvexPath needs.
				path.lineTo(width, height - radius);
				path.quadTo(width, height, width - radius, height);
				path.lineTo(radius, height);
				path.quadTo(0, height, 0, height - radius);

				path.close();
				outline.setConvexPath(path);
			}
		});

		c_2 clickDrawable = new c_2(mContext);
		mSettingLayout.setBackground(clickDrawable);
		mSettingTextView = view.findViewById(R.id.setting_textView);
		mSettingArrowView = view.findViewById(R.id.setting_arrow_view);
		// Flips the arrow in right-to-left layouts so it points along the reading direction.
		mSettingArrowView.setRotation(DisplayUtil.isRtl()?180f:0);

		// Each label, switch and arrow gets the same night-mode value 0 before updateUI sets their
		// colours from mIsNightMode.
		VReflectionUtils.setNightMode(mAutoMinimiseTextView, 0);
		mAutoMinimiseSwitch.setNightMode(0);
		VReflectionUtils.setNightMode(mWritingPenTextView, 0);
		VReflectionUtils.setNightMode(mSettingTextView, 0);
		mWritingPenSwitch.setNightMode(0);
		VReflectionUtils.setNightMode(mSettingArrowView, 0);

		// Initial state that setIsNightMode compares against to skip redundant refreshes.
		mIsNightMode = VivoNightModeUtils.isNightMode(mContext);
		updateUI();
	}

	private void updateUI() {
		int textColor = mContext.getColor(mIsNightMode ? R.color.popup_text_night_color : R.color.popup_text_color);
		mAutoMinimiseTextView.setTextColor(textColor);
		mWritingPenTextView.setTextColor(textColor);
		mSettingTextView.setTextColor(textColor);

		int res = mIsNightMode ? R.drawable.ic_right_arrow_night: R.drawable.ic_right_arrow;
		int symbolIconColor = mContext.getColor(mIsNightMode? R.color.popup_symbol_arrow_icon_night_color : R.color.popup_symbol_arrow_icon_color);
		// The fallback drawable res follows night mode, and the icon size is 13sp converted to
		// pixels.
		SymbolAdapterUtil.adapterSymbolIconIfNeed(mSettingArrowView, 1062184, 500, DisplayUtil.sp2px(mContext, 13), symbolIconColor, Color.WHITE,false, false, -1, false, res);

		// The pen-setting row is shown only when the popup was built with an Activity context.
		boolean isStandAlone = mContext instanceof Activity;
		if(!isStandAlone){
			mSettingLayout.setVisibility(View.GONE);
		}else{
			mSettingLayout.setVisibility(View.VISIBLE);
		}

		// Divider rules: if the ROM check fails both dividers hide; otherwise divider 1 hides only
		// when both the setting row and the writing-pen row are gone, and divider 2 follows the
		// setting row, e.g. non-Activity context with writing-pen visible gives divider 1 shown,
		// divider 2 hidden.
		if(!SystemPropertiesUtils.isRomVersionOver15()){
			mSplitLineView1.setVisibility(View.GONE);
			mSplitLineView2.setVisibility(View.GONE);
		}else{
			if(mSettingLayout.getVisibility() == View.GONE && mWritingPenRootLayout.getVisibility() == View.GONE){
				mSplitLineView1.setVisibility(View.GONE);
			}else{
				mSplitLineView1.setVisibility(View.VISIBLE);
			}
			mSplitLineView2.setVisibility(mSettingLayout.getVisibility() == View.GONE ? View.GONE : View.VISIBLE);
		}

		// Runs last so it overrides the choices above: without stylus support only the
		// auto-minimise row can remain.
		if(!DeviceUtil.isStylusSupported()){
			mSettingLayout.setVisibility(View.GONE);
			mWritingPenRootLayout.setVisibility(View.GONE);
			mSplitLineView1.setVisibility(View.GONE);
			mSplitLineView2.setVisibility(View.GONE);
		}
	}

	@Override
	public void setIsNightMode(boolean isNightMode) {
		// The base class is always told, but the views are rebuilt only when the mode really
		// changes.
		super.setIsNightMode(isNightMode);
		if (mIsNightMode == isNightMode){
			return;
		}
		mIsNightMode = isNightMode;
		updateUI();
	}

	@Override
	protected void bindEvent() {
		// Each listener checks mCallback because it may not be set yet or may have been cleared by
		// release.
		mAutoMinimiseSwitch.setCompatCheckedChangedListener((compoundButton, checked) -> {
			if (mCallback != null){
				mCallback.autoMinimiseCheckedChanged(checked);
			}
		});

		mWritingPenSwitch.setCompatCheckedChangedListener((compoundButton, checked) -> {
			if (mCallback != null){
				mCallback.useFingerDrawCheckChanged(checked);
			}
		});
		if(mSettingLayout != null){
			mSettingLayout.setOnClickListener(v -> {
				if (mCallback != null){
					mCallback.clickPenSetting();
				}
			});
		}
	}

	public void setVisible(boolean isAutoMinimiseVisible, boolean isWritingPenVisible) {
		// Without stylus support the layout is left as updateUI fixed it and the height is not
		// recomputed.
		if(!DeviceUtil.isStylusSupported()){
			return;
		}
		// Dismissed first so the new size takes effect the next time the popup is shown.
		dismiss();
		int height = mDefaultHeight;
		if(mAutoMinimiseRootLayout  != null){
			if(isAutoMinimiseVisible){
				mAutoMinimiseRootLayout.setVisibility(View.VISIBLE);
			}else{
				mAutoMinimiseRootLayout.setVisibility(View.GONE);
				// Example: default 300px, auto-minimise row measured 100px and hidden gives 200px;
				// hiding both rows subtracts both.
				height -= mAutoMinimiseRootLayout.getMeasuredHeight();
			}
		}

		if(mWritingPenRootLayout != null){
			if(isWritingPenVisible){
				mWritingPenRootLayout.setVisibility(View.VISIBLE);
			}else{
				mWritingPenRootLayout.setVisibility(View.GONE);
				height -= mWritingPenRootLayout.getMeasuredHeight();
			}
		}
		setCurHeight(height);
		// Re-run so the dividers match the new writing-pen row visibility.
		updateUI();
	}

	@Override
	public void release() {
		super.release();
		// Dropping the callback stops the switch and click listeners from forwarding events.
		mCallback = null;
	}

	public void setOperateCallback(OperateCallback callback){
		mCallback = callback;
	}

	public int getCurWidth() {
		return mCurWidth;
	}

	public void setCurWidth(int curWidth) {
		// Keeps the cached value and the window size equal, so getCurWidth reports what was
		// applied.
		mCurWidth = curWidth;
		setWidth(curWidth);
	}

	public int getCurHeight() {
		return mCurHeight;
	}

	public void setCurHeight(int curHeight) {
		mCurHeight = curHeight;
		setHeight(curHeight);
	}

	public void setAutoMinimiseChecked(boolean checked) {
		// Calls setChecked only when the state actually differs.
		if(mAutoMinimiseSwitch.isChecked() == checked){
			return;
		}
		mAutoMinimiseSwitch.setChecked(checked);
	}

	public void setWritingPenSwitchChecked(boolean checked) {
		// Ignored without stylus support, matching the hidden writing-pen row.
		if(!DeviceUtil.isStylusSupported()){
			return;
		}
		if(mWritingPenSwitch.isChecked() == checked){
			return;
		}
		mWritingPenSwitch.setChecked(checked);
	}

	/**
	 * Receives the new checked state of each switch; useFingerDrawCheckChanged is fired by the
	 * writing-pen switch, and clickPenSetting by a tap on the setting row.
	 */
	public interface OperateCallback{
		void autoMinimiseCheckedChanged(boolean bool);
		void useFingerDrawCheckChanged(boolean bool);
		void clickPenSetting();
	}
}
