/*
 * Feeds the automatic-bill settings list. Each row is a NewFunctionSettingItem built from stored
 * settings and drawn through a SettingsItemHolder, whose switch writes changes back through
 * BillUtils and AutoBillUtils. The master bill row always comes first; the auto-account row, a
 * separator row and the per-source rows are added only while bills are open and the feature is
 * allowed. autoAccountEnabled is cached here and decides which source switches are enabled, so
 * setAutoAccountEnabled both saves it and rebuilds the rows. Several switch changes end in
 * refreshItems, which reads storage into a fresh list and redraws it.
 */
package com.android.notes.newfunction;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BbkMoveBoolButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.newfunction.autobill.AiePrivacySwitchApi;
import com.android.notes.newfunction.autobill.AutoBillUtils;
import com.android.notes.utils.BillUtils;
import com.android.notes.utils.Logger;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.widget.MoreClickableSpan;

import java.util.ArrayList;
import java.util.List;

public class AutoAccountSettingAdapter extends BaseAdapter {

    private List<NewFunctionSettingItem> items = new ArrayList<>();
    private Context context;
    /**
     * Read once in the constructor; after that only setAutoAccountEnabled changes it, which keeps
     * it in step with the stored flag.
     */
    private boolean autoAccountEnabled; // 自动账单状态
    /**
     * Value 1 selects the notification-based description for the source 1 row; any other value
     * selects the third-app text.
     */
    private int appMode; // 自动账单版本


    /**
     * Both cached values are read before any rows exist, so buildItems and bindItem see them from
     * the first load onward.
     */
    public AutoAccountSettingAdapter(Context appContext) {
        this.context = appContext;
        appMode = AutoBillUtils.checkAutoBillVersion(context); // 查询自动账单版本
        autoAccountEnabled = AutoBillUtils.isAutoAccountChecked(context); // 获取自动账单是否开启
    }

    /**
     * Sends no change notification; it fills the list before the adapter is attached, as the
     * settings activity calls it.
     */
    public void loadItems() {
        this.items.clear();
        this.items.addAll(buildItems());
    }

