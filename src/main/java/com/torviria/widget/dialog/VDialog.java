/*
 * Shows an alert-style dialog whose views are built and held by a DialogController, while touch,
 * cancel and window behavior is handed to a DialogWindowHelper. The constructor resolves a theme,
 * creates both helpers and logs the environment. onCreate then lets the controller apply the
 * dialog mode and build its views, and onStart applies blur and sizes the window. show and dismiss
 * wrap the base Dialog calls in a short refresh-rate request on wide or Vos layouts running API 35
 * or later. The nested Builder collects settings in AlertParams and copies them into the
 * controller and the dialog in initDialog.
 */
package com.torviria.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.torviria.core.utils.RefreshRateRequester;
import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.resmap.ResMapManager;
import com.torviria.widget.button.VButton;

public class VDialog extends Dialog implements DialogInterface, ComponentCallbacks {
    /**
     * Bound to the Looper of the thread that builds the dialog, so construction must happen on a
     * looper thread; it is used only to post the delayed refresh-rate releases.
     */
    private final Handler handler;
    /**
     * Package-visible so Builder.initDialog can apply AlertParams straight into it; the view
     * getters below all read from it.
     */
    final DialogController controller;
    private boolean handleTouchEnabled = true;
    /**
     * Assigned in the constructor and never cleared, so it is non-null once construction finishes;
     * the null checks elsewhere only matter before that point.
     */
    private DialogWindowHelper windowHelper = null;
    /**
     * Mirrors the flag given to setCancelable, because the base Dialog keeps its own copy private;
     * onTouchEvent reads it before any outside-tap cancel.
     */
    protected boolean cancelable = true; // 对话框是否可以取消
    /**
     * When false, dismiss() only logs and leaves the window open; dismissDialog() then closes it.
     */
    private boolean animateDismiss = true;
    private OnWindowFocusChangedListener focusListener;
    private OnBackPressedListener backPressListener = null;
    private boolean canceledOnTouchOutside = true; // 设置是否可以通过触摸外部区域取消对话框
    private boolean blurEnabled = true;
    private boolean fullScreen = true;
    /**
     * Handed to the controller in onCreate; values above 2000 make updateWindowLayout leave the
     * window size alone.
     */
    private int dialogMode = 0;
    /**
     * Used by show to send the shown notification when DialogEnvUtils allows it.
     */
    private final DialogCallbacks dialogCallbacks = new DialogCallbacks(this);
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            controller.refreshLayout();
        }
    };

    protected VDialog(Context context) {
        // Picks one of four alert styles from the environment, and the main constructor then
        // passes that id through resolveThemeId.
        this(context, resolveDefaultStyle(context));
    }

    protected VDialog(Context context, int themeResId) {
        // The base context is replaced by ResMapManager's device-type context, and a themeResId of
        // 0 falls back to the theme's alertDialogTheme attribute.
        super(ResMapManager.byDeviceType(context).fitConfig(true),
                resolveThemeId(context, themeResId));
        handler = new Handler();
        VLogUtils.i("VDialog", "version info = vdialog_6.1.0.9");
        VLogUtils.i("VDialog", "romVersion info = " + VRomVersionUtils.getMergedRomVersion(context));
        VLogUtils.i("VDialog", "context = " + context.toString());
        VLogUtils.i("VDialog", "context = " + context.getResources().getConfiguration().toString());
        DialogEnvUtils.init();
        // getContext() is the themed context the base Dialog built, not the raw argument, so the
        // controller and helper inflate with the dialog theme.
        controller = new DialogController(getContext(), this, getWindow());
        if (windowHelper == null) {
            windowHelper = new DialogWindowHelper(this, getWindow(), getContext());
        }
        windowHelper.init();
    }

    /**
     * 是否启用背景模糊
     */
    private void applyBlur() {
        // Skipped when the controller has no round-rect layout; onStart calls this, and the
        // framework runs onStart after onCreate.
        if (controller.getRoundRectLayout() != null) {
            controller.getRoundRectLayout().setBlurEnable(blurEnabled);
        }
    }

    /**
     * Returns true only when the window helper consumed the event. The helper sees events only on
     * API 31 and above (SDK_INT > R), where it first records the event with trackTouch and then
     * decides with handleTouch. Older releases always get false, so onTouchEvent falls through to
     * its outside-cancel check.
     */
    private boolean dispatchWindowTouch(MotionEvent ev) {
        // 消费触摸事件
        if (handleTouchEnabled && Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            if (windowHelper == null) {
                windowHelper = new DialogWindowHelper(this, this.getWindow(), getContext());
            }
            windowHelper.trackTouch(ev);
            return windowHelper.handleTouch(ev);
        }
        return false;
    }

    public static int resolveDefaultStyle(Context context) {
        // Checked in order and the first match wins: Vigour beats Vos, Vos beats Fos15, and the
        // plain Fos alert is the fallback.
        if (DialogEnvUtils.isVigourStyle()) {
            return R.style.Vigour_VDialog_Alert;
        } else if (DialogEnvUtils.isVosStyle(context)) {
            return R.style.Vigour_VDialog_Vos_Alert;
        } else if (DialogEnvUtils.isFos15Style(context)) {
            return R.style.Vigour_VDialog_Fos_Alert_Fos15;
        } else {
            return R.style.Vigour_VDialog_Fos_Alert;
        }
    }

    private void updateWindowLayout(boolean isFullSplit) {
        if (dialogMode > 2000) {
            return;
        }
        Point point = new Point();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // PC mode means a pad with the wide layout, and fold mode means a non-pad with the wide
        // layout or Vos style; on any other device the theme's window size stays as it is.
        boolean isInPCMode = VDeviceUtils.isPad() && DialogEnvUtils.isPadWideLayout(getContext());
        boolean isFoldMode = !(VDeviceUtils.isPad()) && (DialogEnvUtils.isWideLayoutSupported(getContext()) || DialogEnvUtils.isVosStyle(getContext()));
        if (windowManager != null && (isInPCMode || isFoldMode)) {
            // getRealSize reports the full display, including system decorations, so the width
            // test uses the whole screen width.
            windowManager.getDefaultDisplay().getRealSize(point);
            // Full width needs fullScreen, a full split and a display wider than the dimension. If
            // that dimension is 1500 px, a 1600 px display gets MATCH_PARENT width while a 1200 px
            // one gets WRAP_CONTENT.
            if (fullScreen&& isFullSplit&&point.x > VResUtils.getDimensionPixelSize(getContext(), R.dimen.torviria_dialog_500dp)) {
                getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    private void setupSplitCallback() {
        // Registered from onCreate after setupView, so every later split change re-sizes the
        // window through updateWindowLayout.
        controller.getRoundRectLayout().setSplitChangedCallback(new VCustomRoundRectLayout.SplitChangedCallback() {
            @Override
            void onSplitChanged(boolean isFullSplit) {
                updateWindowLayout(isFullSplit);
            }
        });
    }

    static int resolveThemeId(Context context, int themeResId) {
        // An Android resource id carries its package in the top byte, so a real id such as
        // 0x7F0F0001 (top byte 0x7F) is returned unchanged, while 0 falls through to the theme
        // lookup.
        if ((((themeResId >>> 24) & 0xFF) >= 0x1)) {
            return themeResId;
        }
        TypedValue outValue = new TypedValue();
        // 决定用那个主题
        context.getTheme().resolveAttribute(R.attr.alertDialogTheme, outValue, true);
        // Stays 0 when the attribute is missing from the theme, because a fresh TypedValue starts
        // with resourceId 0.
        return outValue.resourceId;
    }

    public void setWindowFocusListener(OnWindowFocusChangedListener windowFocusListener) {
        this.focusListener = windowFocusListener;
    }

    public void setButtonsEnabled(boolean enable) {
        this.controller.setButtonsEnabled(enable);
    }

    public void setCustomView(View view) {
        this.controller.setView(view);
    }

    @Override
    public void dismiss() {
        Context base = getContext();
        // Unwraps ContextWrapper layers until an Activity is found; a context that has no Activity
        // underneath ends the loop on a plain Context.
        while (!(base instanceof Activity) && base instanceof ContextWrapper) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        if (base instanceof Activity) {
            final Activity activity = (Activity) base;
            // Returns without touching the window while the owning activity is finishing or
            // destroyed, so no window call reaches a dying activity.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        if (animateDismiss) {
            // The exit refresh-rate request is made only while the dialog is showing, on the wide
            // or Vos layout, on API 35 and later.
            if (isShowing() && (DialogEnvUtils.isWideLayoutSupported(getContext()) || DialogEnvUtils.isVosStyle(getContext()))&&Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                // Any Throwable from the requester is swallowed, so super.dismiss() below still
                // runs.
                try {
                    final long requestId = RefreshRateRequester.acquire(
                            "Animation",
                            "VDialogExit for SystemAnimation",
                            -1, 0, 500, 0, 0, 0, 0,
                            600, Process.myPid(), 0, 0, 0);
                    VLogUtils.i("VDialog","RefreshRateRequester result =" + requestId);
                    //释放
                    if (requestId != -1) {
                        // The release runs 650 ms later through the handler, whether or not the
                        // dialog is still around.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RefreshRateRequester.release(requestId);
                            }
                        }, 650);
                    }
                } catch (Throwable t) {
                }
            }
            super.dismiss();
        }
        VLogUtils.i("VDialog", "dismiss dialog = " + hashCode());
    }

    public void dismissDialog() {
        // Closes through the base Dialog directly, skipping the activity check, the refresh-rate
        // request and the animateDismiss flag.
        super.dismiss();
    }

    public View getPanelView() {
        // The panel is the round-rect layout, and onTouchEvent uses its bounds to decide whether a
        // touch is outside the dialog.
        return this.controller.getRoundRectLayout();
    }

    public VButton getButton(int whichButton) {
        return this.controller.getButton(whichButton);
    }

    public TextView getTitleView() {
        return this.controller.getTitleView();
    }

    public ImageView getIconView() {
        return this.controller.getIconView();
    }

    public TextView getMessageView() {
        return this.controller.getMessageView();
    }
    public View getBottomView() {
        return this.controller.getBottomView();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (windowHelper != null) {
            windowHelper.onAttachedToWindow();
        }
    }

    @Override
    public void onBackPressed() {
        // A listener that returns true consumes the back press. A false return, or no listener,
        // falls through to the base handling, which cancels only when the dialog is cancelable.
        if (backPressListener != null && backPressListener.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode must reach the controller before setupView builds the views, so a setDialogMode
        // call made before the first show takes effect here.
        controller.applyDialogMode(dialogMode);
        controller.setupView();
        // The round-rect layout and the root layout both receive the same fullScreen value.
        controller.getRoundRectLayout().setFullScreenStyle(fullScreen);
        controller.getRootLayout().setFullScreenStyle(fullScreen);
        setupSplitCallback();
        // The IME menu animation needs every one of these: the controller asks for it, it is
        // neither disabled nor excluded, the device is not a pad, and the style is either Vigour
        // on ROM 13.0 or later or Vos.
        if (controller.needsImeAnimation() && !DialogEnvUtils.isImeAnimationDisabled(getContext())
                && !VDeviceUtils.isPad() && !DialogEnvUtils.isImeAnimationExcluded(getContext())
                && ((DialogEnvUtils.isVigourStyle() && VRomVersionUtils.getMergedRomVersion(getContext()) >= 13.0f)
                        || DialogEnvUtils.isVosStyle(getContext()))) {
            getWindow().setWindowAnimations(R.style.VAnimation_Dialog_Menu_Ime);
        } else if (controller.isLoadingStyle()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // A loading dialog gets the center animation only when the window gravity is exactly
            // CENTER; any other gravity keeps the theme's animation.
            if (lp != null && lp.gravity == Gravity.CENTER) {
                getWindow().setWindowAnimations(R.style.VAnimation_Dialog_Center_Loading);
            }
        }
        if (controller.getContainerView() != null) {
            // Touches on the container go to the window helper first; a false return lets the view
            // handle them normally.
            controller.getContainerView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return dispatchWindowTouch(event);
                }
            });
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (windowHelper != null) {
            windowHelper.onDetachedFromWindow();
        }
    }

    @Override
    public void onLowMemory() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        applyBlur();
        // The window size starts from the current split mode, and later changes arrive through the
        // split callback.
        updateWindowLayout(DialogEnvUtils.isSplitMode(getContext()));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With the bottom guard on or in Vos style, an ACTION_DOWN outside the bottom view returns
        // false at once, before the window helper or the cancel logic sees it.
        if (DialogEnvUtils.isBottomTouchGuarded(getContext()) || DialogEnvUtils.isVosStyle(getContext())) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && getBottomView() != null) {
                if (windowHelper.isOutOfBounds(getContext(), event, getBottomView())) {
                    return false;
                }
            }
        }
        // The window helper gets first claim on the event, but only on API 31 and above.
        if (dispatchWindowTouch(event)) {
            return true;
        }
        // An outside tap cancels only when cancelable, showing and canceledOnTouchOutside all
        // hold. Only ACTION_UP triggers cancel(), so a DOWN and MOVE outside return false and the
        // lift then cancels.
        if (cancelable && isShowing() && canceledOnTouchOutside && windowHelper.isOutOfBounds(getContext(), event, getPanelView())) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                cancel();
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The listener is called after the base handling and gets the same hasFocus value.
        if (this.focusListener != null) {
            this.focusListener.onWindowFocusChanged(hasFocus);
        }
    }

    public VCustomScrollView getListView() {
        return this.controller.getListView();
    }

    public void onLayoutChanged(boolean isFullmode, boolean isDazhe) {

    }

    @Override
    public void setCancelable(boolean flag) {
        // The flag is kept in three places, this field, the base Dialog and the window helper, and
        // all three are updated together.
        this.cancelable = flag;
        super.setCancelable(flag);
        if (windowHelper != null) {
            windowHelper.setCancelable(flag);
        }
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
        super.setCanceledOnTouchOutside(cancel);
        if (windowHelper != null) {
            // Turning outside-cancel on forces cancelable to true, but not the reverse. A later
            // setCancelable(false) still stops outside taps, because onTouchEvent checks
            // cancelable first.
            if (cancel && !cancelable) {
                setCancelable(true);
            }
            windowHelper.setCanceledOnTouchOutside(cancel);
        }
    }

    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        // The listener passes through the DialogCallbacks wrapper before the base Dialog stores
        // it; the dismiss and show setters below do the same.
        super.setOnCancelListener(DialogCallbacks.wrapCancelListener(listener));
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        super.setOnDismissListener(DialogCallbacks.wrapDismissListener(listener));
    }

    @Override
    public void setOnShowListener(OnShowListener listener) {
        super.setOnShowListener(DialogCallbacks.wrapShowListener(listener));
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The title goes both to the window title and to the controller's title view.
        this.controller.setTitle(title);
    }

    @Override
    public void show() {
        if (windowHelper != null) {
            // The helper is told before the refresh-rate request and before the window is shown.
            windowHelper.onShow();
        }

        if ((DialogEnvUtils.isWideLayoutSupported(getContext()) || DialogEnvUtils.isVosStyle(getContext()))&&Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            try {
                final long requestId = RefreshRateRequester.acquire(
                        "Animation",
                        "VDialogEnter for SystemAnimation",
                        -1, 0, 500, 0, 0, 0, 0,
                        600, Process.myPid(), 0, 0, 0);
                VLogUtils.i("VDialog","RefreshRateRequester result =" + requestId);
                //释放
                if (requestId != -1) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RefreshRateRequester.release(requestId);
                        }
                    }, 650);
                }
            } catch (Throwable t) {
            }
        }

        // The layout is refreshed before super.show, so the first frame uses the current content.
        this.controller.refreshLayout();
        super.show();
        // The shown notification is sent only after super.show and only when DialogEnvUtils allows
        // it.
        if (DialogEnvUtils.shouldNotifyShown()) {
            dialogCallbacks.notifyShown();
        }
        VLogUtils.i("VDialog", "show dialog = " + hashCode() + ", windowAttributes = " + getWindow().getAttributes().toString());

    }

    public void setButton(int whichButton, CharSequence text, OnClickListener listener) {
        // Sets only the text and the listener; the two remaining controller arguments are passed
        // as null.
        controller.setButton(whichButton, text, listener, null, null);
    }

    public void setTouchEnabled(boolean touchEnabled) {
        // Forwards to the window helper only; handleTouchEnabled, which dispatchWindowTouch
        // checks, is left unchanged.
        if (windowHelper != null) {
            windowHelper.setTouchEnabled(touchEnabled);
        }
    }

    public interface OnWindowFocusChangedListener {
        /**
         * 在窗口焦点发生变化时调用。
         *
         * @param hasFocus 如果窗口现在有焦点，则返回true;如果包含窗口失去焦点，则返回false。
         */
        void onWindowFocusChanged(boolean hasFocus);
    }

    public interface OnBackPressedListener {

        /**
         * 收到返回事件时调用。
         *
         * @return 已处理返回 true，否则交由默认逻辑处理
         */
        boolean onBackPressed();
    }

    public static class Builder {
        /**
         * Holds the theme id as passed in. With the one-argument constructor it is already
         * resolved; otherwise create lets the VDialog constructor resolve it again against the
         * themed context.
         */
        private final int mTheme;
        private final DialogController.AlertParams params;

        public Builder(Context context) {
            this(context, VDialog.resolveThemeId(context, 0));
        }

        public Builder(Context context, int themeResId) {
            // The params get a themed wrapper, so getText, getTextArray and setIconAttribute below
            // resolve against the dialog theme.
            params = new DialogController.AlertParams(new ContextThemeWrapper(
                    context, VDialog.resolveThemeId(context, themeResId)));
            mTheme = themeResId;
        }

        public Builder setAdapter(final ListAdapter adapter,
                                  final OnClickListener listener) {
            params.adapter = adapter;
            // itemsListener is shared by the adapter, cursor, items and single-choice setters, so
            // the last call wins.
            params.itemsListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        public Builder setCursor(final Cursor cursor, final OnClickListener listener,
                                 String labelColumn) {
            params.cursor = cursor;
            params.labelColumn = labelColumn;
            params.itemsListener = listener;
            return this;
        }

        public Builder setCustomTitle(View customTitleView) {
            params.customTitleView = customTitleView;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            params.icon = icon;
            return this;
        }

        public Builder setIcon(int iconId) {
            params.iconId = iconId;
            return this;
        }

        public Builder setIconAttribute(int attrId) {
            TypedValue out = new TypedValue();
            // The attribute is resolved in the builder's themed context; a missing attribute
            // leaves iconId at 0.
            params.context.getTheme().resolveAttribute(attrId, out, true);
            params.iconId = out.resourceId;
            return this;
        }

        @Deprecated
        public Builder setInverseBackgroundForced(boolean useInverseBackground) {
            params.inverseBackgroundForced = useInverseBackground;
            return this;
        }

        public Builder setNeedSpecialMeasureListView(boolean needSpecialMeasure) {
            params.needSpecialMeasureListView = needSpecialMeasure;
            return this;
        }

        public Builder setItems(CharSequence[] items, final OnClickListener listener) {
            params.items = items;
            params.itemsListener = listener;
            return this;
        }

        public Builder setItems(int itemsId, final OnClickListener listener) {
            params.items = params.context.getResources().getTextArray(itemsId);
            params.itemsListener = listener;
            return this;
        }

        public Builder setMessage(int messageId) {
            params.message = params.context.getText(messageId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            params.message = message;
            return this;
        }

        public Builder setSubTitle(CharSequence message) {
            params.subTitle = message;
            return this;
        }

        public Builder setSubTitle(int messageId) {
            params.subTitle = params.context.getText(messageId);
            return this;
        }

        public Builder setMultiChoiceItems(int itemsId, boolean[] checkedItems,
                                           final OnMultiChoiceClickListener listener) {
            params.items = params.context.getResources().getTextArray(itemsId);
            params.multiChoiceListener = listener;
            params.checkedItems = checkedItems;
            // Sets isMultiChoice without clearing isSingleChoice, and the single-choice setters
            // likewise leave this flag alone.
            params.isMultiChoice = true;
            return this;
        }

        public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                                           final OnMultiChoiceClickListener listener) {
            params.items = items;
            params.multiChoiceListener = listener;
            params.checkedItems = checkedItems;
            params.isMultiChoice = true;
            return this;
        }

        public Builder setMultiChoiceItems(Cursor cursor, String isCheckedColumn, String labelColumn,
                                           final OnMultiChoiceClickListener listener) {
            params.cursor = cursor;
            params.multiChoiceListener = listener;
            params.isCheckedColumn = isCheckedColumn;
            params.labelColumn = labelColumn;
            params.isMultiChoice = true;

            return this;
        }

        public Builder setNegativeButton(int textId, final OnClickListener listener) {
            params.negativeText = params.context.getText(textId);
            params.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, final OnClickListener listener) {
            params.negativeText = text;
            params.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButtonIcon(Drawable icon) {
            params.negativeIcon = icon;
            return this;
        }

        public Builder setNeutralButton(int textId, final OnClickListener listener) {
            params.neutralText = params.context.getText(textId);
            params.neutralListener = listener;
            return this;
        }

        public Builder setNeutralButton(CharSequence text, final OnClickListener listener) {
            params.neutralText = text;
            params.neutralListener = listener;
            return this;
        }

        public Builder setNeutralButtonIcon(Drawable icon) {
            params.neutralIcon = icon;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener onCancelListener) {
            params.cancelListener = onCancelListener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener onDismissListener) {
            params.dismissListener = onDismissListener;
            return this;
        }

        public Builder setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
            params.itemSelectedListener = listener;
            return this;
        }

        public Builder setOnKeyListener(OnKeyListener onKeyListener) {
            params.keyListener = onKeyListener;
            return this;
        }

        public Builder setPositiveButton(int textId, final OnClickListener listener) {
            params.positiveText = params.context.getText(textId);
            params.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, final OnClickListener listener) {
            params.positiveText = text;
            params.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButtonIcon(Drawable icon) {
            params.positiveIcon = icon;
            return this;
        }

        public Builder setRecycleOnMeasureEnabled(boolean enabled) {
            params.recycleOnMeasure = enabled;
            return this;
        }

        public Builder setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn,
                                            final OnClickListener listener) {
            params.cursor = cursor;
            params.itemsListener = listener;
            params.checkedItem = checkedItem;
            params.labelColumn = labelColumn;
            params.isSingleChoice = true;
            return this;
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
                                            final OnClickListener listener) {
            params.items = items;
            params.itemsListener = listener;
            params.checkedItem = checkedItem;
            params.isSingleChoice = true;
            return this;
        }

        public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem,
                                            final OnClickListener listener) {
            params.adapter = adapter;
            params.itemsListener = listener;
            params.checkedItem = checkedItem;
            params.isSingleChoice = true;
            return this;
        }

        public Builder setSingleChoiceItems(int itemsId, int checkedItem,
                                            final OnClickListener listener) {
            params.items = params.context.getResources().getTextArray(itemsId);
            params.itemsListener = listener;
            params.checkedItem = checkedItem;
            params.isSingleChoice = true;
            return this;
        }

        public Builder setSingleChoiceAdapter(ListAdapter adapter, final OnClickListener listener) {
            params.isSingleChoice = true;
            params.adapter = adapter;
            params.itemsListener = listener;
            return this;
        }

        public Builder setTitle(int titleId) {
            params.title = params.context.getText(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }

        public Builder setView(int layoutResId) {
            // The layout id and the view instance exclude each other: each setView clears the
            // other source, so the last call decides.
            params.customView = null;
            params.customViewLayoutRes = layoutResId;
            params.viewSpacingSpecified = false;
            return this;
        }

        public Builder setView(View view) {
            params.customView = view;
            params.customViewLayoutRes = 0;
            params.viewSpacingSpecified = false;
            return this;
        }

        @Deprecated
        public Builder setView(View view, int viewSpacingLeft, int viewSpacingTop,
                               int viewSpacingRight, int viewSpacingBottom) {
            params.customView = view;
            params.customViewLayoutRes = 0;
            // Only this overload sets spacing; the two setView calls above reset
            // viewSpacingSpecified to false.
            params.viewSpacingSpecified = true;
            params.viewSpacingLeft = viewSpacingLeft;
            params.viewSpacingTop = viewSpacingTop;
            params.viewSpacingRight = viewSpacingRight;
            params.viewSpacingBottom = viewSpacingBottom;
            return this;
        }

        public VDialog create() {
            // The dialog is built on the params' themed context, so the base Dialog wraps an
            // already themed context.
            final VDialog dialog = new VDialog(params.context, mTheme);
            initDialog(dialog);
            return dialog;
        }

        public Context getContext() {
            return params.context;
        }

        public VDialog show() {
            // Creates and shows the dialog in a single step; calling this twice makes two separate
            // dialogs.
            final VDialog dialog = create();
            dialog.show();
            return dialog;
        }

        protected void initDialog(VDialog dialog) {
            // The params go into the controller first, and only then are the flags and listeners
            // set on the dialog.
            params.apply(dialog.controller);
            dialog.setCancelable(params.cancelable);
            if (params.cancelable) {
                // Outside-tap cancel is switched on only for cancelable dialogs; a non-cancelable
                // build leaves the default setting untouched.
                dialog.setCanceledOnTouchOutside(true);
            }
            // Both listeners are set even when null, so the wrappers are always installed.
            dialog.setOnCancelListener(params.cancelListener);
            dialog.setOnDismissListener(params.dismissListener);
            // The key listener is set only when one was given, which leaves the base Dialog's
            // default in place otherwise.
            if (params.keyListener != null) {
                dialog.setOnKeyListener(params.keyListener);
            }
        }
    }

    public void setDismissAnimation(boolean dismissAnimation) {
        // Takes effect on the next dismiss() call; false makes that call only log.
        this.animateDismiss = dismissAnimation;
    }

    public void setDialogMode(int mode) {
        this.dialogMode = mode;
        // Stored for onCreate and updateWindowLayout, and also passed to the controller straight
        // away.
        this.controller.setDialogMode(mode);
    }

    public void setMessage2(CharSequence message) {
        // Replaces the controller's message text directly, bypassing Builder params.
        this.controller.setMessage(message);
    }

    public void setBackPressListener(OnBackPressedListener onBackPressedListener) {
        this.backPressListener = onBackPressedListener;
    }
}
