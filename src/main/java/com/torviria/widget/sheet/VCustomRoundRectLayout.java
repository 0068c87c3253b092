/*
 * Provides a LinearLayout used as a sheet panel with a corner radius chosen from ROM type, ROM
 * version and system settings, an elevation shadow, an optional background blur and a background
 * colour that can follow the system's dynamic colours. The radius is worked out in
 * updateCornerRadius at construction, on configuration change and when the follow-radius flag
 * changes, and is pushed to the blur helper with the same precedence used when building blur
 * options: the auto-clip choice first, then no window blur forcing 0, then an explicit blur radius
 * winning. Most setters only store a value that a later updateBlurEffect, updateCornerRadius or
 * size change reads, so they must come before the call that applies them. It also hosts a grid
 * container and forwards breakpoint changes to an optional listener.
 */
package com.torviria.widget.sheet;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.torviria.core.utils.TorviRiaDebugUtils;
import com.torviria.core.utils.VBlurUtils;
import com.torviria.core.utils.VFeatureUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.responsive.grid.controller.GridRule;
import com.torviria.widget.responsive.grid.option.BreakPointChangeListener;
import com.torviria.widget.responsive.grid.option.GridOp;

import java.lang.reflect.Method;

import blur.BlurOptimizeCallback;
import blur.BlurOptions;
import blur.BlurRadiusConfig;

import grid.GridContainer;
import grid.GridContainerImpl;
import grid.GridContainerProvider;
import responsive.WindowInfo;

import rom.RomDeviceUtils;

public class VCustomRoundRectLayout extends LinearLayout implements VThemeIconUtils.ISystemColorRom14, GridContainerProvider, BreakPointChangeListener{

	/**
	 * When true, updateElevation uses a plain 12 dp elevation and skips the light-source branch.
	 */
	private boolean showBeforeShadow = false;
	private int minHeight;
	private Context context;
	/**
	 * Read only when the size changes in onLayout; false sets the elevation to 0.
	 */
	private boolean shadowEnabled = true;
	/**
	 * Last applied radius in pixels; it starts at 0, so a computed radius of 0 never reaches the
	 * blur helper.
	 */
	private int cornerRadius;
	private boolean followSystemRadius = true;
	private boolean followSystemColor = true;
	/**
	 * Last drawable given to setBackground or built by setBackgroundColor; updateBackground
	 * restores it when system colour is not followed.
	 */
	private Drawable backgroundDrawable;
	private WindowInfo colorHelper;
	private boolean blurEnable = false;
	private boolean blurWindow = false;
	private BlurOptions blurParams;
	private boolean blurAutoClip = false;
	private boolean blurNightModeSet = false;
	private boolean blurNightMode = false;
	private boolean blurContentTypeSet = false;
	private int blurContentType = 0;
	/**
	 * For blurType, blurRadius and cornerRadiusOverride, -1 means not set and any other value
	 * overrides the computed one.
	 */
	private int blurType = -1;
	private int blurRadius = -1;
	private int cornerRadiusOverride = -1;

	private boolean applyGlobalTheme = false;
	private boolean dirty = false;
	/**
	 * -1 marks no dynamic colour; since -1 is also opaque white, a dynamic colour of 0xFFFFFFFF
	 * counts as unset.
	 */
	private int dynamicColor = -1;
	private boolean cardStyle = false;

