/*
 * Runs a reusable upgrade dialog that lives inside the VivoUpgradeActivityDialog activity.
 * initDialog builds the subclass's content view, wraps it in a CompatDialog, shows it and then
 * looks up every child view. updateDialog takes the pending UpgradeDialogInfo from ModuleBridge,
 * hides all views, then shows and fills only those whose integer keys appear in the info, and
 * binds the info's click and checked listeners. commitDialogInfo writes the live progress and
 * checkbox state back to the bridge. Back, dismiss, home and destroy events become clicks on the
 * positive or cancel button, and finishOnDismiss tells the dismiss listener whether to end the
 * activity.
 */
package com.vivo.upgradelibrary.sdk.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vivo.upgradelibrary.R;
import com.vivo.upgradelibrary.UpgradeModleBuilder;
import com.vivo.upgradelibrary.common.bean.UpgradeDialogInfo;
import com.vivo.upgradelibrary.common.log.Logger;
import com.vivo.upgradelibrary.common.modulebridge.ModuleBridge;
import com.vivo.upgradelibrary.common.modulebridge.bridge.INotification;
import com.vivo.upgradelibrary.common.upgrademode.download.DownloadManager;
import com.vivo.upgradelibrary.common.utils.VivoRomUtils;
import com.vivo.upgradelibrary.common.utils.PropertyUtils2;
import com.vivo.upgradelibrary.sdk.app.activity.ActivityStack;
import com.vivo.upgradelibrary.sdk.dialog.DialogController;
import com.vivo.upgradelibrary.upmode.appdialog.DialogListener;
import com.vivo.upgradelibrary.upmode.appdialog.VivoUpgradeActivityDialog;
import com.vivo.upgradelibrary.vivostyledialog.widget.CompatDialog;

import java.util.Map;

/**
 * 仿ROM弹窗UI对应控制器基类
 */
