/*
 * Supplies the rows of the bill-theme list: a header row that shows how many themes can still be
 * claimed, one card row for each theme described by the parallel arrays in BillThemeUtils, and a
 * closing notes-tips row. refreshItems rebuilds the whole row list from BillThemeUtils state and
 * notifies the list. getView then sends each row to a bind method by its viewType, and each bind
 * method reuses recycled views through a holder stored as the view tag. A tap on a theme card's
 * state button goes through handleThemeGet, which applies or claims the theme and then calls
 * refreshItems again, so every button shows the new state. The header's click listener either
 * opens notification settings or offers to turn on the daily bill alarm, which
 * setDailyAlarmChecked saves and schedules. The context is cast to BillThemeListActivity and to
 * Activity in several places, so it must be that activity.
 */
package com.android.notes;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.android.notes.bill.BillThemeListActivity;
import com.android.notes.bill.ClassTypeInfo;
import com.android.notes.bill.ValueHolder;
import com.android.notes.setting.NotificationManagerSettingActivity;
import com.android.notes.span.NotesSpacedTextSpan;
import com.android.notes.span.ScaledTypefaceSpan;
import com.android.notes.utils.AlarmUtils;
import com.android.notes.utils.BillThemeUtils;
import com.android.notes.utils.BillUtils;
import com.android.notes.utils.DimenUtils;
import com.android.notes.utils.Logger;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.ProductSeriesUtils;
import com.android.notes.utils.ResourceUtils;
import com.android.notes.utils.StaticUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class BillThemeListAdapter extends BaseAdapter {
    /**
     * Passed to DateUtils in both theme card holders to build the sample bill's date line, a
     * month-day part plus a 24-hour time, so every preview card shows the same moment in the
     * device's locale.
     */
    private final long DEMO_BILL_TIME = 1564819560000L;// 主题预览卡片中示例账单的时间
    /**
     * Used for inflation, resources, preferences and dialogs. It is cast to BillThemeListActivity
     * in updateTipsHeader and in the tips listener, and to Activity in isActivityAlive, so passing
     * any other kind of Context fails at those casts.
     */
    final Context context;
    /**
     * Stays null until the first refreshItems call, and getCount and getItemAt treat null as an
     * empty list. Once built, index 0 is the header row, then one row per theme, and the
     * notes-tips row comes last.
     */
    private List<BillThemeItem> items;

    /**
     * Loads no data. The caller must call refreshItems before any rows appear; until then getCount
     * returns 0.
     */
    public BillThemeListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * Returns null only before the first refreshItems call. A position outside the built list
     * throws from List.get.
     */
    public BillThemeItem getItemAt(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position. Because refreshItems rebuilds every row object, ids carry
        // no identity across refreshes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A null row maps to -1, which matches no case in getView, so that position gets back the
        // convertView it was passed.
        BillThemeItem billThemeItem = items.get(position);
        return billThemeItem != null ? billThemeItem.viewType : -1;
    }

    @Override
    public int getViewTypeCount() {
        // Covers types 0 to 3, which are the four cases in getView. ListView only hands back a
        // convertView of the same type, which is why each bind method can cast getTag() straight
        // to its own holder class. This count must stay above the largest viewType in use.
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row's viewType picks the binder: 0 is the header, 1 a theme card, 2 the notes tips,
        // 3 the default-theme card.
        int type = getItemViewType(position);
        switch (type) {
            case 0: {
                convertView = bindTipsView(position, convertView);
                break;
            }
            case 1: {
                convertView = bindThemeView(position, convertView);
                break;
            }
            case 2: {
                convertView = bindNotesTipsView(position, convertView);
                break;
            }
            case 3: {
                convertView = bindDefaultThemeView(position, convertView);
                break;
            }
        }
        return convertView;
    }

    private View bindTipsView(int position, View convertView) {
        TipsViewHolder holder;
        if (convertView == null) {
            // The row is inflated with no parent, so the layout's root parameters are not applied
            // against the list at this point.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.bill_theme_item_tips, null);
            holder = new TipsViewHolder(convertView, context);
            // One listener instance serves all three tappable header views and tells them apart by
            // comparing identities in onClick.
            TipsClickListener tipsClickListener = new TipsClickListener(holder);
            holder.openSyncText.setOnClickListener(tipsClickListener);
            holder.syncTipsHeaderView.setOnClickListener(tipsClickListener);
            holder.cancelTipsImage.setOnClickListener(tipsClickListener);
            convertView.setTag(holder);
        } else {
            holder = (TipsViewHolder) convertView.getTag();
        }
        // The unclaimed count from BillThemeUtils decides which message the header shows. The
        // number printed inside the message comes from the row's themeInfo, which refreshItems
        // filled from getGetThemeCount.
        int getCount = BillThemeUtils.getUnGetThemeCount(context);
        updateTipsHeader(holder, getCount);
        BillThemeItem item = getItemAt(position);
        if (item != null) {
            if (null != item.themeInfo) {
                // When nothing is left to claim, the header shows the all-claimed text and icon
                // with 16dp of bottom padding. Otherwise it shows the count text, hides the icon
                // and uses 20dp. Both branches set the padding, so a recycled row never keeps the
                // other branch's value.
                if (getCount == 0) {
                    holder.getThemeCountText.setText(context.getString(R.string.theme_get_all_tips));
                    holder.getAllThemeImage.setVisibility(View.VISIBLE);
                    holder.getThemeLayout.setPadding(0, 0, 0, StaticUtils.dipToPx(context, 16));
                } else {
                    // The number is emphasized by finding its digits in the already formatted
                    // message. For example, with count 3 the search string is "3". If the message
                    // places it at index 12, the span covers 12 to 13 and is drawn 1.35 times
                    // larger with 2.8 spacing.
                    int count = item.themeInfo.getValue();
                    String countTips = String.format(context.getResources().getString(R.string.bill_theme_can_get_count_tips), count);
                    SpannableString strCountTips = new SpannableString(countTips);
                    String strSource = String.format("%d", count);
                    // indexOf returns the first place the digits appear. If they do not appear at
                    // all (-1), the message is shown with no spans.
                    int tipsStart = countTips.indexOf(strSource);
                    if (tipsStart >= 0) {
                        int tipsEnd = tipsStart + strSource.length();
                        strCountTips.setSpan(new ScaledTypefaceSpan(context, 1.35f), tipsStart, tipsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        strCountTips.setSpan(new NotesSpacedTextSpan(context, 2.8f), tipsStart, tipsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    holder.getThemeCountText.setText(strCountTips);
                    holder.getAllThemeImage.setVisibility(View.GONE);
                    holder.getThemeLayout.setPadding(0, 0, 0, StaticUtils.dipToPx(context, 20));
                }
            }
        }
        // Rebinding the header also updates the reached-days dialog when it is open, so the dialog
        // follows the same data refresh as the row.
        holder.refreshReachedDays();
        return convertView;
    }

    /**
     * 更新获取主题的提示语
     */
    private void updateTipsHeader(TipsViewHolder holder, int getCount) {
        ((BillThemeListActivity) context).updateTopBgHeight(false);
        // The previous line resets the activity's top background height on every header bind,
        // before the text is chosen.
        String text;
        // The sync-tips container is hidden on every bind. Only the get-theme tips text below it
        // is filled here.
        holder.syncTipsContainer.setVisibility(View.GONE);
        // When bill events are handled, the tip includes the current run of continuous billing
        // days from BillThemeUtils. Otherwise it uses the plain daily tip.
        if (BillThemeUtils.isNeedHandleBillEvent(context)) {
            text = String.format(context.getString(R.string.bill_daily_get_theme_tips_with_continuous_bill_days), BillThemeUtils.getContinuousBillDays(context));
        } else {
            text = context.getString(R.string.bill_daily_get_theme_tips);
        }
        holder.getThemeTipsText.setText(text);
    }

    /**
     * Saves the open flag first, then has AlarmUtils update the daily alarm using the time from
     * getDailyAlarmTime, which may compute and save a default time on its first call.
     */
    void setDailyAlarmChecked(boolean isChecked) {
        Logger.debug("BillThemeListAdapter", "setDailyAlarmChecked, isChecked=" + isChecked);
        BillUtils.setBillDailyAlarmOpen(isChecked);
        AlarmUtils.updateDailyAlarm(isChecked, getDailyAlarmTime());
    }

    /**
     * Returns the saved alarm time, where -1 means none has been saved yet. In that case it builds
     * today at 20:08:00 and moves it one day ahead if that moment has passed. For example, a first
     * call at 21:30 yields tomorrow's 20:08, while a call at 09:00 yields today's. The result is
     * then saved, so later calls return that stored value unchanged.
     */
    private long getDailyAlarmTime() {
        long billDailyAlarmTime = com.android.notes.utils.BillUtils.getBillDailyAlarmTime();
        if (-1 == billDailyAlarmTime) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 20);
            calendar.set(Calendar.MINUTE, 8);
            calendar.set(Calendar.SECOND, 0);
            long alarmTime = calendar.getTime().getTime();
            if (alarmTime < System.currentTimeMillis()) {
                alarmTime += AlarmManager.INTERVAL_DAY;
            }
            com.android.notes.utils.BillUtils.setBillDailyAlarmTime(alarmTime);
            return alarmTime;
        } else {
            return billDailyAlarmTime;
        }
    }

    /**
     * Binds a theme card. Its ClassTypeInfo fields carry the theme data: code is the description,
     * type the drawable id, count the amount color id, total the label color id, and name the
     * state string "0", "1" or "2".
     */
    private View bindThemeView(final int position, View convertView) {
        ThemeViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.bill_theme_item_theme, null);
            // The holder's constructor also fills in the fixed sample bill, so only theme-specific
            // values are written on each bind.
            holder = new ThemeViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ThemeViewHolder) convertView.getTag();
        }

        final BillThemeItem item = getItemAt(position);
        if (item != null) {
            if (null != item.themeDisplay) {
                holder.descView.setText(item.themeDisplay.getCode());
                holder.themeImage.setImageResource(item.themeDisplay.getType());
                holder.setValueTextColor(item.themeDisplay.getCount());
                holder.setLabelTextColor(item.themeDisplay.getTotal());
                updateThemeButtonState(holder.stateButton, item.themeDisplay.getName());

                // The claimable count is read once per bind and captured by the click listener.
                // After a claim, refreshItems causes a rebind, which reads it again.
                final int canGetThemeCount = NotesUtils.getIntPref(context, "get_bill_theme_count");
                // The listener is replaced on every bind because a recycled holder may have been
                // showing a different position. It captures this bind's item and position.
                holder.stateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.info("BillThemeListAdapter", "click bill theme get button, theme state=" + item.themeDisplay.getName() + ", position=" + position + ", canGetThemeCount=" + canGetThemeCount);
                        handleThemeGet(item.themeDisplay.getName(), position, canGetThemeCount, item.themeDisplay.getType());
                    }
                });

                // When the product-series check passes, the card and the image are resized with
                // the same DimenUtils arguments so they stay the same size. The default-theme row
                // uses 190 where this row uses 222.
                if (ProductSeriesUtils.isNexSeries()) {
                    DimenUtils.setDimen(holder.contentCard, 492, 222, 16, 16);
                    DimenUtils.setDimen(holder.themeImage, 492, 222, 16, 16);
                }
            }
        }

        return convertView;
    }

    /**
     * Works the same way as bindThemeView, with its own layout and DefaultThemeViewHolder. The
     * ClassTypeInfo fields map to the views in the same way, and clicks go to the same
     * handleThemeGet path.
     */
    private View bindDefaultThemeView(final int position, View convertView) {
        DefaultThemeViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.bill_theme_item_theme_default, null);
            holder = new DefaultThemeViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DefaultThemeViewHolder) convertView.getTag();
        }

        final BillThemeItem item = getItemAt(position);
        if (item != null) {
            if (null != item.themeDisplay) {
                holder.descView.setText(item.themeDisplay.getCode());
                holder.themeImage.setImageResource(item.themeDisplay.getType());
                holder.setValueTextColor(item.themeDisplay.getCount());
                holder.setLabelTextColor(item.themeDisplay.getTotal());
                updateThemeButtonState(holder.stateButton, item.themeDisplay.getName());

                final int canGetThemeCount = NotesUtils.getIntPref(context, "get_bill_theme_count");
                holder.stateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.info("BillThemeListAdapter", "click bill theme get button, theme state=" + item.themeDisplay.getName() + ", position=" + position + ", canGetThemeCount=" + canGetThemeCount);
                        handleThemeGet(item.themeDisplay.getName(), position, canGetThemeCount, item.themeDisplay.getType());
                    }
                });

                if (ProductSeriesUtils.isNexSeries()) {
                    DimenUtils.setDimen(holder.contentCard, 492, 190, 16, 16);
                    DimenUtils.setDimen(holder.themeImage, 492, 190, 16, 16);
                }
            }
        }

        return convertView;
    }

    /**
     * Position 0 is the header row, so only positions above 0 can act. State "1" applies the
     * theme, "2" does nothing, and "0" claims the theme only while the count is positive,
     * otherwise a toast explains that there are not enough continuous days. Any other state is
     * ignored. Both actions end in refreshItems, so every card's button is rebound from the new
     * saved state.
     */
    private void handleThemeGet(String themeState, int position, int canGetThemeCount, int themeId) {
        if (position > 0) {
            if ("1".equals(themeState)) {
                // 切换主题
                BillThemeUtils.useTheme(context, themeId);
                refreshItems();
            } else if ("2".equals(themeState)) {
                // 正在使用的主题
            } else if ("0".equals(themeState)) {
                // 获得主题
                if (canGetThemeCount > 0) {
                    // themeId is the theme's drawable resource id, the same value that
                    // refreshItems passes to getThemeState.
                    BillThemeUtils.getTheme(context, themeId);
                    refreshItems();
                } else {
                    Toast.makeText(context, context.getString(R.string.theme_bill_continuous_days_not_enough), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Any state other than "1" or "2", null included, gets the claim appearance. All three states
     * stay clickable, so tapping the theme in use still reaches handleThemeGet, which does nothing
     * for "2". Only that state uses the muted color and background.
     */
    private void updateThemeButtonState(TextView button, String state) {
        if ("1".equals(state)) {
            // 切换主题
            button.setText(context.getString(R.string.status_ljsy));
            button.setClickable(true);
            button.setTextColor(ContextCompat.getColor(context, R.color.theme_item_state_btn_color));
            button.setBackgroundResource(R.drawable.theme_item_state_btn_bg);
        } else if ("2".equals(state)) {
            // 正在使用的主题
            button.setText(context.getString(R.string.status_zzsy));
            button.setClickable(true);
            button.setTextColor(ContextCompat.getColor(context, R.color.theme_item_state_btn_unable_color));
            button.setBackgroundResource(R.drawable.theme_item_state_btn_unable_bg);
        } else {
            // 获得主题
            button.setText(context.getString(R.string.status_lqzt));
            button.setClickable(true);
            button.setTextColor(ContextCompat.getColor(context, R.color.theme_item_state_btn_color));
            button.setBackgroundResource(R.drawable.theme_item_state_btn_bg);
        }
    }

    /**
     * The notes-tips row has no per-position data. The holder is created only so it can be stored
     * as the tag when the view is first inflated.
     */
    private View bindNotesTipsView(int position, View convertView) {
        NotesTipsViewHolder notesTipsViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.bill_theme_notes_tips, null);
            notesTipsViewHolder = new NotesTipsViewHolder(convertView);
            convertView.setTag(notesTipsViewHolder);
        } else {
            notesTipsViewHolder = (NotesTipsViewHolder) convertView.getTag();
        }
        return convertView;
    }

    /**
     * Rebuilds every row from scratch. On later calls the old rows are cleared and the list is
     * notified at once, so it sees an empty adapter until the final notify brings in the new rows.
     */
    public void refreshItems() {
        if (null == items) {
            items = new ArrayList<>();
        } else {
            items.clear();
            notifyDataSetChanged();
        }
        BillThemeItem item = new BillThemeItem();
        item.viewType = 0;
        item.themeInfo = new ValueHolder();
        // The header's displayed number comes from getGetThemeCount and is fixed in the row until
        // the next rebuild.
        item.themeInfo.setValue(BillThemeUtils.getGetThemeCount(context));
        items.add(item);

        // The descriptions must be loaded before themeDescs is read inside the loop below.
        BillThemeUtils.loadThemeDescs(context);
        // The saved theme states are read once per rebuild and passed to each getThemeState call
        // in the loop.
        JSONObject themesState = BillThemeUtils.getThemesState(context);
        // themeDrawables sets the number of theme rows. themeDescs, billValueFontColors and
        // billDescFontColors are read at the same index, so each must be at least that long. With
        // five drawables, the list holds seven rows: the header, five cards, and the notes tips at
        // index 6.
        int count = BillThemeUtils.themeDrawables.length;
        for (int i = 0; i < count; i++) {
            BillThemeItem displayItem = new BillThemeItem();
            displayItem.viewType = 1;
            displayItem.themeDisplay = new ClassTypeInfo();
            displayItem.themeDisplay.setType(BillThemeUtils.themeDrawables[i]);
            displayItem.themeDisplay.setCode(BillThemeUtils.themeDescs[i]);
            displayItem.themeDisplay.setName(BillThemeUtils.getThemeState(context, themesState, BillThemeUtils.themeDrawables[i]));
            displayItem.themeDisplay.setCount(BillThemeUtils.billValueFontColors[i]);
            displayItem.themeDisplay.setTotal(BillThemeUtils.billDescFontColors[i]);
            items.add(displayItem);
        }

        BillThemeItem notesTipsItem = new BillThemeItem();
        notesTipsItem.viewType = 2;
        items.add(notesTipsItem);
        notifyDataSetChanged();
    }

    /**
     * Click handler for the tips header. openSyncText and syncTipsHeaderView open the notification
     * settings, cancelTipsImage asks whether to turn on the daily bill alarm, and other views are
     * ignored. context must be a BillThemeListActivity.
     */
    private class TipsClickListener implements View.OnClickListener {
        /**
         * Holds the notification-permission dialog across clicks. It is passed back into
         * createNotificationPermissionDialog, so the helper receives the previous instance each
         * time.
         */
        private AlertDialog dialog;
        final TipsViewHolder tipsHolder;

        TipsClickListener(TipsViewHolder tipsHolder) {
            this.tipsHolder = tipsHolder;
        }

        public void onClick(View view) {
            // openSyncText and the header view open notification settings through the else branch.
            // Only cancelTipsImage builds the alarm dialog, and any other view does nothing.
            if (view != this.tipsHolder.openSyncText && view != this.tipsHolder.syncTipsHeaderView) {
                if (view == this.tipsHolder.cancelTipsImage) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BillThemeListAdapter.this.context);
                    builder.setTitle(R.string.tips).setMessage(R.string.dialog_open_bill_daily_alarm).setPositiveButton(R.string.dialog_del_OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // If notifications are off, this path only offers the permission
                            // dialog and records that auto bill was opened. The alarm is not
                            // turned on and the tips stay visible.
                            if (!StaticUtils.areNotificationsEnabled("com.android.notes")) {
                                Logger.debug("BillThemeListAdapter", "notification is close!");

                                TipsClickListener.this.dialog = NotesUtils.createNotificationPermissionDialog(BillThemeListAdapter.this.context, TipsClickListener.this.dialog);
                                if (TipsClickListener.this.dialog != null) {
                                    TipsClickListener.this.dialog.setCanceledOnTouchOutside(true);
                                    // Dialogs are shown only while the activity is not finishing,
                                    // because showing a dialog for a finishing activity can fail.
                                    // If the activity is finishing, the flag is not recorded
                                    // either.
                                    if (BillThemeListAdapter.this.isActivityAlive()) {
                                        TipsClickListener.this.dialog.show();
                                        BillUtils.setAutoBillEverOpened(true);
                                    }
                                }
                            } else {
                                // With notifications on, the alarm is enabled, the tips collapse,
                                // the activity animates its top background, and the tip is saved
                                // as hidden so it is not offered again.
                                BillThemeListAdapter.this.setDailyAlarmChecked(true);
                                TipsClickListener.this.tipsHolder.collapseTips();
                                ((BillThemeListActivity)BillThemeListAdapter.this.context).animateTopBgAlpha();
                                BillUtils.setThemeListBillDailyAlarmTipsShow(false);
                            }

                        }
                    }).setNegativeButton(R.string.dialog_del_cancle, new DialogInterface.OnClickListener() {
                        // Declining still collapses the tips and saves them as hidden. It just
                        // leaves the alarm off.
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            TipsClickListener.this.tipsHolder.collapseTips();
                            ((BillThemeListActivity)BillThemeListAdapter.this.context).animateTopBgAlpha();
                            BillUtils.setThemeListBillDailyAlarmTipsShow(false);
                        }
                    });
                    // The dialog can be dismissed by touching outside it, which runs neither
                    // button handler, so the tips remain and nothing is saved.
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setCanceledOnTouchOutside(true);
                    if (BillThemeListAdapter.this.isActivityAlive()) {
                        alertDialog.show();
                    }
                }
            } else {
                Logger.info("BillThemeListAdapter", "click daily bill alarm guide");

                // The extra tells the settings screen it was opened for the daily alarm.
                // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even from a context that is
                // not an Activity.
                Intent intent = new Intent(BillThemeListAdapter.this.context, NotificationManagerSettingActivity.class);
                intent.putExtra("extra_is_daily_alarm_key", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BillThemeListAdapter.this.context.startActivity(intent);
            }

        }
    }

    /**
     * Also false when the context is null. The cast requires an Activity context.
     */
    final boolean isActivityAlive() {
        return (context != null && !((Activity) context).isFinishing());
    }

    /**
     * Static, so it holds no adapter reference. It reaches the context only through a
     * WeakReference, and its handlers stop early once that reference is cleared.
     */
    static class TipsViewHolder {
        WeakReference<Context> contextRef;
        LinearLayout getThemeLayout;
        TextView getThemeCountText;
        ImageView getAllThemeImage;
        View syncTipsHeaderView;
        View syncTipsContainer;
        TextView syncTipsText;
        TextView openSyncText;
        LinearLayout reachedDaysLayout;
        ImageView cancelTipsImage;
        TextView getThemeTipsText;
        TextView reachedDaysText;
        /**
         * The most recently created reached-days dialog. reachedDaysText and reachedDaysLayout
         * point into its view only while it is open and are nulled when it is dismissed.
         */
        AlertDialog reachedDaysDialog;

        TipsViewHolder(View view, Context context) {
            contextRef = new WeakReference<>(context);
            StaticUtils.switchViewNightMode(view, 0);
            getThemeLayout = view.findViewById(R.id.ly_get_theme);
            getThemeCountText = view.findViewById(R.id.tv_get_theme_count);
            getAllThemeImage = view.findViewById(R.id.iv_get_all_theme);
            syncTipsHeaderView = view.findViewById(R.id.stick_top_header_sync_tips_view);
            // collapseTips animates the height of this parent container, not the header view
            // itself.
            syncTipsContainer = (View)syncTipsHeaderView.getParent();
            syncTipsText = view.findViewById(R.id.sync_tips);
            syncTipsText.setText(NotesApplication.getInstance().getString(R.string.bill_daily_tips));
            openSyncText = view.findViewById(R.id.open_sync);
            cancelTipsImage = view.findViewById(R.id.cancel_tips);
            getThemeTipsText = view.findViewById(R.id.tv_get_theme_tips);
            StaticUtils.switchViewNightMode(cancelTipsImage, 0);
            // Each tap inflates a new dialog view and replaces reachedDaysDialog, so
            // refreshReachedDays always targets the latest one.
            getThemeTipsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contextRef == null) {
                        return;
                    }
                    Context context = contextRef.get();
                    if (context == null) {
                        return;
                    }

                    @SuppressLint("InflateParams") View dialogView = LayoutInflater.from(context).inflate(R.layout.bill_theme_reached_days_tips, null);
                    reachedDaysText = dialogView.findViewById(R.id.tv_reached_days_tips);
                    reachedDaysLayout = dialogView.findViewById(R.id.ly_reached_days);
                    // The dialog is filled before it is created and shown, so it opens with the
                    // current data.
                    fillReachedDays();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.tips)
                            .setView(dialogView)
                            .setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    reachedDaysDialog = builder.create();
                    reachedDaysDialog.setCanceledOnTouchOutside(true);
                    reachedDaysDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Logger.debug("BillThemeListAdapter", "TipsViewHolder mDialog onDismiss");
                            // Clearing these makes later fillReachedDays calls skip the view
                            // updates once the dialog is gone.
                            reachedDaysText = null;
                            reachedDaysLayout = null;
                        }
                    });
                    if (isContextAlive()) {
                        reachedDaysDialog.show();
                    }
                }
            });

            ResourceUtils.setMonsterDrawable(view.findViewById(R.id.stick_top_header_sync_tips_view), R.drawable.shape_bill_theme_tips_background, true);
        }

        /**
         * 收起头部的提示
         */
        public void collapseTips() {
            // Animates the container from its measured height down to 0 over 300 ms. Each frame
            // writes the rounded value into the layout params and requests layout; for example,
            // 57.6 becomes 58. When the animation ends, the container is set to GONE.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(syncTipsContainer.getHeight(), 0);
            valueAnimator.setDuration(300);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.start();
            valueAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Object value = animation.getAnimatedValue();
                            if (value != null) {
                                float offsetY = ((Float) value).floatValue();
                                syncTipsContainer.getLayoutParams().height = (int) (offsetY + 0.5f);
                                syncTipsContainer.requestLayout();
                            }
                        }
                    });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    syncTipsContainer.setVisibility(View.GONE);
                }
            });
        }

        /**
         * Refreshes only while the dialog is showing and the activity is not finishing. Otherwise
         * the new data waits until the next time the dialog is opened.
         */
        public void refreshReachedDays() {
            if (reachedDaysDialog != null && reachedDaysDialog.isShowing() && isContextAlive()) {
                Logger.debug("BillThemeListAdapter", "<dialogUpdate> start");
                fillReachedDays();
            }
        }

        /**
         * Shows the count of recent bill dates and fills the first children of ly_reached_days
         * with them. Every child is cast to TextView. With 3 dates and 7 children, children 0 to 2
         * show dates and 3 to 6 are hidden. Dates beyond the number of children are not shown.
         */
        private void fillReachedDays() {
            List<String> reachedDays = BillThemeUtils.getRecentBillDates(NotesApplication.getInstance());
            int reachedDaysCount = reachedDays.size();
            if (reachedDaysText != null) {
                reachedDaysText.setText(String.format(NotesApplication.getInstance().getString(R.string.bill_theme_reached_days), reachedDaysCount));
            }
            if (reachedDaysLayout != null) {
                int childCount = reachedDaysLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    TextView child = (TextView) reachedDaysLayout.getChildAt(i);
                    if (i < reachedDaysCount) {
                        child.setVisibility(View.VISIBLE);
                        child.setText(reachedDays.get(i));
                    } else {
                        child.setVisibility(View.GONE);
                    }
                }
            }
        }

        private boolean isContextAlive() {
            if (contextRef != null) {
                Context context = contextRef.get();
                return context != null && !((Activity) context).isFinishing();
            }
            return false;
        }
    }

    /**
     * An inner class, so it uses the adapter's context. The sample bill's amounts, text, date,
     * sizes and padding are set once when the holder is created. Per bind, only the colors, image,
     * description and button change through the adapter.
     */
    private class ThemeViewHolder {
        TextView descView;
        ImageView themeImage;
        CardView contentCard;
        TextView todayExpenditureValue;
        TextView monthExpenditureValue;
        TextView monthIncomeValue;
        TextView contentText;
        TextView dateText;
        TextView expenseValue;
        TextView todayExpenditureLabel;
        TextView monthIncomeLabel;
        TextView monthExpenditureLabel;
        TextView lastBillText;
        public TextView stateButton;

        ThemeViewHolder(View view) {
            @SuppressLint("WrongViewCast") TextView descView = view.findViewById(R.id.tv_theme_desc);
            this.descView = descView;
            this.contentCard = view.findViewById(R.id.ly_bill_content_theme);
            this.themeImage = view.findViewById(R.id.iv_theme);
            this.stateButton = view.findViewById(R.id.tv_theme_state);
            StaticUtils.switchViewNightMode(this.contentCard, 0);
            this.todayExpenditureValue = view.findViewById(R.id.today_expenditure_value);
            this.monthExpenditureValue = view.findViewById(R.id.month_expenditure_value);
            this.monthIncomeValue = view.findViewById(R.id.month_income_value);
            this.contentText = view.findViewById(R.id.content);
            this.dateText = view.findViewById(R.id.date);
            this.expenseValue = view.findViewById(R.id.expense_value);
            this.todayExpenditureLabel = (TextView) view.findViewById(R.id.today_expenditure);
            this.monthIncomeLabel = (TextView) view.findViewById(R.id.month_income);
            this.monthExpenditureLabel = (TextView) view.findViewById(R.id.month_expenditure);
            this.lastBillText = (TextView) view.findViewById(R.id.last_bill_text);

            // Two sample amounts go through amountFormat, and the income and expense amounts are
            // set as literal strings.
            this.todayExpenditureValue.setText(com.android.notes.bill.BillUtils.amountFormat.format(1200L));
            this.monthExpenditureValue.setText(com.android.notes.bill.BillUtils.amountFormat.format(2200L));
            this.monthIncomeValue.setText("600.00");
            this.contentText.setText(context.getResources().getString(R.string.bill_wealth_management));
            this.dateText.setText(DateUtils.formatDateTime(context, DEMO_BILL_TIME, DateUtils.FORMAT_NO_YEAR) + " " + DateUtils.formatDateTime(context, DEMO_BILL_TIME, DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_SHOW_TIME));
            this.expenseValue.setText("+500.00");
            // When the version check passes, the month values' top margins are set to 0. Setting
            // the params back on each view makes the change take effect.
            if (StaticUtils.isRomVersionAtLeast11()) {
                ((ViewGroup.MarginLayoutParams) monthExpenditureValue.getLayoutParams()).topMargin = 0;
                monthExpenditureValue.setLayoutParams(monthExpenditureValue.getLayoutParams());
                ((ViewGroup.MarginLayoutParams) monthIncomeValue.getLayoutParams()).topMargin = 0;
                monthIncomeValue.setLayoutParams(monthIncomeValue.getLayoutParams());
            }
            // Both values come from one of two dimension sets chosen by the version check.
            // topMargin is applied below as top padding, not as a margin.
            int textSize = 0;
            int topMargin = 0;
            if (StaticUtils.isRomVersionAtLeast11()) {
                textSize = context.getResources().getDimensionPixelSize(R.dimen.jovi_os_main_bill_card_number_size);
                topMargin = context.getResources().getDimensionPixelSize(R.dimen.jovi_os_main_bill_card_small_number_margin_top);
            } else {
                textSize = context.getResources().getDimensionPixelSize(R.dimen.main_bill_card_number_size);
                topMargin = context.getResources().getDimensionPixelSize(R.dimen.main_bill_card_big_number_margin_top);
            }
            this.monthExpenditureValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            this.monthIncomeValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            this.expenseValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // Keeps the existing start, end and bottom padding and replaces only the top. Relative
            // padding keeps start and end correct in right-to-left layouts.
            int left = this.todayExpenditureValue.getPaddingStart();
            int right = this.todayExpenditureValue.getPaddingEnd();
            int bottom = this.todayExpenditureValue.getPaddingBottom();
            this.todayExpenditureValue.setPaddingRelative(
                    left, topMargin,
                    right, bottom);
            ResourceUtils.setCardRadius(contentCard, R.dimen.notes_list_item_radius, true);
        }

        /**
         * Takes a color resource id, not a color value, and resolves it through ContextCompat
         * before applying it to the four amount views.
         */
        public void setValueTextColor(int themeNameColorId) {
            int themeNameColor = ContextCompat.getColor(context, themeNameColorId);
            this.todayExpenditureValue.setTextColor(themeNameColor);
            this.monthExpenditureValue.setTextColor(themeNameColor);
            this.monthIncomeValue.setTextColor(themeNameColor);
            this.expenseValue.setTextColor(themeNameColor);
        }

        /**
         * Also takes a resource id. It colors the description, the labels, the last-bill text and
         * the date, which leaves the amounts to setValueTextColor.
         */
        public void setLabelTextColor(int themeColorId) {
            int themeColor = ContextCompat.getColor(context, themeColorId);
            this.contentText.setTextColor(themeColor);
            this.todayExpenditureLabel.setTextColor(themeColor);
            this.monthIncomeLabel.setTextColor(themeColor);
            this.monthExpenditureLabel.setTextColor(themeColor);
            this.lastBillText.setTextColor(themeColor);
            this.dateText.setTextColor(themeColor);
        }
    }

    /**
     * Built like ThemeViewHolder, and additionally sets the top padding of the month_value
     * container by the same version check.
     */
    private class DefaultThemeViewHolder {
        TextView descView;
        ImageView themeImage;
        CardView contentCard;
        TextView todayExpenditureValue;
        TextView monthExpenditureValue;
        TextView monthIncomeValue;
        TextView contentText;
        TextView dateText;
        TextView expenseValue;
        TextView todayExpenditureLabel;
        TextView monthIncomeLabel;
        TextView monthExpenditureLabel;
        TextView lastBillText;
        public TextView stateButton;

        DefaultThemeViewHolder(View view) {
            @SuppressLint("WrongViewCast") TextView themeDesc = view.findViewById(R.id.tv_theme_desc);
            this.descView = themeDesc;
            this.contentCard = view.findViewById(R.id.ly_bill_content_theme);
            this.themeImage = view.findViewById(R.id.iv_theme);
            this.stateButton = view.findViewById(R.id.tv_theme_state);
            StaticUtils.switchViewNightMode(this.contentCard, 0);

            this.todayExpenditureValue = view.findViewById(R.id.today_expenditure_value);
            this.monthExpenditureValue = view.findViewById(R.id.month_expenditure_value);
            this.monthIncomeValue = view.findViewById(R.id.month_income_value);
            this.contentText = view.findViewById(R.id.content);
            this.dateText = view.findViewById(R.id.date);
            this.expenseValue = view.findViewById(R.id.expense_value);

            this.todayExpenditureLabel = (TextView) view.findViewById(R.id.today_expenditure);
            this.monthIncomeLabel = (TextView) view.findViewById(R.id.month_income);
            this.monthExpenditureLabel = (TextView) view.findViewById(R.id.month_expenditure);
            this.lastBillText = (TextView) view.findViewById(R.id.last_bill_text);

            this.todayExpenditureValue.setText(com.android.notes.bill.BillUtils.amountFormat.format(1200L));
            this.monthExpenditureValue.setText(com.android.notes.bill.BillUtils.amountFormat.format(2200L));
            this.monthIncomeValue.setText("600.00");
            this.contentText.setText(context.getResources().getString(R.string.bill_wealth_management));
            this.dateText.setText(DateUtils.formatDateTime(context, DEMO_BILL_TIME, DateUtils.FORMAT_NO_YEAR) + " " + DateUtils.formatDateTime(context, DEMO_BILL_TIME, DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_SHOW_TIME));
            this.expenseValue.setText("+500.00");

            // The month_value container gets a version-dependent top padding, keeping its start,
            // end and bottom padding.
            View indicatorView = view.findViewById(R.id.month_value);
            if (StaticUtils.isRomVersionAtLeast11()) {
                indicatorView.setPaddingRelative(indicatorView.getPaddingStart(), context.getResources().getDimensionPixelSize(R.dimen.jovi_os_main_bill_card_small_number_margin_top), indicatorView.getPaddingEnd(), indicatorView.getPaddingBottom());
            } else {
                indicatorView.setPaddingRelative(indicatorView.getPaddingStart(), context.getResources().getDimensionPixelSize(R.dimen.main_bill_card_small_number_margin_top), indicatorView.getPaddingEnd(), indicatorView.getPaddingBottom());
            }
            int textSize = 0;
            int topMargin = 0;
            if (StaticUtils.isRomVersionAtLeast11()) {
                textSize = context.getResources().getDimensionPixelSize(R.dimen.jovi_os_main_bill_card_number_size);
                topMargin = context.getResources().getDimensionPixelSize(R.dimen.jovi_os_main_bill_card_small_number_margin_top);
            } else {
                textSize = context.getResources().getDimensionPixelSize(R.dimen.main_bill_card_number_size);
                // The non-version branch here uses the big-number top dimension for
                // todayExpenditureValue, while month_value above uses the small-number one.
                topMargin = context.getResources().getDimensionPixelSize(R.dimen.main_bill_card_big_number_margin_top);
            }
            this.monthExpenditureValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            this.monthIncomeValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            this.expenseValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            int left = this.todayExpenditureValue.getPaddingStart();
            int right = this.todayExpenditureValue.getPaddingEnd();
            int bottom = this.todayExpenditureValue.getPaddingBottom();
            this.todayExpenditureValue.setPaddingRelative(left, topMargin, right, bottom);
            ResourceUtils.setCardRadius(contentCard, R.dimen.notes_list_item_radius, true);
        }

        public void setValueTextColor(int themeNameColorId) {
            int themeNameColor = ContextCompat.getColor(context, themeNameColorId);
            this.todayExpenditureValue.setTextColor(themeNameColor);
            this.monthExpenditureValue.setTextColor(themeNameColor);
            this.monthIncomeValue.setTextColor(themeNameColor);
            this.expenseValue.setTextColor(themeNameColor);
        }

        public void setLabelTextColor(int themeColorId) {
            int themeColor = ContextCompat.getColor(context, themeColorId);
            this.contentText.setTextColor(themeColor);
            this.todayExpenditureLabel.setTextColor(themeColor);
            this.monthIncomeLabel.setTextColor(themeColor);
            this.monthExpenditureLabel.setTextColor(themeColor);
            this.lastBillText.setTextColor(themeColor);
            this.dateText.setTextColor(themeColor);
        }
    }

    /**
     * Looked up once at inflation and stored as the row's tag by bindNotesTipsView.
     */
    private class NotesTipsViewHolder {
        LinearLayout attentionLayout;

        NotesTipsViewHolder(View view) {
            this.attentionLayout = (LinearLayout) view.findViewById(R.id.ly_attention);
        }
    }

    /**
     * One list row. The header row (type 0) uses themeInfo, theme rows (types 1 and 3) use
     * themeDisplay, and the notes-tips row (type 2) uses neither.
     */
    public class BillThemeItem {
        public ValueHolder themeInfo;//0-view的主显示内容（主显示数字信息）
        public ClassTypeInfo themeDisplay;//1-view的主显示内容（描述和图标）
        /**
         * Read by getItemViewType. It must be 0 to 3 to match a case in getView and stay under
         * getViewTypeCount.
         */
        public int viewType;
    }
}
