/*
 * Defines the single ItemLister that the search provider uses. It is an anonymous subclass of
 * EmptyItemLister that ignores its boolean argument and builds a fresh list on every call. Which
 * entries appear depends on StaticUtils.isOverseasRom(): that branch yields two entries (display
 * style and sort order), and the other yields three (dictation, skin style and sort order). Each
 * entry's title is the app name, and its screenTitle is the app name followed by " > " and the
 * setting label. Together, className and intentAction name the screen that a search hit opens.
 */
package com.android.notes.settingsearch;

import android.content.Context;
import android.content.res.Resources;

import com.android.notes.R;
import com.android.notes.utils.StaticUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingsIndexables {

    /**
     * Overrides the null-returning base method, so the provider always receives a non-null list,
     * even when it holds no rows.
     */
    public static final SearchableItemSource.ItemLister ITEM_LISTER = new EmptyItemLister() {
        @Override
        public List<SearchableEntry> listItems(Context context, boolean packageHasBeenDeleted) {
            List<SearchableEntry> searchableEntryList = new ArrayList<>();
            Resources resources = context.getResources();
            SearchableEntry searchableEntry = new SearchableEntry(context);
            if (StaticUtils.isOverseasRom()) {
                //显示样式
                searchableEntry = new SearchableEntry(context);
                searchableEntry.title = resources.getString(R.string.app_name);
                // With app name A and setting label B, this gives "A > B", following the separator
                // described on SearchableEntry.screenTitle.
                searchableEntry.screenTitle = resources.getString(R.string.app_name) + " > " + resources.getString(
                        R.string.setting_list_display_style);
                searchableEntry.className = "com.android.notes.setting.SettingsActivity";
                searchableEntry.intentAction = "com.android.notes.settings";
                // The same key strings are used in both branches, so a key refers to the same
                // preference whichever ROM branch runs.
                searchableEntry.key = "display_list_style";
                searchableEntryList.add(searchableEntry);

                //排序方式
                searchableEntry = new SearchableEntry(context);
                searchableEntry.title = resources.getString(R.string.app_name);
                searchableEntry.screenTitle = resources.getString(R.string.app_name) + " > " + resources.getString(
                        R.string.setting_list_sort_order);
                searchableEntry.className = "com.android.notes.setting.SettingsActivity";
                searchableEntry.intentAction = "com.android.notes.settings";
                searchableEntry.key = "display_list_sort";
                searchableEntryList.add(searchableEntry);
            } else {
                //智能听写
                searchableEntry = new SearchableEntry(context);
                searchableEntry.title = resources.getString(R.string.app_name);
                searchableEntry.screenTitle = resources.getString(R.string.app_name) + " > " + resources.getString(
                        R.string.dictation_preferences);
                searchableEntry.className = "com.android.notes.newfunction.SmartDictationSettingActivity";
                searchableEntry.intentAction = "com.android.notes.dictation";
                // This dictation entry is the only one that sets no key.
                searchableEntryList.add(searchableEntry);

                //皮肤-显示样式
                searchableEntry = new SearchableEntry(context);
                searchableEntry.title = resources.getString(R.string.app_name);
                searchableEntry.screenTitle = resources.getString(R.string.app_name) + " > " + resources.getString(
                        R.string.setting_list_skin);
                searchableEntry.className = "com.android.notes.setting.SettingsActivity";
                searchableEntry.intentAction = "com.android.notes.settings";
                // The skin entry reuses the display-style key and SettingsActivity target from the
                // other branch.
                searchableEntry.key = "display_list_style";
                searchableEntryList.add(searchableEntry);

                //排序方式
                searchableEntry = new SearchableEntry(context);
                searchableEntry.title = resources.getString(R.string.app_name);
                searchableEntry.screenTitle = resources.getString(R.string.app_name) + " > " + resources.getString(
                        R.string.setting_list_sort_order);
                searchableEntry.className = "com.android.notes.setting.SettingsActivity";
                searchableEntry.intentAction = "com.android.notes.settings";
                searchableEntry.key = "display_list_sort";
                searchableEntryList.add(searchableEntry);
            }
            return searchableEntryList;
        }

    };
}
