/*
 * Feeds the dictation sub-settings list, which holds two title-only switches: keeping the audio
 * recording (id 5) and adding location (id 6). getView and the inner holder follow the same
 * pattern as the main settings adapter. Turning location on may first show a permission statement
 * dialog or a runtime permission request, and the value is stored once the user answers.
 * dictationEnabled is read once from the stored speech setting at construction and decides whether
 * both rows are enabled. The host has to pass permission results to onRequestPermissionsResult,
 * which stores the outcome and rebuilds the rows.
 */
package com.android.notes.newfunction;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.android.notes.noteseditor.SpeechHelper;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.StaticUtils;

import java.util.ArrayList;
import java.util.List;

public class SmartDictationSettingAdapter extends BaseAdapter {

    private Context context;
    /**
     * Used for the finishing check before the dialog is shown and as the host for
     * showPermissionDialog. The runtime request itself casts context to Activity.
     */
    private Activity activity;
    private List<NewFunctionSettingItem> items = new ArrayList<>();
    private boolean dictationEnabled;
    /**
     * Built on first need and reused for later location toggles.
     */
    private AlertDialog permissionDialog;

    /**
     * Items stay empty until reloadItems or refreshItems is called.
     */
    public SmartDictationSettingAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        dictationEnabled = SpeechHelper.getInstance().isSpeechEnabled();
    }

    /**
     * Rebuilds without notifying; refreshItems also notifies so that visible rows re-bind.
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
     * Rows built here are all type 1; getView still handles types 0 and 2.
     */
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
        switch (getItemViewType(position)) {
            case 0: {
                SmartDictationViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.new_function_setting_list_item, null);

                    TextView titleView = convertView.findViewById(R.id.switch_title);
                    TextView descView = (TextView) convertView.findViewById(R.id.switch_desc);
                    BbkMoveBoolButton switchButton = (BbkMoveBoolButton) convertView.findViewById(R.id.switch_btn);
                    holder = new SmartDictationViewHolder(titleView, descView, switchButton);
                    convertView.setTag(holder);
                } else {
                    holder = (SmartDictationViewHolder) convertView.getTag();
                }
                final NewFunctionSettingItem item = items.get(position);
                if (item != null) {
                    holder.bind(item);
                }
                break;
            }
            case 1: {
                SmartDictationViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.new_function_setting_list_item_no_desc, null);
                    TextView titleView = (TextView) convertView.findViewById(R.id.switch_title);
                    BbkMoveBoolButton switchButton = (BbkMoveBoolButton) convertView.findViewById(R.id.switch_btn);
                    holder = new SmartDictationViewHolder(titleView, null, switchButton);
                    convertView.setTag(holder);
                } else {
                    holder = (SmartDictationViewHolder) convertView.getTag();
                }
                final NewFunctionSettingItem item = items.get(position);
                if (item != null) {
                    holder.bind(item);
                }
                break;
            }
            case 2: {
                if (convertView == null) {
                    // Type 2 shows a fixed layout with no bound data.
                    convertView = LayoutInflater.from(context).inflate(R.layout.source_of_dictation, null);
                }
                break;
            }
        }
        return convertView;
    }

    class SmartDictationViewHolder {
        private TextView titleView;
        private TextView descView;
        private BbkMoveBoolButton switchButton;

        SmartDictationViewHolder(TextView titleView, TextView descView, BbkMoveBoolButton switchButton) {
            this.titleView = titleView;
            this.descView = descView;
            this.switchButton = switchButton;
            // Colors are applied once per inflated row, because a holder is created only when a
            // new view is inflated.
            StaticUtils.setSwitchButtonColors(this.switchButton, context);
        }

        /**
         * Sets the switch from the item's stored state before attaching this item's listener. Rows
         * 5 and 6 are enabled only while dictationEnabled holds, and get a gray title otherwise.
         */
        public void bind(final NewFunctionSettingItem item) {
            titleView.setText(item.getTitle());
            if (descView != null) {
                String text = item.getDesc();
                if (TextUtils.isEmpty(text)) {
                    descView.setVisibility(View.GONE);
                } else {
                    descView.setText(text);
                    descView.setVisibility(View.VISIBLE);
                }
            }
            switch (item.getSourceId()) {
                case 4: // 智能语音
                    switchButton.setChecked(item.isChecked());
                    switchButton.setEnabled(true);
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

            // Captures the bound item so that toggles act on the row this view shows now.
            switchButton.setOnBBKCheckedChangeListener(new BbkMoveBoolButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(BbkMoveBoolButton v, boolean isOpen) {
                    NoteLog.debug("SmartDictationSettingAdapter", "onCheckedChanged sourceId:" + item.getSourceId() + ", isOpen:" + isOpen);
                    switch (item.getSourceId()) {
                        case 4: // 智能语音录音
                            // The flag is updated before refreshItems so that the rebuilt rows 5
                            // and 6 bind with the new enabled state.
                            dictationEnabled = isOpen;
                            SpeechHelper.getInstance().setSpeechEnabled(isOpen);
                            refreshItems();
                            break;
                        case 5: // 保存原录音
                            SpeechHelper.getInstance().setSpeechStoreEnabled(isOpen);
                            break;
                        case 6: // 自动添加位置信息
                            // Turning location on takes one of three paths. A new user who already
                            // holds fine-location permission and for whom isLocationPermission is
                            // true sees the statement dialog. A user without the permission gets a
                            // runtime request with code 1. Anyone else falls through and the
                            // setting is stored as on. In the first two paths nothing is stored
                            // here; the dialog buttons or onRequestPermissionsResult store it.
                            if (isOpen) {
                                if (NotesUtils.isNewUsers(context) && PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) && NotesUtils.isLocationPermission(context)) {
                                    showLocationPermissionDialog(v);
                                    break;
                                } else {
                                    if (!PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                                        break;
                                    }
                                }
                            }
                            // Reached when turning location off, or when turning it on needs no
                            // dialog or request.
                            SpeechHelper.getInstance().setLocationShownEnabled(isOpen);
                            break;
                    }
                }
            });

        }
    }

    /**
     * Builds only ids 5 and 6, both title-only, each reading its checked state from the stored
     * speech settings. When dictation is not allowed, the list is empty.
     */
    private List<NewFunctionSettingItem> buildItems() {
        final List<NewFunctionSettingItem> items = new ArrayList<>();
        boolean isDictationAllowed = NewFunctionSettingUtils.isDictationAllowed();
        if (isDictationAllowed) {
            items.add(new NewFunctionSettingItem(context.getResources().getString(R.string.save_the_audio_at_the_same_time), "",
                    SpeechHelper.getInstance().isSpeechStoreEnabled(), 5, 1));
            items.add(new NewFunctionSettingItem(context.getResources().getString(R.string.automatically_add_location_info), "",
                    SpeechHelper.getInstance().isLocationShownEnabled(), 6, 1));
        }
        return items;
    }

    /**
     * Handles only request code 1 with fine location first. The first grant result is stored as
     * the location setting, and refreshItems rebuilds rows from the stored values so the switch
     * shows the outcome. If the permission is still missing afterwards, the permission dialog is
     * opened on the activity.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != 1 || permissions == null || permissions.length <= 0 || !Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0])) {
            return;
        }
        SpeechHelper.getInstance().setLocationShownEnabled(grantResults[0] == PackageManager.PERMISSION_GRANTED);
        refreshItems();
        if (!PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            PermissionUtils.showPermissionDialog(activity, 5);
        }
    }

    /**
     * Does nothing without an activity, and shows nothing while the activity is finishing. The
     * dialog and its listeners are created on the first call, so they act on the buttonView passed
     * at that time.
     */
    private void showLocationPermissionDialog(BbkMoveBoolButton buttonView) {
        if (activity == null) {
            return;
        }
        if (permissionDialog == null) {
            permissionDialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.permission_statement)
                    .setMessage(R.string.location_permission_declaration)
                    .setPositiveButton(R.string.dialog_agree_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Agreeing stores false through saveLocationPermission, then turns the
                            // switch and the location setting on.
                            NotesUtils.saveLocationPermission(context, false);
                            buttonView.setChecked(true);
                            SpeechHelper.getInstance().setLocationShownEnabled(true);
                        }
                    })
                    .setNegativeButton(R.string.dialog_del_cancle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining turns both the switch and the setting off and closes the
                            // dialog.
                            buttonView.setChecked(false);
                            SpeechHelper.getInstance().setLocationShownEnabled(false);
                            permissionDialog.dismiss();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Dismissing with back or an outside touch acts like cancelling.
                            buttonView.setChecked(false);
                            SpeechHelper.getInstance().setLocationShownEnabled(false);
                        }
                    }).create();
        }
        if (permissionDialog != null && !activity.isFinishing()) {
            permissionDialog.show();
        }
    }
}
