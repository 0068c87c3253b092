/*
 * Sends statistics each time HomeInteraction fires its general event. One of the reports carries
 * the folder currently shown by the home view model.
 */
package com.android.notes.home.interaction;

import androidx.lifecycle.LifecycleOwner;

import com.android.notes.NotesBaseApplication;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.vcd.NotesStatistics;

import java.util.HashMap;
import java.util.Map;

import viewmodel.HomeViewModel;

public class VCDAssistantInteraction extends HomeBaseInteraction {

    public VCDAssistantInteraction(LifecycleOwner lifecycleOwner, HomeViewModel homeViewModel, HomeInteraction homeState) {
        super(lifecycleOwner, homeViewModel, homeState);
        // Folder type is read each time the event fires, so every report carries the current folder.
        homeState.generalEvent.observe(lifecycleOwner, vcd -> reportFolderType(StatisticsUtils.getFolderType(homeViewModel.getCurrentFolder()), vcd));
    }

    /**
     * Each event produces two reports: one with the folder type and one marking where the note
     * list was opened from. The event payload is not used.
     */
    private static void reportFolderType(int folderType, Object vcd) {
        StatisticsUtils.reportEvent("040|65|1|10", true, "btm_name", "4", "folder_type", String.valueOf(folderType));
        Map<String, String> map = new HashMap<>();
        map.put("note_list_from", "1");
        NotesStatistics.reportWithMap(NotesBaseApplication.getInstance(), "003|002|01|040", NotesStatistics.TYPE_DEFAULT, map, null, false);
    }
}