public abstract class SdkDialogBase implements

        DialogController {

    /**
     * Instance tag for logging; the static helpers below log with the same text written as a
     * literal.
     */
    private final String TAG = "SdkDialog";

    /** 弹窗视图句柄(即视图持有者) */
    protected CompatDialog dialog;

    /** 弹窗视图 */
    protected View contentView;

    private TextView titleView;

    private TextView versionView;

    private TextView descTitleView;

    private TextView descMessageView;

    private ProgressBar progressBar;

    private TextView progressText;

    private ViewGroup downloadProgressLayout;

    private TextView installMessageView;

    private TextView errorMsgView;

    private CheckBox noMoreWarningBox;

    /**
     * Refreshed from the dialog info on each updateDialog; while false, BackKeyListener consumes
     * the back key and the dialog stays open.
     */
    private boolean backKeyUsed = false;

    /**
     * Keys 11, 12 and 13 in the info maps address positiveBtn, singleBtn and cancelBtn, in that
     * order; each is shown together with its matching layout below.
     */
    protected TextView positiveBtn, singleBtn, cancelBtn;

    protected ViewGroup okBtnLayout, cancelBtnLayout, singleBtnLayout;

    /**
     * Stored by updateDialog, which may set it to null. commitDialogInfo reads it without a null
     * check, so it expects an earlier updateDialog to have stored a non-null info.
     */
    private UpgradeDialogInfo dialogInfo; // 弹窗信息

    protected static boolean sShowing = false;

    /**
     * Taken from UpgradeModleBuilder in bindViews, given the content view once, and told after
     * each updateDialog.
     */
    private DialogListener dialogListener = null; // 弹窗回调

    // 用于标记当弹窗被系统回收引起的消失时是否要同时finish Activity
    private boolean finishOnDismiss = true;

    public static String sMessage;

    /**
     * 仿ROM升级弹窗初始化，依赖{@link VivoUpgradeActivityDialog}创建
     */
    @Override
    public void initDialog() {
        // If the host activity is absent, it returns early and leaves dialog and every view field
        // null, so the null-checked methods below then do nothing.
        Logger.info(TAG, "initDialog");

        VivoUpgradeActivityDialog activity = VivoUpgradeActivityDialog.getActivity();
        if (activity == null) {
            Logger.error(TAG, "activityDialog is null!");
            return;
        }
        // The content view must exist before setView can attach it, and buildDialog runs before
        // show. The view fields are filled only after show, and every later update works through
        // those fields.
        contentView = createContentView(activity);
        dialog = new CompatDialog(activity);
        dialog.setView(contentView);
        dialog.buildDialog();
        // Outside touches never close the dialog, and the back key is routed through
        // BackKeyListener instead of a plain cancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new BackKeyListener());
        dialog.setOnDismissListener(new DismissListener());
        dialog.show();
        bindViews();
    }

    /**
     * 各版本根据xml布局文件创建布局
     */
    public abstract View createContentView(Activity activity);

    /**
     * Uses the value as a percentage as is: 42 sets the bar to 42 and the label to "42%". Either
     * view may be missing, and each is skipped on its own.
     */
    @Override
    public final void setProgress(int i) {
        if (progressBar != null) {
            progressBar.setProgress(i);
        }
        if (progressText != null) {
            String format = i + "%";
            progressText.setText(format);
        }
    }

    /**
     * Only overwrites keys that the current info already uses. If key 6 is present, it takes the
     * bar's live value. If key 7 is present, the checkbox state is stored under key 71 as "true"
     * or "false". The info is then handed back to ModuleBridge, where the next updateDialog takes
     * it again.
     */
    @Override
    public final void commitDialogInfo() {
        Map<Integer, String> map = dialogInfo.getViewInfoMap();
        // 将弹窗中获取的最后进度值保存到DialogInfo中
        if (progressBar != null && map.containsKey(6)) {
            map.put(6, Integer.toString(progressBar.getProgress()));
        }
        // 将弹窗中复选框的最新状态值保存到DialogInfo中
        if (noMoreWarningBox != null && map.containsKey(7)) {
            map.put(71, (String.valueOf(noMoreWarningBox.isChecked())));
        }
        ModuleBridge.getInstance().setDialogInfo(dialogInfo);
    }

    /**
     * Presses the positive button only while a download is running, no upgrade notification is
     * showing and notifications are enabled. When the info has a text map, key 11's text must also
     * equal the back-download string. For example, if the text is that string, the button is
     * clicked; if it is something else, the event is only logged.
     */
    @Override
    public final void onClickHome() {
        Logger.info(TAG, "clickHome");

        INotification iNotification = ModuleBridge.getInstance().getNotification();
        if (iNotification == null) {
            Logger.info(TAG, "iNotification==null");
            return;
        }
        boolean isAreNotificationsEnabled = iNotification.areNotificationsEnabled(ModuleBridge.getInstance().getContext());
        boolean hasDownloadingTask = DownloadManager.getInstance().isRunning();
        boolean isNotificationShowing = iNotification.isNotificationShowing();
        // 若弹窗退出时下载未完成,且无升级通知栏存在,并且通知栏开关已打开时允许退出
        if (hasDownloadingTask && !isNotificationShowing && isAreNotificationsEnabled) {
            if (dialogInfo != null && dialogInfo.getViewInfoMap() != null) {
                String leftBtnText = dialogInfo.getViewInfoMap().get(11);
                if (!TextUtils.isEmpty(leftBtnText)
                        && leftBtnText.equals(getBackDownloadText())) {
                    if (positiveBtn != null) {
                        positiveBtn.performClick();
                    }
                } else {
                    Logger.info(TAG, "leftBtnText is not back download ：" + leftBtnText);
                }
            } else {
                if (positiveBtn != null) {
                    positiveBtn.performClick();
                }
            }
        } else {
            Logger.info(TAG, "hasDownloadingTask is " + hasDownloadingTask
                    + "  isNotificationShowing " + isNotificationShowing + " areNotificationsEnabled is "
                    + isAreNotificationsEnabled);
        }
    }

    /**
     * Looks up the string whose id the resource provider returns for 18, using the host activity.
     * With no activity, or if the lookup throws, it returns an empty string, and the caller's
     * non-empty check then never matches.
     */
    private static String getBackDownloadText() {
        String text = "";
        Activity activity = VivoUpgradeActivityDialog.getActivity();
        if (activity != null) {
            try {
                text = activity.getString(ModuleBridge.getInstance().getResourceProvider().getStringId(18));
            } catch (Exception e) {
                Logger.info("SdkDialog", "Exception:" + e, e);
            }
        }
        return text;
    }

    /**
     * Hands the resume event to the notification bridge with the bridge's context; without a
     * bridge it does nothing.
     */
    @Override
    public final void onResume() {
        Logger.info(TAG, "onResume");

        INotification iNotification = ModuleBridge.getInstance().getNotification();
        if (iNotification == null) {
            Logger.info(TAG, "onResume iNotification==null");
            return;
        }
        iNotification.onResume(ModuleBridge.getInstance().getContext());
    }

    @Override
    public void onDestroy(boolean finishActivity) {
        Logger.info(TAG, "onDestroy");

        // Destroy handling is driven by the positive button, the same button onClickHome uses.
        clickOnDestroy(positiveBtn, finishActivity);
    }

    /**
     * Acts only while a download is running. If forceAct is true, it always clicks. Otherwise it
     * clicks only if ActivityStack counts at most one activity: a count of 1 clicks, a count of 2
     * does nothing.
     */
    protected static void clickOnDestroy(TextView textView, boolean forceAct) {
        if (textView == null) {
            Logger.info("SdkDialog", "button is null !");
            return;
        }
        int activityNum = ActivityStack.getActivityCount();
        Logger.info("SdkDialog", "onDestroy activityNum " + activityNum);
        if (DownloadManager.getInstance().isRunning() && textView != null) {
            Logger.info("SdkDialog", "onDestroy hasDownloadingTask " + DownloadManager.getInstance().isRunning());
            // 强制时直接触发，否则仅当只剩一个Activity时触发
            if (forceAct) {
                Logger.info("SdkDialog", "onDestroy mPositiveBtn.performClick() ");
                textView.performClick();
            } else if (activityNum <= 1) {
                Logger.info("SdkDialog", "onDestroy  mPositiveBtn.performClick()");
                textView.performClick();
            }
        }
    }

    @Override
    public final void updateDialog() {
        Logger.info(TAG, "updateDialog");
        // The info is taken from the bridge and cleared there, so each info is used once. A call
        // with nothing pending sets dialogInfo to null and returns before hiding anything, which
        // leaves the current UI as it is.
        UpgradeDialogInfo temp = ModuleBridge.getInstance().getDialogInfo();
        if (temp != null) {
            ModuleBridge.getInstance().setDialogInfo((UpgradeDialogInfo) null);
        }
        dialogInfo = temp;
        if (dialogInfo == null) {
            return;
        }

        // The back-key behaviour follows each new info, so it can change between updates of the
        // same dialog.
        backKeyUsed = dialogInfo.isBackKeyUsed();

        // 更新复用弹窗UI
        Logger.info(TAG, "updateDialog");

        //初始化隐藏View
        hideAllViews();

        //变更样式
        applyStyle:
        if (dialogInfo == null) {
            Logger.info(TAG, "dialogInfo is null");
        } else {
            Map<Integer, String> mapTextBtn = dialogInfo.getViewInfoMap();
            if (mapTextBtn == null) {
                Logger.info(TAG, "dialogInfo.getViewInfoMap() is null");
            } else {
                // Counts how many of the button keys 11 to 13 are present. The OS11 branch uses
                // the count: exactly one button gives all three a solid color, and any other count
                // gives the positive button the emphasized drawable and the other two the plain
                // one.
                int count = 0;
                for (Map.Entry<Integer, String> entry : mapTextBtn.entrySet()) {
                    // Every entry passes through both apply methods, and each ignores keys it does
                    // not handle. The checkbox state key 71 is applied here and then removed from
                    // the shared map; commitDialogInfo adds it back from the live checkbox when
                    // key 7 is present.
                    applyTextInfo(entry.getKey(), entry.getValue());
                    applyButtonText(entry.getKey(), entry.getValue());

                    switch (entry.getKey()) {
                        case 11://可变按钮1
                        case 12://可变按钮2
                        case 13://可变按钮3
                            count++;
                            break;
                        default:
                            break;
                    }
                }
                //单独变更复选框样式
                mapTextBtn.remove(71);

                if (VivoRomUtils.isOs11()) { // os11样式按钮背景
                    VivoUpgradeActivityDialog vivoUpgradeActivityDialog = VivoUpgradeActivityDialog.getActivity();
                    if (vivoUpgradeActivityDialog == null) {
                        Logger.info(TAG, "vivoUpgradeActivityDialog is null");
                        // Leaving the labelled block also skips the bold-text step, but listener
                        // binding below still runs.
                        break applyStyle;
                    }
                    if (1 == count) {// 单个按钮
                        // These calls use the three button fields directly, so the layout must
                        // provide all of them whenever the OS11 styling applies.
                        singleBtn.setBackgroundColor(vivoUpgradeActivityDialog.getResources().getColor(R.color.vivo_upgrade_os11_onebtn_color));
                        positiveBtn.setBackgroundColor(vivoUpgradeActivityDialog.getResources().getColor(R.color.vivo_upgrade_os11_onebtn_color));
                        cancelBtn.setBackgroundColor(vivoUpgradeActivityDialog.getResources().getColor(R.color.vivo_upgrade_os11_onebtn_color));
                    } else {
                        // 更换按钮背景
                        positiveBtn.setBackgroundDrawable(vivoUpgradeActivityDialog.getResources().getDrawable(R.drawable.vivo_upgrade_dialog_os11_btnemphasize));
                        singleBtn.setBackgroundDrawable(vivoUpgradeActivityDialog.getResources().getDrawable(R.drawable.vivo_upgrade_dialog_os11_btnnoemphasize));
                        cancelBtn.setBackgroundDrawable(vivoUpgradeActivityDialog.getResources().getDrawable(R.drawable.vivo_upgrade_dialog_os11_btnnoemphasize));
                    }
                }
                // 第一按钮文字加粗
                if (PropertyUtils2.needBoldText(ModuleBridge.getInstance().getContext())) {
                    // Only the positive button gets the bold text, and only when the context-based
                    // check allows it.
                    positiveBtn.getPaint().setFakeBoldText(true);
                }
            }
        }

        // 设置按钮监听
        if (dialogInfo == null) {
            Logger.info(TAG, "dialogInfo is null");
        } else {
            // Click listeners go to keys 11 to 13. The checked-listener map is read only when the
            // click map exists, and it goes only to key 7.
            Map<Integer, View.OnClickListener> map = dialogInfo.getViewListenerMap();
            if (map == null) {
                Logger.info(TAG, "dialogInfo.getViewListenerMap is null");
            } else {
                for (Map.Entry<Integer, View.OnClickListener> entry : map.entrySet()) {
                    Logger.debug(TAG, "mapOnclickListener key :" + entry.getKey());
                    bindClickListener(entry.getKey(), entry.getValue());
                }
                Map<Integer, CompoundButton.OnCheckedChangeListener> mapOnCheckedChangedListener = dialogInfo.getCheckedChangeListenerMap();
                if (mapOnCheckedChangedListener == null) {
                    Logger.info(TAG, "dialogInfo.getCheckedChangeListenerMap is null");
                } else {
                    for (Map.Entry<Integer, CompoundButton.OnCheckedChangeListener> entry : mapOnCheckedChangedListener.entrySet()) {
                        Logger.debug(TAG, "mapOnCheckedChangedListener key :" + entry.getKey());
                        bindCheckedListener(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
        // The external listener runs last, after texts, visibility, styles and listeners have all
        // been applied.
        if (dialogListener != null) {
            dialogListener.updateDialog();
        }
    }

    /**
     * Sets finishOnDismiss back to true, so any later dismiss that did not come from dismissDialog
     * lets the activity end.
     */
    @Override
    public final void showDialog() {
        Logger.info(TAG, "showDialog");
        if ((dialog == null) || (VivoUpgradeActivityDialog.getActivity() == null)) {
            return;
        }
        finishOnDismiss = true;
        dialog.show();
    }

    @Override
    public final void dismissDialog() {
        Logger.info(TAG, "dismissDialog");
        if ((dialog == null) || (VivoUpgradeActivityDialog.getActivity() == null)) {
            return;
        }
        // Cleared before dismiss so DismissListener sees false and keeps the activity alive.
        finishOnDismiss = false;
        dialog.dismiss();
    }

    /**
     * Keys map to views as follows: 1 title, 2 version, 4 description title, 5 description text
     * (passed through ActivityStack.formatText), 6 progress, 7 checkbox label, 9 install message,
     * 10 error message, 71 checkbox state. Keys 11 to 13 and any other key are ignored here.
     */
    protected void applyTextInfo(Integer key, String value) {
        Logger.info(TAG, key + "--" + value);
        switch (key) {
            //弹窗标题
            case 1:
                setTextSafe(titleView, value);
                setVisibilityCode(titleView, View.VISIBLE);
                break;

            // 版本信息
            case 2:
                setTextSafe(versionView, value);
                setVisibilityCode(versionView, View.VISIBLE);
                break;

            // 更新内容
            case 4:
                setTextSafe(descTitleView, value);
                setVisibilityCode(descTitleView, View.VISIBLE);
                break;
            case 5:
                setTextSafe(descMessageView, ActivityStack.formatText(value).toString());
                setVisibilityCode(descMessageView, View.VISIBLE);
                break;

            // 进度更新
            case 6:
                // Local copies are checked for null before use. An empty value means 0, and "55"
                // sets the bar to 55 and the label to "55%". A value that is not a number makes
                // Integer.parseInt throw, and nothing here catches it.
                ProgressBar progressBar = this.progressBar;
                TextView textView = this.progressText;
                if (progressBar == null) {
                    Logger.error(TAG, "ProgressBar " + value + " is null");
                } else if (textView == null) {
                    Logger.error(TAG, "textView " + value + " is null");
                } else {
                    int progress;
                    if (!TextUtils.isEmpty(value)) {
                        progress = Integer.parseInt(value);
                    } else {
                        progress = 0;
                    }
                    String text = progress + "%";
                    textView.setText(text);
                    progressBar.setProgress(progress);
                }
                // The progress layout, label and bar are shown even if one of them was missing
                // above; missing views are skipped by the helper.
                setVisibilityCode(downloadProgressLayout, View.VISIBLE);
                setVisibilityCode(progressText, View.VISIBLE);
                setVisibilityCode(this.progressBar, View.VISIBLE);
                break;
            //设置文案
            case 7:
                setTextSafe(noMoreWarningBox, value);
                setVisibilityCode(noMoreWarningBox, View.VISIBLE);
                break;

            // 安装提示
            case 9:
                setTextSafe(installMessageView, value);
                setVisibilityCode(installMessageView, View.VISIBLE);
                break;
            case 10:
                setTextSafe(errorMsgView, value);
                setVisibilityCode(errorMsgView, View.VISIBLE);
                break;
            // An empty value unchecks the box. Boolean.parseBoolean gives true only for "true" in
            // any letter case, so "yes" or "1" also uncheck it. The early returns end the method
            // just as break would.
            case 71:
                CheckBox checkBox = this.noMoreWarningBox;
                if (checkBox == null) {
                    Logger.error(TAG, "CheckBox " + value + " is null");
                    return;
                }
                if (TextUtils.isEmpty(value)) {
                    checkBox.setChecked(false);
                    return;
                }
                try {
                    checkBox.setChecked(Boolean.parseBoolean(value));
                } catch (Exception unused) {
                    Logger.error(TAG, "CheckBox_value" + value);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fills one of the three buttons and shows it together with its own wrapping layout; any other
     * key is ignored.
     */
    protected void applyButtonText(Integer key, String value) {

        switch (key) {
            case 11://可变按钮1
                setTextSafe(positiveBtn, value);
                setVisibilityCode(okBtnLayout, View.VISIBLE);
                setVisibilityCode(positiveBtn, View.VISIBLE);
                break;
            case 12://可变按钮2
                setTextSafe(singleBtn, value);
                setVisibilityCode(singleBtnLayout, View.VISIBLE);
                setVisibilityCode(singleBtn, View.VISIBLE);
                break;
            case 13://可变按钮3
                setTextSafe(cancelBtn, value);
                setVisibilityCode(cancelBtnLayout, View.VISIBLE);
                setVisibilityCode(cancelBtn, View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Only the three button keys get click listeners; a listener under any other key is dropped.
     */
    protected void bindClickListener(Integer key, View.OnClickListener value) {
        switch (key) {

            // 按钮点击回调
            case 11://可变按钮1
                setClickListenerSafe(positiveBtn, value);
                break;
            case 12://可变按钮2
                setClickListenerSafe(singleBtn, value);
                break;
            case 13://可变按钮3
                setClickListenerSafe(cancelBtn, value);
                break;
            default:
                break;
        }
    }

    /**
     * Only key 7 reaches the checkbox. A missing checkbox is logged and the listener is dropped.
     */
    protected void bindCheckedListener(Integer key, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        if (key == 7) {
            CheckBox checkBox = noMoreWarningBox;
            if (checkBox == null) {
                Logger.info(TAG, "chackbox is null ");
                return;
            }
            checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
        }
    }

    /**
     * Null-tolerant setter, so a layout without a given button does not stop listener binding.
     */
    protected static void setClickListenerSafe(View view, View.OnClickListener clickListener) {
        if (view == null) {
            Logger.info("SdkDialog", "viewSetOnClickListener :view is null");
            return;
        }
        view.setOnClickListener(clickListener);
    }

    /**
     * A missing view is logged together with the text it would have shown.
     */
    protected static void setTextSafe(TextView view, String text) {
        if (view == null) {
            Logger.error("SdkDialog", "textView " + text + " is null");
            return;
        }
        view.setText(text);
    }

    /**
     * Only VISIBLE and GONE are applied. INVISIBLE or any other value, or a null view, leaves the
     * view unchanged.
     */
    protected static void setVisibilityCode(View view, int visibility) {
        if (view == null) {
            return;
        }
        if (visibility == View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        } else if (visibility == View.GONE) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 弹窗各元素视图句柄初始化
     */
    protected void bindViews() {
        // Any id missing from the subclass layout leaves its field null, and the null-checked
        // helpers then skip that view.
        if (contentView == null) {
            return;
        }
        titleView = contentView.findViewById(R.id.vivo_upgrade_title);
        versionView = contentView.findViewById(R.id.vivo_upgrade_version);

        descTitleView = contentView.findViewById(R.id.vivo_upgrade_desc_title);
        descMessageView = contentView.findViewById(R.id.vivo_upgrade_desc_message);

        downloadProgressLayout = contentView.findViewById(R.id.vivo_upgrade_download_progress_layout);

        progressBar = contentView.findViewById(R.id.vivo_upgrade_update_dialog_download_progress_bar);
        progressText = contentView.findViewById(R.id.vivo_upgrade_progress_text);

        installMessageView = contentView.findViewById(R.id.vivo_upgrade_install_message);
        errorMsgView = contentView.findViewById(R.id.vivo_upgrade_errormsg);
        noMoreWarningBox = contentView.findViewById(R.id.vivo_upgrade_no_more_warning);

        positiveBtn = contentView.findViewById(R.id.vivo_upgrade_ok);
        cancelBtn = contentView.findViewById(R.id.vivo_upgrade_cancel);
        singleBtn = contentView.findViewById(R.id.vivo_upgrade_singlebtn);

        okBtnLayout = contentView.findViewById(R.id.vivo_upgrade_okBtnLayout);
        cancelBtnLayout = contentView.findViewById(R.id.vivo_upgrade_cancelBtnLayout);
        singleBtnLayout = contentView.findViewById(R.id.vivo_upgrade_singleBtnLayout);

        // 设置更新内容TextView是否可以滑动
        if (descMessageView != null) {
            // Lets a long description scroll inside its TextView.
            descMessageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        }

        // The external listener is given the content view only after all view fields are filled.
        dialogListener = UpgradeModleBuilder.getsDialogListener();
        if (dialogListener != null) {
            dialogListener.initDialog(contentView);
        }
    }

    /**
     * 初始化隐藏弹窗所有View
     */
    protected void hideAllViews() {
        // 初始化隐藏所有item
        setVisibilityCode(titleView, View.GONE);
        // Resets every element to GONE so that views shown for an earlier info do not stay
        // visible; updateDialog then shows only the keyed ones again.
        setVisibilityCode(versionView, View.GONE);
        setVisibilityCode(descTitleView, View.GONE);
        setVisibilityCode(descMessageView, View.GONE);
        setVisibilityCode(downloadProgressLayout, View.GONE);
        setVisibilityCode(noMoreWarningBox, View.GONE);
        setVisibilityCode(installMessageView, View.GONE);
        setVisibilityCode(errorMsgView, View.GONE);
        setVisibilityCode(positiveBtn, View.GONE);
        setVisibilityCode(singleBtn, View.GONE);
        setVisibilityCode(cancelBtn, View.GONE);
        setVisibilityCode(okBtnLayout, View.GONE);
        setVisibilityCode(cancelBtnLayout, View.GONE);
        setVisibilityCode(singleBtnLayout, View.GONE);
    }

    /**
     * 仿ROM弹窗键盘监听类
     */
    public final class BackKeyListener implements DialogInterface.OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Reacts only to the first key-up of the back key. If back is enabled, it clicks the
            // cancel button and returns false, so the dialog's own key handling still runs. If
            // back is disabled, it returns true to consume the event. Every other key returns
            // false.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0) {
                Logger.info(TAG, "OnKeyBackListener");
                if (backKeyUsed) {
                    if (cancelBtn != null) {
                        cancelBtn.performClick();
                    }
                } else {
                    Logger.info(TAG, "mBackKeyUsed is " + backKeyUsed);
                    return true;//默认不取消
                }
            }
            return false;
        }
    }

    /**
     * 弹窗隐藏(消失)监听类
     */
    private final class DismissListener implements DialogInterface.OnDismissListener {

        @Override
        public final void onDismiss(DialogInterface dialog) {
            Logger.info(TAG, "OnDialogDismissListener");

            //用于标记当弹窗被系统回收引起的消失时是否要同时finish Activity
            if (VivoUpgradeActivityDialog.isActive() && !finishOnDismiss) {
                Logger.info(TAG, "OnDialogDismissListener no finish activity");
                return;
            }
            // Activity仍在时通过取消按钮结束，无取消按钮则直接关闭Activity
            if (VivoUpgradeActivityDialog.isActive()) {
                Logger.info(TAG, "OnDialogDismissListener finish activity");
                if (cancelBtn != null) {
                    cancelBtn.performClick();
                } else {
                    Logger.info(TAG, "OnDialogDismissListener finish");
                    VivoUpgradeActivityDialog vivoUpgradeActivityDialog = VivoUpgradeActivityDialog.getActivity();
                    if (vivoUpgradeActivityDialog != null) {
                        vivoUpgradeActivityDialog.innerFinishActivity();
                    }
                }
            }
        }
    }
}