    /**
     * Rebuilds the rows from storage and redraws, so each row's checked state, and which rows are
     * present, follow the latest saved settings.
     */
    public void refreshItems() {
        this.items.clear();
        this.items.addAll(buildItems());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they shift whenever buildItems adds or drops rows.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    /**
     * @return 0,带描述的切换按钮 1,不带描述的切换按钮 2,分隔item的属性
     */
    @Override
    public int getItemViewType(int position) {
        // Returns -1 for an empty list or a null entry; getView has no branch for -1 and returns
        // convertView as it was passed in.
        if (null == items || items.isEmpty()) {
            return -1;
        }
        NewFunctionSettingItem item = items.get(position);
        if (item == null) {
            return -1;
        }
        return item.getViewType();
    }

    /**
     * Holds one row's views and is kept in the convertView tag; descView is null for rows from the
     * layout that has no description.
     */
    class SettingsItemHolder {

        private TextView titleView;
        private TextView descView;
        private BbkMoveBoolButton switchButton;

        SettingsItemHolder(TextView titleView, TextView descView, BbkMoveBoolButton switchButton) {
            this.titleView = titleView;
            this.descView = descView;
            this.switchButton = switchButton;
            StaticUtils.setSwitchButtonColors(this.switchButton, context);
        }

        /**
         * 渲染各个控件
         */
        public void bindItem(NewFunctionSettingItem item) {
            titleView.setText(item.getTitle());
            if (descView != null) {
                String description = item.getDesc();
                // TextUtils.isEmpty covers both null and "", so a row without text hides the
                // description line instead of leaving a blank gap.
                if (TextUtils.isEmpty(description)) {
                    descView.setVisibility(View.GONE);
                } else {
                    descView.setText(description);
                    descView.setVisibility(View.VISIBLE);
                }
            }
            // sourceId: 0短信 1支付宝 2微信 3自动账单 4钱包 5账单
            int sourceId = item.getSourceId();
            // The listener is cleared before setChecked, so the programmatic state change cannot
            // fire a listener left over from the item this recycled view showed before.
            switchButton.setOnBBKCheckedChangeListener(null);
            // Enabled state and title colour depend on the source: 5 follows
            // isNotesBillRestricted, 3 is always enabled, 0 and 1 follow autoAccountEnabled and
            // grey their title while it is off, and 2 is always unchecked, disabled and grey.
            switch (sourceId) {
                case 5:
                    switchButton.setEnabled(BillUtils.isNotesBillRestricted());
                    switchButton.setChecked(item.isChecked());
                    titleView.setTextColor(ContextCompat.getColor(context, R.color.title_font_color));
                    break;
                case 3:
                    switchButton.setEnabled(true);
                    switchButton.setChecked(item.isChecked());
                    titleView.setTextColor(ContextCompat.getColor(context, R.color.title_font_color));
                    break;
                case 0:
                case 1:
                    switchButton.setEnabled(autoAccountEnabled);
                    switchButton.setChecked(item.isChecked());
                    titleView.setTextColor(autoAccountEnabled ? ContextCompat.getColor(context, R.color.title_font_color)
                            : ContextCompat.getColor(context, R.color.text_color_gray));
                    break;
                case 2:
                    switchButton.setChecked(false);
                    switchButton.setEnabled(false);
                    titleView.setTextColor(ContextCompat.getColor(context, R.color.text_color_gray));
                    break;
                case 4:
                    // Source 4 is styled only while isAutoBillExempt holds. When blocked it
                    // behaves like sources 0 and 1; otherwise the switch is forced off and
                    // disabled, and the description gets the wallet link.
                    if (AutoBillUtils.isAutoBillExempt()) {
                        if (AutoBillUtils.isAutoBillBlocked()) {
                            switchButton.setEnabled(autoAccountEnabled);
                            switchButton.setChecked(item.isChecked());
                            titleView.setTextColor(autoAccountEnabled ? ContextCompat.getColor(context, R.color.title_font_color)
                                    : ContextCompat.getColor(context, R.color.text_color_gray));
                        } else {
                            switchButton.setChecked(false);
                            switchButton.setEnabled(false);
                            titleView.setTextColor(ContextCompat.getColor(context, R.color.text_color_gray));
                            applyWalletLink(descView);
                        }
                    }
                    break;
            }
            // The new listener captures this item and its sourceId, so a recycled view acts on the
            // row it currently shows.
            switchButton.setOnBBKCheckedChangeListener(new BbkMoveBoolButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(BbkMoveBoolButton buttonView, boolean isOpen) {
                    Logger.debug("AutoAccountSettingAdapter", "onCheckedChanged sourceId:" + item.getSourceId() + ", isOpen:" + isOpen);
                    switch (sourceId) {
                        case 5:
                            // Turning the master bill switch off also clears the auto-account
                            // flag; refreshItems then rebuilds the list, so the dependent rows
                            // appear or disappear with the switch.
                            BillUtils.setAutoBillOpen(isOpen);
                            if (!isOpen) {
                                setAutoAccountEnabled(false);
                            }
                            refreshItems();
                            break;
                        case 3:
                            // Turning auto-account on while the AI assistant's privacy switch is
                            // off needs consent first. The agreement dialog decides the outcome,
                            // and the break skips the plain setAutoAccountEnabled call below.
                            if (isOpen && AutoBillUtils.isPrivacySwitchOff(NotesApplication.getInstance())) {
                                AlertDialog.Builder builder = NotesUtils.createAgreementDialog(context);
                                if (builder == null) {
                                    return;
                                }
                                AlertDialog agreementDialog = builder.setPositiveButton(R.string.dialog_agree_button,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                AiePrivacySwitchApi.requestOpenSwitch(context);
                                                setAutoAccountEnabled(true);
                                                BillUtils.setAutoBillTipDialogStatus(NotesApplication.getInstance(), 1);
                                            }
                                        }).setNegativeButton(R.string.dialog_disagree_button,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                BillUtils.setAutoBillTipDialogStatus(NotesApplication.getInstance(), 0);
                                                setAutoAccountEnabled(false);
                                                // setAutoAccountEnabled(false) returns early when
                                                // the flag is already false, so this explicit
                                                // refreshItems is what redraws the moved switch back
                                                // to off.
                                                refreshItems();
                                            }
                                        }).create();
                                if (agreementDialog != null && !agreementDialog.isShowing()) {
                                    agreementDialog.show();
                                    // Made non-cancelable right after it is shown, so back or
                                    // outside taps don't close it and the user has to choose one
                                    // of the two buttons.
                                    agreementDialog.setCancelable(false);
                                }
                                break;
                            }
                            setAutoAccountEnabled(isOpen);
                            break;
                        case 0:
                        case 1:
                            // The source change is saved first, and the AI assistant is told only
                            // while auto-account is on.
                            setSourceEnabled(sourceId, isOpen);
                            //自动账单已经开启，将其状态上报给AI助手
                            if (AutoBillUtils.isAutoAccountChecked(context)) {
                                AutoBillUtils.notifyAieAutobillChange(sourceId, isOpen);
                            }
                            break;
                        case 4:
                            // Source 4 is only saved: nothing is reported to the AI assistant and
                            // the list is not refreshed.
                            setSourceEnabled(sourceId, isOpen);
                            break;
                    }
                }
            });
        }
    }

    public void setAutoAccountEnabled(boolean enabled) {
        // The early return on no change skips the write, the rebuild and the usage event; e.g. if
        // the observer calls setAutoAccountEnabled(false) twice, the event is reported only once.
        if (autoAccountEnabled == enabled) {
            return;
        }
        autoAccountEnabled = enabled;
        AutoBillUtils.setAutoAccountChecked(context, autoAccountEnabled); // 设置自动账单开关
        // Rebuilding after the field changes lets bindItem re-enable or grey the source rows; the
        // event then sends "1" for on and "0" for off.
        refreshItems();
        VcdAssistantUtils.sendEventWithVarargs("002|005|01|040",
                true, "use_status", enabled ? "1" : "0");
    }

    public void setSourceEnabled(int source, boolean enable) {
        // Storage is touched only when the stored state differs from the request; e.g. with source
        // 0 stored on, enable=true returns without calling toggleSourceBit.
        if (AutoBillUtils.isSourceOn(context, source) == enable) {
            return;
        }
        AutoBillUtils.toggleSourceBit(context, source);
        switch (source) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 4:
                break;
        }
    }

    /**
     * Builds a new list from stored state on every call, so callers replace the contents instead
     * of patching rows.
     */
    private List<NewFunctionSettingItem> buildItems() {
        List<NewFunctionSettingItem> items = new ArrayList<>();
        // The master bill row, sourceId 5, is added whether or not the bill switch is open.
        items.add(new NewFunctionSettingItem(context.getResources().getString(R.string.bill_start),
                context.getResources().getString(R.string.setting_bill_switch_describe),
                BillUtils.isAutoBillOpen(), 5,
                0));
        // The other rows exist only while bills are open and isAutoBillAllowed holds; otherwise
        // the list holds just the master row, so closing bills shrinks it to one entry.
        if (BillUtils.isAutoBillOpen()) {
            if (NewFunctionSettingUtils.isAutoBillAllowed()) {
                // item 1
                items.add(new NewFunctionSettingItem(context.getResources().getString(R.string.auto_account_new),
                        context.getResources().getString(R.string.smart_bill_summary), autoAccountEnabled,
                        3, 0));
                // item 2
                items.add(new NewFunctionSettingItem(2));
                // item 3
                items.add(new NewFunctionSettingItem(context.getResources().getString(R.string.auto_bill_source_message),
                        context.getResources().getString(R.string.parsing_message_introduction_auto_bill),
                        AutoBillUtils.isSourceOn(context, 0),
                        0, 0));
                // item 4
                String autoalipayswitchlItemText = "";
                // appMode 1 picks the notification-based description for source 1; e.g. appMode 0
                // or 2 gets the third-app text.
                if (appMode == 1) {
                    autoalipayswitchlItemText = context.getResources().
                            getString(R.string.new_function_auto_bill_via_third_app_notification_introduction);
                } else {
                    autoalipayswitchlItemText = context.getResources().
                            getString(R.string.new_function_auto_bill_via_third_app_introduction);
                }
                // This is the source 1 row; the row after it, source 2, is always built unchecked,
                // and bindItem keeps it disabled.
                items.add(new NewFunctionSettingItem(context.getResources().getString(R.string.auto_bill_source_zhifubao),
                        autoalipayswitchlItemText,
                        AutoBillUtils.isSourceOn(context, 1),
                        1, 0));
                // item 5
                items.add(new NewFunctionSettingItem(context.getResources().getString(R.string.auto_bill_source_weixin),
                        context.getResources().getString(R.string.new_function_auto_bill_via_weixin_introduction),
                        false, 2, 0));
                // item 6
                if (AutoBillUtils.isAutoBillExempt()) {
                    // The source 4 row is added only while isAutoBillExempt holds. When not
                    // blocked, its description asks for a wallet upgrade, formatted with the
                    // upgrade_wallet string that applyWalletLink later makes clickable.
                    String autobillItemText = null;
                    String autobillItemTitle = null;
                    autobillItemTitle = context.getResources().getString(R.string.auto_bill_source_wallet);
                    if (AutoBillUtils.isAutoBillBlocked()) {
                        autobillItemText = context.getResources().
                                getString(R.string.new_function_auto_bill_via_wallet_introduction_new);
                    } else {
                        String walletText = context.getResources().getString(R.string.upgrade_wallet);
                        autobillItemText = String.format(context.getResources().
                                getString(R.string.new_function_auto_bill_wallet_version_is_low), walletText);
                    }
                    items.add(new NewFunctionSettingItem(autobillItemTitle,
                            autobillItemText, AutoBillUtils.isSourceOn(context, 4),
                            4, 0));
                }
            }
        }

        return items;
    }

    /**
     * 申请权限回调
     *
     * @param requestCode  请求码
     * @param permissions  权限
     * @param grantResults 请求结果
     */
    public void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Acts only on request code 1 when the first permission is fine location; grantResults[0]
        // == 0 matches PackageManager.PERMISSION_GRANTED, and that result is checked into the row
        // with sourceId 6.
        if (requestCode == 1) {
            if (permissions != null && permissions.length > 0) {
                String permission = permissions[0];
                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                    setItemChecked(6, grantResults[0] == 0);
                }
            }
        }
    }

    /**
     * @param sourceId 项目的sourceId
     * @param checked  true：开启 false：关闭
     */
    public void setItemChecked(int sourceId, boolean checked) {
        // Only the first row with that sourceId is updated, and the list is redrawn without a
        // rebuild, so the change holds until the next refreshItems reads storage; with no matching
        // row, only the redraw happens.
        for (NewFunctionSettingItem item : items) {
            if (item.getSourceId() == sourceId) {
                item.setChecked(checked);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * @param textView 添加超链接的textView, 使设定的内容可以点击打开钱包
     */
    private void applyWalletLink(TextView textView) {
        // Formats the same text buildItems uses for source 4, so the span lands on the words the
        // row shows.
        String walletName = context.getString(R.string.upgrade_wallet);
        String message = String.format(context.getString(R.
                string.new_function_auto_bill_wallet_version_is_low), walletName);
        SpannableStringBuilder styledMessage = new SpannableStringBuilder(message);
        MoreClickableSpan walletLinkSpan =
                new MoreClickableSpan("appwallet://wallet.example/wallet/home?source=com.android.notes" +
                        "&page=com.android.notes/.newfunction.AutoAccountSettingActivity&f_spm=1_14_75_64_12_20200609");
        ForegroundColorSpan colorSpan =
                new ForegroundColorSpan(context.getColor(R.color.rom_5_note_remind_date_picker_color));
        // lastIndexOf finds the last occurrence of the wallet name; e.g. a 20-character message
        // ending in a 4-character name gives start 16 and end 20, and that range gets both the
        // link and the colour.
        int startIndex = message.lastIndexOf(walletName);
        int endIndex = startIndex + walletName.length();
        // Spans are applied only when the name is found past index 0; at index 0 or when absent
        // (-1), the text is still set but stays plain.
        if (startIndex > 0 && endIndex > startIndex && message.contains(walletName)) {
            styledMessage.setSpan(walletLinkSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledMessage.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // LinkMovementMethod is what makes the clickable span respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(styledMessage);
    }

    /**
     * 绘制每个item内容
     *
     * @param position    位置
     * @param convertView 每个item的view对象
     * @param parent      根view
     * @return 返回布局item
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Types 0 and 1 share SettingsItemHolder and differ only in layout and in whether a
        // description view exists; type 2 inflates a fixed layout and binds nothing.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                SettingsItemHolder holder;
                // Views are inflated with a null parent, and the holder is kept as the tag, so a
                // recycled convertView of the same type reuses it without new lookups.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).
                            inflate(R.layout.new_function_setting_list_item, null);
                    TextView titleView = convertView.findViewById(R.id.switch_title);
                    TextView descView = convertView.findViewById(R.id.switch_desc);
                    BbkMoveBoolButton switchButton = convertView.findViewById(R.id.switch_btn);
                    holder = new SettingsItemHolder(titleView, descView, switchButton);
                    convertView.setTag(holder);
                } else {
                    holder = (SettingsItemHolder) convertView.getTag();
                }
                NewFunctionSettingItem item1 = items.get(position);
                if (item1 != null) {
                    if (holder != null) {
                        holder.bindItem(item1);
                    }
                }
                break;
            case 1:
                SettingsItemHolder viewHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).
                            inflate(R.layout.new_function_setting_list_item_no_desc, null);
                    TextView titleView = convertView.findViewById(R.id.switch_title);
                    BbkMoveBoolButton switchButton = convertView.findViewById(R.id.switch_btn);
                    viewHolder = new SettingsItemHolder(titleView, null, switchButton);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (SettingsItemHolder) convertView.getTag();
                }
                NewFunctionSettingItem item2 = items.get(position);
                if (item2 != null) {
                    if (viewHolder != null) {
                        viewHolder.bindItem(item2);
                    }
                }
                break;
            case 2:
                // A type 2 view is inflated only when there is none to reuse, and it is never
                // rebound because no item data is written into it.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).
                            inflate(R.layout.new_function_setting_auto_account, null);
                }
                break;
        }
        return convertView;
    }
}
