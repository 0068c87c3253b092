/*
 * Feeds a settings list that mixes auto-bill switches and voice-dictation switches. buildItems
 * turns the current stored settings into rows, getView inflates or recycles one of three layouts
 * per row, and the inner holder binds each row and installs a toggle listener keyed on sourceId.
 * The adapter caches two master flags, autoBillEnabled and dictationEnabled, which decide whether
 * dependent rows are enabled. Toggling a master switch updates its flag, persists it and rebuilds
 * the rows. A location permission request started from a toggle completes in
 * onRequestPermissionsResult, which the hosting screen has to call with the result.
 */
package com.android.notes.newfunction;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BbkMoveBoolButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.notes.R;
import com.android.notes.newfunction.autobill.AutoBillUtils;
import com.android.notes.noteseditor.SpeechHelper;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.VcdAssistantUtils;

import java.util.ArrayList;
import java.util.List;

public class NewFunctionSettingListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Rows currently shown. reloadItems and refreshItems replace the whole list; the only in-place
     * edit is the checked flag set in setSourceChecked.
     */
    private List<NewFunctionSettingItem> items = new ArrayList<>();
    /**
     * Master flags read from stored settings at construction and updated by the id 3 and id 4
     * toggles. bind reads them to enable or grey the dependent rows.
     */
    private boolean autoBillEnabled;
    private boolean dictationEnabled;

    private int autoBillStatus;

    /**
     * Reads the stored states once; items stays empty until reloadItems or refreshItems is called.
     */
    public NewFunctionSettingListAdapter(Context context) {
        this.context = context;
        autoBillStatus = AutoBillUtils.checkAutoBillVersion(context);
        autoBillEnabled = AutoBillUtils.isAutoAccountChecked(context);
        dictationEnabled = SpeechHelper.getInstance().isSpeechEnabled();
    }

    /**
     * Rebuilds rows without notifying the list, so visible rows keep their old views. refreshItems
     * is the variant that also triggers a re-bind.
     */
    public void reloadItems() {
        items.clear();
        items.addAll(buildItems());
    }

    public void refreshItems() {
        items.clear();
        items.addAll(buildItems());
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
        return position;
    }

    /**
     * The three layouts match viewType values 0 (title and description), 1 (title only) and 2
     * (spacer). A recycled view is only handed back for the same type, which lets getView cast
     * getTag to the holder.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (items == null || items.isEmpty()) {
            return -1;
        }
        final NewFunctionSettingItem item = items.get(position);
        if (item == null) {
            return -1;
        }
        return item.getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A type of -1, or any value not listed, matches no case, so convertView is returned as
        // passed.
        switch (getItemViewType(position)) {
            case 0: {
                NewFunctionViewHolder holder;
                if (convertView == null) {
                    // Inflated without a parent. The holder is stored in the tag so that a
                    // recycled row skips the findViewById lookups.
                    convertView = LayoutInflater.from(context).inflate(R.layout.new_function_setting_list_item, null);

                    TextView titleView = (TextView) convertView.findViewById(R.id.switch_title);
                    TextView descView = (TextView) convertView.findViewById(R.id.switch_desc);
                    BbkMoveBoolButton switchButton = (BbkMoveBoolButton) convertView.findViewById(R.id.switch_btn);
                    holder = new NewFunctionViewHolder(titleView, descView, switchButton);
                    convertView.setTag(holder);

                } else {
                    holder = (NewFunctionViewHolder) convertView.getTag();
                }
                final NewFunctionSettingItem item = items.get(position);
                if (item != null) {
                    holder.bind(item);
                }
                break;
            }
            case 1: {
                NewFunctionViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.new_function_setting_list_item_no_desc, null);

                    TextView titleView = (TextView) convertView.findViewById(R.id.switch_title);
                    BbkMoveBoolButton switchButton = (BbkMoveBoolButton) convertView.findViewById(R.id.switch_btn);
                    // The title-only layout has no description view, so the holder gets null and
                    // bind skips the description.
                    holder = new NewFunctionViewHolder(titleView, null, switchButton);
                    convertView.setTag(holder);

                } else {
                    holder = (NewFunctionViewHolder) convertView.getTag();
                }
                final NewFunctionSettingItem item = items.get(position);
                if (item != null) {
                    holder.bind(item);
                }
                break;
            }
            case 2: {
                if (convertView == null) {
                    // The spacer has no data to bind, so a recycled spacer is returned unchanged.
                    convertView = LayoutInflater.from(context).inflate(R.layout.speech_setting_top_space_layout, null);
                }
                break;
            }
        }

        return convertView;
    }

    /**
     * Caches one row's views. bind runs on every getView, including for a view recycled from a
     * different row.
     */
    class NewFunctionViewHolder {
        private TextView titleView;
        private TextView descView;
        private BbkMoveBoolButton switchButton;

        NewFunctionViewHolder(TextView titleView, TextView descView, BbkMoveBoolButton switchButton) {
            this.titleView = titleView;
            this.descView = descView;
            this.switchButton = switchButton;
        }

        public void bind(final NewFunctionSettingItem item) {
            // Detaches the listener left over from the previous row first. Any change event from
            // the setChecked calls below then cannot reach a listener that belongs to the row this
            // view showed before.
            switchButton.setOnBBKCheckedChangeListener(null);
            titleView.setText(item.getTitle());
            if (descView != null) {
                String text = item.getDesc();
                // An empty or null description hides the view rather than leaving a blank line.
                if (TextUtils.isEmpty(text)) {
                    descView.setVisibility(View.GONE);
                } else {
                    descView.setText(text);
                    descView.setVisibility(View.VISIBLE);
                }
            }

            // Ids 0 and 1 follow the auto-bill master flag. Id 2 is always off and disabled, ids 3
            // and 4 are always enabled, and ids 5 and 6 follow the dictation master flag. A row
            // disabled by a master flag gets the gray title color.
            switch (item.getSourceId()) {
                case 0: // 短信
                case 1: // 支付宝
                    switchButton.setEnabled(autoBillEnabled);
                    switchButton.setChecked(item.isChecked());
                    titleView.setTextColor(autoBillEnabled ? ContextCompat.getColor(context, R.color.title_font_color) : ContextCompat.getColor(context, R.color.text_color_gray));
                    break;
                case 2: // 微信
                    switchButton.setChecked(false);
                    switchButton.setEnabled(false);
                    titleView.setTextColor(ContextCompat.getColor(context, R.color.text_color_gray));
                    break;
                case 3: // 自动记账
                    switchButton.setEnabled(true);
                    switchButton.setChecked(item.isChecked());
                    titleView.setTextColor(ContextCompat.getColor(context, R.color.title_font_color));
                    break;
                case 4: // 智能语音
                    switchButton.setChecked(item.isChecked());
                    switchButton.setEnabled(true);
                    titleView.setTextColor(ContextCompat.getColor(context, R.color.title_font_color));
                    break;
                case 5: // 保存原录音
                    switchButton.setChecked(item.isChecked());
                    switchButton.setEnabled(dictationEnabled);
                    titleView.setTextColor(dictationEnabled ? ContextCompat.getColor(context, R.color.title_font_color) : ContextCompat.getColor(context, R.color.text_color_gray));
                    break;
                case 6: // 自动添加位置信息
                    switchButton.setChecked(item.isChecked());
                    switchButton.setEnabled(dictationEnabled);
                    titleView.setTextColor(dictationEnabled ? ContextCompat.getColor(context, R.color.title_font_color) : ContextCompat.getColor(context, R.color.text_color_gray));
                    break;
            }

            // The listener captures this item, so a toggle acts on the row the view is bound to
            // now.
            switchButton.setOnBBKCheckedChangeListener(new BbkMoveBoolButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(BbkMoveBoolButton v, boolean isOpen) {
                    NoteLog.debug("NewFunctionSettingListAdapter", "onCheckedChanged sourceId:" + item.getSourceId() + ", isOpen:" + isOpen);
                    switch (item.getSourceId()) {
                        case 0: // 短信
                        case 1: // 支付宝
                            // Persists the per-source setting. notifyAieAutobillChange is called
                            // only while the master auto-bill setting is stored as on.
                            setSourceEnabled(item.getSourceId(), isOpen);
                            if (AutoBillUtils.isAutoAccountChecked(context)) {
                                AutoBillUtils.notifyAieAutobillChange(item.getSourceId(), isOpen);
                            }
                            break;
                        case 2: // 微信仅作展示
                            break;
                        case 3: // 自动记账
                            // The flag is updated before refreshItems so that the rebuilt rows
                            // bind ids 0 and 1 with the new enabled state. The id 3 row is rebuilt
                            // checked as isOpen.
                            autoBillEnabled = isOpen;
                            AutoBillUtils.setAutoAccountChecked(context, autoBillEnabled);
                            refreshItems();
                            // record the auto bill toggle event
                            VcdAssistantUtils.sendEventWithVarargs("002|005|01|040", true, "use_status", isOpen ? "1" : "0");
                            break;
                        case 4: // 智能语音录音
                            // Same pattern for dictation: setting the flag and then rebuilding
                            // re-enables or greys ids 5 and 6.
                            dictationEnabled = isOpen;
                            SpeechHelper.getInstance().setSpeechEnabled(isOpen);
                            refreshItems();
                            break;
                        case 5: // 保存原录音
                            SpeechHelper.getInstance().setSpeechStoreEnabled(isOpen);
                            break;
                        case 6: // 自动添加位置信息
                            // Turning location on without fine-location permission requests it
                            // with code 1, which onRequestPermissionsResult checks, and flips the
                            // switch back off. This branch stores nothing; the permission result
                            // does. Turning the switch off, or on while the permission is held,
                            // stores the value directly.
                            if (isOpen && !PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                                ActivityCompat.requestPermissions((Activity) context,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        1);
                                v.setChecked(false);
                            } else {
                                SpeechHelper.getInstance().setLocationShownEnabled(isOpen);
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Compares with the stored state first and calls toggleSourceBit only on a mismatch, so an
     * event that repeats the stored value changes nothing. For example, with source 1 already on,
     * isOpen true returns early.
     */
    private void setSourceEnabled(int sourceId, boolean isOpen) {
        if (AutoBillUtils.isSourceOn(context, sourceId) == isOpen) {
            return;
        }
        AutoBillUtils.toggleSourceBit(context, sourceId);
        switch (sourceId) {
            case 0: // 短信
                break;
            case 1: // 支付宝
                break;
        }
    }

    /**
     * Row order: with auto bill allowed, the master switch (id 3) comes first, then sources 0, 1
     * and 2, all with descriptions. A spacer appears only when both sections are present. With
     * dictation allowed, id 4 with a description follows, then ids 5 and 6 title-only. Both
     * allowed gives 8 rows with the spacer at position 4; dictation alone gives 3 rows.
     */
    private List<NewFunctionSettingItem> buildItems() {
        final List<NewFunctionSettingItem> items = new ArrayList<>();
        boolean isAutoBillAllowed = NewFunctionSettingUtils.isAutoBillAllowed();
        if (isAutoBillAllowed) {
            items.add(new NewFunctionSettingItem(context.getResources().getString(R.string.auto_account_new), context.getResources().getString(R.string.new_function_smart_bill_desc), autoBillEnabled, 3, 0));
            items.add(new NewFunctionSettingItem(context.getResources().getString(R.string.auto_bill_source_message),
                    context.getResources().getString(R.string.parsing_message_introduction_auto_bill),
                    AutoBillUtils.isSourceOn(context, 0), 0, 0));

            String description = context.getResources().getString(R.string.new_function_auto_bill_via_third_app_notification_introduction);

            items.add(new NewFunctionSettingItem(context.getResources().getString(R.string.auto_bill_source_zhifubao),
                    description,
                    AutoBillUtils.isSourceOn(context, 1), 1, 0));
            // Id 2 is always built unchecked and bind keeps it disabled, so the row only shows its
            // description.
            items.add(new NewFunctionSettingItem(context.getResources().getString(R.string.auto_bill_source_weixin),
                    context.getResources().getString(R.string.new_function_auto_bill_via_weixin_introduction),
                    false, 2, 0));
        }
        boolean isDictationAllowed = NewFunctionSettingUtils.isDictationAllowed();
        if (isAutoBillAllowed && isDictationAllowed) {
            items.add(new NewFunctionSettingItem(2));
        }
        if (isDictationAllowed) {
            items.add(new NewFunctionSettingItem(context.getResources().getString(R.string.smart_dictation),
                    context.getResources().getString(R.string.convert_voice_content_into_text),
                    dictationEnabled, 4, 0));
            items.add(new NewFunctionSettingItem(context.getResources().getString(R.string.save_the_audio_at_the_same_time), "",
                    SpeechHelper.getInstance().isSpeechStoreEnabled(), 5, 1));
            items.add(new NewFunctionSettingItem(context.getResources().getString(R.string.automatically_add_location_info), "",
                    SpeechHelper.getInstance().isLocationShownEnabled(), 6, 1));
        }
        return items;
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles only request code 1, and only when the first permission is fine location,
        // matching the request made by the id 6 toggle.
        if (requestCode != 1 || permissions == null || permissions.length <= 0 || !Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0])) {
            return;
        }

        // Only the first result is read. A grant checks row 6 and stores true; a refusal stores
        // false.
        boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
        setSourceChecked(6, granted);//自动添加位置
    }

    /**
     * Sets checked on the first row with this id, stores the value through
     * setLocationShownEnabled, and notifies so the row re-binds. If no row has the id, only the
     * notify happens.
     */
    public void setSourceChecked(int sourceId, boolean isOpen) {
        for (NewFunctionSettingItem item : items) {
            if (item.getSourceId() == sourceId) {
                item.setChecked(isOpen);
                SpeechHelper.getInstance().setLocationShownEnabled(isOpen);
                break;
            }
        }
        notifyDataSetChanged();
    }
}