	public VCustomRoundRectLayout(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	public VCustomRoundRectLayout(Context context, AttributeSet attrs, int defStyleAttr){
		this(context, attrs, defStyleAttr, 0);
	}

	public VCustomRoundRectLayout(Context context, AttributeSet attrs,
								  int defStyleAttr, int defStyleRes){
		super(context, attrs, defStyleAttr, defStyleRes);
		this.context = context;
		colorHelper = WindowInfo.from(context);
		applyGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(context);
		// The sheet is never shorter than 150 dp, converted to pixels once here.
		minHeight = VPixelUtils.dp2Px(this.context, 150);
		updateCornerRadius();
		setMinimumHeight(minHeight);
		TorviRiaDebugUtils.setTorviRiaDebugUtils(this, "6.1.0.2");
		TorviRiaDebugUtils.setTorviRiaDebugUtils(this, true, "GridView");
		gridContainer = new GridContainerImpl(this, true, context, attrs,
				defStyleAttr, 0);
		// The grid rule is installed only when this feature flag is on; onConfigurationChanged
		// checks the same flag before forwarding to the container.
		if(VFeatureUtils.isFeatureOffice6_0()){
			initGridRule(new GridRule.Builder().build());
		}
	}
	private GridContainerImpl gridContainer;

	private BlurOptions getBlurParams(){
		BlurOptions params;
		if(blurParams != null){
			// Custom options are returned as they are, so blurAutoClip, blurWindow, blurRadius,
			// blurType and the content type are all ignored while setUseCustomBlurParams holds a
			// non-null value; otherwise new options are built on each call.
			params = blurParams;
		}else{
			params = new BlurOptions();
			BlurRadiusConfig radius;
			if(blurAutoClip){
				radius = new BlurRadiusConfig(cornerRadius);  //圆角背景的圆角
				params.setAutoClip(true);
			}else{
				// Without auto clip only the first two corners get the radius and the other two
				// get 0.
				radius = new BlurRadiusConfig(cornerRadius, cornerRadius, 0.0f, 0.0f); //圆角背景的圆角
				params.setAutoClip(false);
			}
			if(!blurWindow){
				// Later checks overwrite earlier ones. Example: auto clip on, cornerRadius 40,
				// blurWindow false and blurRadius 24 gives 24; with blurRadius -1 it gives 0.
				radius = new BlurRadiusConfig(0.0f);  //圆角背景的圆角
			}
			if(blurRadius != -1){
				radius = new BlurRadiusConfig(blurRadius);  //圆角背景的圆角
			}
			params.setCornerRadius(radius);
			if(blurType != -1){
				params.setBlurType(blurType);
			}
			if(blurContentTypeSet){
				params.setContentType(blurContentType);
			}
			params.setEffectType(0);
		}
		return params;
	}

	private void updateCornerRadius(){
		int radius = 0;
		// An override from setCornerRadius skips every system lookup.
		if(cornerRadiusOverride != -1){
			radius = cornerRadiusOverride;
		}else{
			if(!RomDeviceUtils.isCustomRom()){
				// On ROMs that are not custom, versions from 15.0 take the radius from fillet
				// style 103, and older ones start from the level 1 dimension.
				if(VRomVersionUtils.getMergedRomVersion(context) >= 15.0f){
					radius = VThemeIconUtils.getFilletByStyle(context, 103, followSystemRadius);
				}else{
					radius = getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve1);
					if(followSystemRadius && VRomVersionUtils.getMergedRomVersion(getContext()) >= 14.0f){// 按系统圆角等级取值
						// Example: following on, ROM 14.x and fillet level 2 give the level 2
						// dimension; level 1 or any unlisted level gives level 1; ROM below 14 or
						// following off keeps level 1.
						int filletLevel = VThemeIconUtils.getSystemFilletLevel();
						switch(filletLevel){
							case 0:
								radius = getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve0);
								break;
							case 2:
								radius = getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve2);
								break;
							case 3:
								radius = getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve3);
								break;
							default:
								radius = getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve1);
						}
					}
				}
			}else{
				// Custom ROMs are checked for fillet style, then level 1, and fall back to level
				// 0.
				if(RomDeviceUtils.followsFilletStyle(context)){
					radius = VThemeIconUtils.getFilletByStyle(context, 103, followSystemRadius);
				}else if(RomDeviceUtils.usesLevelOneRadius(context)){
					radius = getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve1);
				}else{
					radius = getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve0);
				}
			}
		}
		// The blur helper is updated only when the radius actually changes, using the same
		// precedence as getBlurParams.
		if(cornerRadius != radius){
			cornerRadius = radius;
			if(blurAutoClip){
				VBlurUtils.setBlurCornerRadius(this, radius);
			}else{
				VBlurUtils.setBlurCornerRadius(VCustomRoundRectLayout.this, radius, radius, 0.0f, 0.0f);
			}
			if(!blurWindow){
				VBlurUtils.setBlurCornerRadius(VCustomRoundRectLayout.this, 0.0f);
			}
			if(blurRadius != -1){
				VBlurUtils.setBlurCornerRadius(VCustomRoundRectLayout.this, blurRadius);
			}
		}
	}

	private void updateElevation(){
		if(showBeforeShadow){
			setElevation(VPixelUtils.dp2Px(context, 12));
		}else{
			try{
				float version = VRomVersionUtils.getCurrentRomVersion();
				if(version >= 14.0f){
					// getMethod throws when View has no such public method, which lands in the
					// catch and falls back to 12 dp; the same fallback covers any failure while
					// invoking.
					Method setLightSourceGeometry = View.class.getMethod("setLightSourceGeometry",float.class, float.class, float.class, float.class);
					Method setLightSourceAlpha = View.class.getMethod("setLightSourceAlpha", float.class, float.class);
					// These values go in as raw pixels, not through dp2Px like the 12 dp
					// fallbacks.
					setElevation(69 * 2);
					setLightSourceGeometry.setAccessible(true);
					setLightSourceGeometry.invoke(this,0f, 600f * 2, 5000 * 2, 2825 * 2);
					setLightSourceAlpha.setAccessible(true);
					setLightSourceAlpha.invoke(this,0, 0.14f * 2);//0.28
					invalidate();
				}else{
					setElevation(VPixelUtils.dp2Px(context, 12));
				}
			}catch(Exception e){
				setElevation(VPixelUtils.dp2Px(context, 12));
			}
		}
	}

	@Override
	public BreakPointChangeListener getBreakPointChangeListener(){
		// Returns itself so grid breakpoint changes reach onBreakPointChange.
		return this;
	}

	@Override
	public GridContainer getGridContainer(){
		return gridContainer;
	}

	/**
	 * 获得圆角
	 */
	public int getSystemRadius(){
		if(cornerRadiusOverride != -1){
			// Writes the override into cornerRadius, so a later updateCornerRadius sees no change
			// and skips its blur radius calls; with no override the last computed radius is
			// returned.
			cornerRadius = cornerRadiusOverride;
		}
		return cornerRadius;
	}

	/**
	 * 刷新背景模糊
	 */
	public void updateBlurEffect(){
		if(!blurWindow){
			// Calls the superclass directly so backgroundDrawable keeps the earlier drawable,
			// which updateBackground restores if blur fails.
			super.setBackground(new ColorDrawable(0));
		}
		if(blurNightModeSet){
			// The two branches differ only in the night mode argument: 1 or 0 from
			// setBlurNightMode, or 0 when it was never called.
			VBlurUtils.setBlurEffect(VCustomRoundRectLayout.this, 4, getBlurParams(),
					blurWindow,
					blurEnable, applyGlobalTheme, false, blurNightMode ? 1 : 0, 1, 12, new BlurOptimizeCallback(){
						@Override
						public void onBlurResult(boolean result){
							// A failed blur without window blur would leave the transparent
							// background set above, so the normal background is put back.
							if(!result && !blurWindow){
								updateBackground();
							}
						}
					});
		}else{
			VBlurUtils.setBlurEffect(VCustomRoundRectLayout.this, 4, getBlurParams(),
					blurWindow, blurEnable,
					applyGlobalTheme, false, 0, 1, 12, new BlurOptimizeCallback(){
						@Override
						public void onBlurResult(boolean result){
							if(!result && !blurWindow){
								updateBackground();
							}
						}
					});
		}
	}

	/**
	 * 获取系统色和输入色
	 */
	public void updateBackground(){
		if(followSystemColor){
			// Passes this, which implements ISystemColorRom14, as the target of the system colour
			// lookup.
			VThemeIconUtils.setSystemColorOS4(getContext(), followSystemColor, this);
		}else{
			// Restores whatever setBackground or setBackgroundColor last recorded; a null drawable
			// clears the background.
			setBackground(backgroundDrawable);
		}
	}

	/**
	 * GridRule变化监听类
	 */
	public interface GridRuleListener{
		void onGridChanged(GridOp op);
	}

	private GridRuleListener gridRuleListener;

	@Override
	public void onBreakPointChange(GridOp op){
		VLogUtils.i("VCustomRoundRectLayout", "onBreakPointChange v GridOp" + op.getBreakPoint().getName());
		// Breakpoint changes are dropped when no listener is set.
		if(gridRuleListener != null){
			gridRuleListener.onGridChanged(op);
		}
	}

	/**
	 * 设备配置文件变化回调
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		if(VFeatureUtils.isFeatureOffice6_0()){
			gridContainer.onConfigurationChanged(newConfig);
		}
		colorHelper = WindowInfo.from(getContext());
		// Recomputing here picks up system radius changes that arrive through configuration, and
		// applies any override set since the last update.
		updateCornerRadius();

	}

	private int width = 0, height = 0;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b){
		super.onLayout(changed, l, t, r, b);
		// Elevation is recomputed only when the size changes, so the reflection in updateElevation
		// does not run on every layout; setShadowEffect and setShowBeforeShadow therefore apply at
		// the next size change.
		if(height != b - t || width != r - l){
			height = b - t;
			width = r - l;
			if(shadowEnabled){
				updateElevation();
			}else{
				setElevation(0f);
			}
		}
	}

	public void markDirty(){
		dirty = true;
	}

	/**
	 * 设置是否裁切blur背景
	 */
	public void updateBlurClip(boolean autoClipToOutline){
		// Does nothing while blur is off or the value is unchanged, unlike
		// setBlurAutoClipToOutline, which stores the value every time.
		if(blurEnable){
			if(blurAutoClip != autoClipToOutline){
				blurAutoClip = autoClipToOutline;
				if(autoClipToOutline){
					VBlurUtils.setMaterialClip(VCustomRoundRectLayout.this, true);
					VBlurUtils.setBlurCornerRadius(VCustomRoundRectLayout.this, cornerRadius);
				}else{
					VBlurUtils.setMaterialClip(VCustomRoundRectLayout.this, false);
					VBlurUtils.setBlurCornerRadius(VCustomRoundRectLayout.this, cornerRadius, cornerRadius, 0.0f, 0.0f);
				}
				if(!blurWindow){
					VBlurUtils.setBlurCornerRadius(VCustomRoundRectLayout.this, 0.0f);
				}
				if(blurRadius != -1){
					VBlurUtils.setBlurCornerRadius(VCustomRoundRectLayout.this, blurRadius);
				}
			}
		}
	}

	/**
	 * 更新背景
	 */
	@Override
	public void setBackground(Drawable background){
		super.setBackground(background);
		backgroundDrawable = background;
	}

	/**
	 * 设置是否按照卡片样式设置背景色
	 *
	 * @param cardStyle 是否按照卡片样式设置背景色
	 */
	public void setBackgroundCardStyle(boolean cardStyle){
		// Only stored; it picks the colour resource in setViewDefaultColor.
		this.cardStyle = cardStyle;
	}

	@Override
	public void setBackgroundColor(int color){
		// While a dynamic colour is active and system colour is followed, the argument is ignored.
		// Example: after setMyDynamicColor, setBackgroundColor with red still paints dynamicColor.
		if(dynamicColor != -1 && followSystemColor){
			super.setBackgroundColor(dynamicColor);
			backgroundDrawable = new ColorDrawable(dynamicColor);
		}else{
			super.setBackgroundColor(color);
			backgroundDrawable = new ColorDrawable(color);
		}

	}

	public void setBlurAutoClipToOutline(boolean autoClipToOutline){
		// Only stored and read by the next getBlurParams; updateBlurClip also pushes the change to
		// the blur helper.
		blurAutoClip = autoClipToOutline;
	}

	/**
	 * 设置blur内容类型
	 *
	 * @param type 内容类型
	 */
	public void setBlurContentType(int type){
		blurContentTypeSet = true;
		blurContentType = type;
	}

	/**
	 * 设置blur开关
	 *
	 * @param enable 开关状态
	 */
	public void setBlurEnable(boolean enable){
		blurEnable = enable;
		// Applies at once, so blur window, type, radius, content type, night mode and custom
		// options need to be set before blur is enabled.
		updateBlurEffect();
	}

	/**
	 * 设置是否夜间模式
	 */
	public void setBlurNightMode(boolean nightMode){
		// Marks the flag as given so updateBlurEffect passes 1 or 0 instead of its default 0.
		blurNightModeSet = true;
		blurNightMode = nightMode;
	}

	/**
	 * 设置blur圆角
	 *
	 * @param radius 圆角
	 */
	public void setBlurRadius(int radius){
		// -1 restores the computed radius; read by getBlurParams and by the radius pushes in
		// updateCornerRadius and updateBlurClip.
		blurRadius = radius;
	}

	public void setBlurType(int satType){
		blurType = satType;
	}

	public void setBlurWindow(boolean blurWindow){
		// False makes the blur corner radius 0 and has updateBlurEffect first clear the background
		// to transparent.
		this.blurWindow = blurWindow;
	}

	/**
	 * 设置自定义圆角
	 *
	 * @param cornerRadius 自定义圆角参数
	 */
	public void setCornerRadius(int cornerRadius){
		// Only stored; applied at the next updateCornerRadius or read back by getSystemRadius, and
		// -1 removes the override.
		cornerRadiusOverride = cornerRadius;
	}

	/**
	 * 设置是否跟随系统色
	 *
	 * @param followSystemColor 是否跟随系统色
	 */
	public void setFollowSystemColor(boolean followSystemColor){
		// Only stored; read by updateBackground, setBackgroundColor and setMyDynamicColor.
		this.followSystemColor = followSystemColor;
	}

	/**
	 * 设置是否跟随系统圆角，同时更新圆角
	 *
	 * @param followSystemRadius 是否跟随系统圆角
	 */
	public void setFollowSystemRadius(boolean followSystemRadius){
		this.followSystemRadius = followSystemRadius;
		updateCornerRadius();
	}

	/**
	 * 设置豆腐块的布局规则监听器
	 *
	 * @param listener 豆腐块的布局发生变化
	 * @see GridRuleListener
	 */
	public void setGridRuleListener(GridRuleListener listener){
		this.gridRuleListener = listener;
	}

	/**
	 * 设置动态颜色，并更新背景
	 */
	@Override
	public void setMyDynamicColor(){
		if(followSystemColor){
			// Neutral palette at index 99; setBackgroundColor then takes its dynamic branch
			// because dynamicColor is now set, unless the colour equals -1.
			dynamicColor = VThemeIconUtils.getMyDynamicColorByType(getContext(), VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_99);
			setBackgroundColor(dynamicColor);
		}
	}

	/**
	 * 视图在夜间模式切换时调用，仅改为默认背景
	 */
	@Override
	public void setMyDynamicColorNightMode(){
		setViewDefaultColor();
	}

	/**
	 * 控制是否有阴影
	 */
	public void setShadowEffect(boolean shadowEffect){
		this.shadowEnabled = shadowEffect;
	}

	/**
	 * 设置是否显示前置阴影
	 */
	public void setShowBeforeShadow(boolean enabled){
		showBeforeShadow = enabled;
	}

	/**
	 * 系统色回调，使用默认颜色
	 */
	@Override
	public void setSystemColorByDayModeRom14(int[] systemColor){
		setViewDefaultColor();
	}

	/**
	 * 系统色回调，使用默认颜色
	 */
	@Override
	public void setSystemColorNightModeRom14(int[] systemColor){
		setViewDefaultColor();
	}

	/**
	 * 系统色回调，使用默认颜色
	 */
	@Override
	public void setSystemColorRom13AndLess(float romVersion){
		setViewDefaultColor();
	}

	/**
	 * 设置自定义模糊参数
	 */
	public void setUseCustomBlurParams(BlurOptions params){
		// Passing null goes back to options built from the separate setters.
		this.blurParams = params;
	}

	/**
	 * 设置默认颜色,更新背景
	 */
	@Override
	public void setViewDefaultColor(){
		// Cleared first, or setBackgroundColor below would repaint the previous dynamic colour
		// instead of the resource colour.
		dynamicColor = -1;
		if(cardStyle){
			setBackgroundColor(getContext().getResources().getColor(R.color.torviria_sheet_layout_card_color_rom14_0));
		}else{
			setBackgroundColor(getContext().getResources().getColor(R.color.torviria_sheet_layout_color_rom14_0));
		}
	}

}
