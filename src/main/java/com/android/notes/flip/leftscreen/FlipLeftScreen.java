/*
 * Drives a home-screen app widget that shows up to three to-do rows or an empty-state prompt. A
 * status broadcast with the WIDGET_STATUS_CHANGE extra, or a regular widget update, sets context,
 * dataSource and the target ids, then calls refreshData, which starts a DataLoadTask built from
 * this provider and the repository. updateWidget takes a loaded list and a total count and
 * rebuilds the whole RemoteViews layout. It pushes that layout either to the stored id array or to
 * the single stored id. Because refreshData and updateWidget read these fields, both entry points
 * set them before calling refreshData.
 */
package com.android.notes.flip.leftscreen;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Annotation;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.android.notes.R;
import com.android.notes.flip.FlipActivity;
import com.android.notes.todo.entity.ToDoBean;
import com.android.notes.utils.BundleUtils;
import com.android.notes.utils.LogUtils2;

import loader.DataLoadTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import datasource.ToDoRepository;

import todoutils.ColorKeyAllocator;

public class FlipLeftScreen extends AppWidgetProvider {

    private static final String TAG = "FlipLeftScreen";

    /**
     * Single target id, used only when updateIds is null; a status broadcast sets it from the
     * first id and onUpdate from the last one.
     */
    private int appWidgetId;

    /**
     * When non-null, updateWidget sends the layout to every id in this array instead of
     * appWidgetId.
     */
    private int[] updateIds;

    private List todoList = new ArrayList();

    private ToDoRepository dataSource;

    private DataLoadTask refreshTask;

    /**
     * Captured from the latest broadcast; updateWidget needs it for the package name, strings,
     * colors and the widget manager.
     */
    private Context context;

    /**
     * Maps a to-do color key to a background drawable resource id for a row; any key other than
     * the three listed falls back to the initial id, and a null key throws NullPointerException
     * from the string switch.
     */
    private int getColorResource(String colorKey) {
        int resource = 2131232786;
        switch (colorKey) {
            case "color1":
                resource = 2131231619;
                break;
            case "color2":
                resource = 2131231620;
                break;
            case "color3":
                resource = 2131231621;
                break;
            default:
        }
        return resource;
    }

    /**
     * Cancels and releases any earlier load first, so only the newest load is live; dataSource
     * must already be set, as the task is built from it.
     */
    public void refreshData() {
        LogUtils2.print(TAG, "refreshData: ");
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask.release();
            refreshTask = null;
        }
        refreshTask = new DataLoadTask(this, dataSource);
        refreshTask.execute();
    }

    /**
     * Rows map by list index: 0 to item0, 1 to item1, 2 to item2, and later entries are not shown,
     * while totalCount is printed as given; for example five to-dos with totalCount 5 show three
     * rows and the number 5.
     */
    public void updateWidget(List todoList, int totalCount) {
        this.todoList.clear();
        this.todoList.addAll(todoList);
        // A fresh RemoteViews replaces everything on the widget, so each branch sets the
        // visibility of every view it relies on.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), 2131493164);
        if (this.todoList.size() == 0) {
            LogUtils2.print(TAG, "empty");
            //空白提示布局
            remoteViews.setViewVisibility(R.id.tv_empty, View.VISIBLE);
            //todo列表
            remoteViews.setViewVisibility(R.id.ll_todo, View.GONE);
            // The cast requires the string resource to carry annotation markup, because only
            // styled text comes back as a SpannedString.
            SpannedString charSequence = (SpannedString) context.getText(2131757809);
            Annotation[] ants = charSequence.getSpans(0, charSequence.length(), Annotation.class);
            //使用该类使部分文字着色
            SpannableString spannableString = new SpannableString(charSequence);
            CharSequence iconText = "";
            CharSequence addMsgText = "";
            // The text before the img/icon annotation becomes the icon label, and the text from
            // the start of the fontColor/color annotation to the end becomes the message; if
            // either annotation is absent, its text stays empty.
            for (Annotation ant : ants) {
                if (ant.getKey().equals("img") && ant.getValue().equals("icon")) {
                    iconText = spannableString.subSequence(0, charSequence.getSpanStart(ant));
                }
                if (ant.getKey().equals("fontColor") && ant.getValue().equals("color")) {
                    // Span positions are read from the original text but applied to the copy,
                    // which holds the same characters, so the offsets line up.
                    spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(2131100205, context.getTheme())), charSequence.getSpanStart(ant), charSequence.getSpanEnd(ant), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    addMsgText = spannableString.subSequence(charSequence.getSpanStart(ant), spannableString.length());
                }
            }
            remoteViews.setTextViewText(R.id.tv_empty_icon, iconText);
            // The drawable goes in the right-hand slot, so it appears after the icon label text.
            remoteViews.setTextViewCompoundDrawables(R.id.tv_empty_icon, 0, 0, 2131231615, 0);
            remoteViews.setTextViewText(R.id.tv_empty_text, addMsgText);
        } else {
            LogUtils2.print(TAG, "show data");
            //空白提示布局
            remoteViews.setViewVisibility(R.id.tv_empty, View.GONE);
            //todo列表
            remoteViews.setViewVisibility(R.id.ll_todo, View.VISIBLE);
            remoteViews.setTextViewText(R.id.tv_total_todo_num, String.valueOf(totalCount));
            // More than two entries fill item1 and item2. Exactly two fill item1 and hide item2.
            // One entry hides both, and item0 is filled below in every non-empty case.
            if (this.todoList.size() > 2) {
                remoteViews.setViewVisibility(R.id.ll_todo_item2, View.VISIBLE);//item2
                remoteViews.setViewVisibility(R.id.ll_todo_item1, View.VISIBLE);//item1
                remoteViews.setTextViewText(R.id.tv_todo_item2, ((ToDoBean) this.todoList.get(2)).content);
                remoteViews.setInt(R.id.ll_todo_item2, "setBackgroundResource", getColorResource(((ToDoBean) this.todoList.get(2)).colorKey));
                remoteViews.setTextViewText(R.id.tv_todo_item1, ((ToDoBean) this.todoList.get(1)).content);
                remoteViews.setInt(R.id.ll_todo_item1, "setBackgroundResource", getColorResource(((ToDoBean) this.todoList.get(1)).colorKey));
                // A reminderTime above zero shows the formatted reminder and repeat mode; zero or
                // a negative value hides the time view.
                if (((ToDoBean) this.todoList.get(2)).reminderTime > 0) {
                    remoteViews.setViewVisibility(R.id.tv_todo_time_item2, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.tv_todo_time_item2, ColorKeyAllocator.formatReminder(context, ((ToDoBean) this.todoList.get(2)).reminderTime, ((ToDoBean) this.todoList.get(2)).repeatMode));
                } else {
                    remoteViews.setViewVisibility(R.id.tv_todo_time_item2, View.GONE);
                }
                if (((ToDoBean) this.todoList.get(1)).reminderTime > 0) {
                    remoteViews.setViewVisibility(R.id.tv_todo_time_item1, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.tv_todo_time_item1, ColorKeyAllocator.formatReminder(context, ((ToDoBean) this.todoList.get(1)).reminderTime, ((ToDoBean) this.todoList.get(1)).repeatMode));
                } else {
                    remoteViews.setViewVisibility(R.id.tv_todo_time_item1, View.GONE);
                }
            } else if (this.todoList.size() == 2) {
                remoteViews.setViewVisibility(R.id.ll_todo_item1, View.VISIBLE);//item1
                remoteViews.setTextViewText(R.id.tv_todo_item1, ((ToDoBean) this.todoList.get(1)).content);
                remoteViews.setInt(R.id.ll_todo_item1, "setBackgroundResource", getColorResource(((ToDoBean) this.todoList.get(1)).colorKey));
                remoteViews.setViewVisibility(R.id.ll_todo_item2, View.GONE);//item2
                if (((ToDoBean) this.todoList.get(1)).reminderTime > 0) {
                    remoteViews.setViewVisibility(R.id.tv_todo_time_item1, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.tv_todo_time_item1, ColorKeyAllocator.formatReminder(context, ((ToDoBean) this.todoList.get(1)).reminderTime, ((ToDoBean) this.todoList.get(1)).repeatMode));
                } else {
                    remoteViews.setViewVisibility(R.id.tv_todo_time_item1, View.GONE);
                }
            } else {
                remoteViews.setViewVisibility(R.id.ll_todo_item2, View.GONE);//item2
                remoteViews.setViewVisibility(R.id.ll_todo_item1, View.GONE);//item1
            }
            // Index 0 always exists here because the list is non-empty in this branch.
            if (((ToDoBean) this.todoList.get(0)).reminderTime > 0) {
                remoteViews.setViewVisibility(R.id.tv_todo_time_item0, View.VISIBLE);
                remoteViews.setTextViewText(R.id.tv_todo_time_item0, ColorKeyAllocator.formatReminder(context, ((ToDoBean) this.todoList.get(0)).reminderTime, ((ToDoBean) this.todoList.get(0)).repeatMode));
            } else {
                remoteViews.setViewVisibility(R.id.tv_todo_time_item0, View.GONE);
            }
            remoteViews.setTextViewText(R.id.tv_todo_item0, ((ToDoBean) this.todoList.get(0)).content);
            remoteViews.setInt(R.id.ll_todo_item0, "setBackgroundResource", getColorResource(((ToDoBean) this.todoList.get(0)).colorKey));
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // After a status broadcast only the single widget id it stored is updated; after onUpdate
        // every id it was given is updated.
        // A host replaces the whole widget with each update, so the tap target goes with the to-dos.
        remoteViews.setOnClickPendingIntent(R.id.left_screen_top_layout, PendingIntent.getActivity(context, 0,
                new Intent(context, FlipActivity.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        if (updateIds != null) {
            appWidgetManager.updateAppWidget(updateIds, remoteViews);
        } else {
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        LogUtils2.print(TAG, "---onDeleted---");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        LogUtils2.print(TAG, "---onDisabled---");
        // Stops a load that is still running once the last widget instance is removed.
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask.release();
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        LogUtils2.print(TAG, "---onEnabled---");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The repository and context are set on every broadcast, before any handling reads them.
        dataSource = new ToDoRepository();
        this.context = context;
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            // Update broadcasts that carry the status extra are handled here and consumed: the
            // return skips the default dispatch, so onUpdate does not run for them.
            if (extras != null && extras.containsKey("WIDGET_STATUS_CHANGE")) {
                int[] appWidgetIds = BundleUtils.getIntArray(intent, AppWidgetManager.EXTRA_APPWIDGET_IDS, null);
                int activeCode = BundleUtils.getInt(intent, "WIDGET_STATUS_CHANGE", 0);
                LogUtils2.print(TAG, "activeCode:" + activeCode);
                if (appWidgetIds != null && appWidgetIds.length > 0) {
                    LogUtils2.print(TAG, "appWidgetIds:" + Arrays.toString(appWidgetIds));
                    // Only the first id is kept; with no ids or an empty array, nothing is
                    // refreshed.
                    appWidgetId = appWidgetIds[0];
                    // Only code 10 reloads the to-dos; any other value, including the default 0
                    // when the extra has no int, only logs.
                    if (activeCode == 10) {
                        LogUtils2.print(TAG, "---todo update---");
                        refreshData();
                    } else {
                        LogUtils2.print(TAG, "---todo underexposure---");
                    }
                }
                return;
            }
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        LogUtils2.print(TAG, "---onUpdate---");
        // Each id first gets a bare layout with only the tap target, so tapping the widget works
        // before the load finishes.
        for (int id : appWidgetIds) {
            // The same request code and intent are used for every id, so with FLAG_UPDATE_CURRENT
            // all ids share one PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, FlipActivity.class),
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), 2131493164);
            remoteViews.setOnClickPendingIntent(R.id.left_screen_top_layout, pendingIntent);
            appWidgetManager.updateAppWidget(id, remoteViews);
        }
        // the update replaced the shown to-dos: they are loaded again, once for all ids
        if (appWidgetIds.length > 0) {
            this.context = context;
            dataSource = new ToDoRepository();
            // For ids {7, 9}, appWidgetId becomes 9 and updateIds {7, 9}; since updateIds is
            // non-null, updateWidget renders the to-dos on both.
            appWidgetId = appWidgetIds[appWidgetIds.length - 1];
            updateIds = appWidgetIds;
            refreshData();
        }
    }
}
