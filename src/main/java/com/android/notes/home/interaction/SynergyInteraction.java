/*
 * Connects home-screen events to the note synergy helper. The constructor subscribes to three
 * HomeInteraction events for the owner's lifetime. These handle disconnecting the device, pushing
 * a note after a folder move, and pushing the currently shared note. The handlers are static and
 * take everything they need from their arguments.
 */
package com.android.notes.home.interaction;

import androidx.lifecycle.LifecycleOwner;

import com.android.notes.notescard.NotesCardBean;
import com.android.notes.synergy.NoteSynergyHelper;

import java.util.List;

import viewmodel.HomeViewModel;

public class SynergyInteraction extends HomeBaseInteraction {

    public SynergyInteraction(LifecycleOwner lifecycleOwner, HomeViewModel homeViewModel, HomeInteraction homeState) {
        super(lifecycleOwner, homeViewModel, homeState);
        // Any general event disconnects the device, and its payload is ignored.
        homeState.generalEvent.observe(lifecycleOwner, SynergyInteraction::onDisconnect);
        homeState.folderMoveEvent.observe(lifecycleOwner, folderMoveRequest -> moveNoteToFolder(homeViewModel, folderMoveRequest));
        homeState.pushCurrentEvent.observe(lifecycleOwner, SynergyInteraction::pushCurrentNote);
    }

    private static void onDisconnect(Object payload) {
        NoteSynergyHelper.getInstance().disconnectDevice();
    }

    private static void moveNoteToFolder(HomeViewModel homeViewModel, HomeInteraction.FolderMoveRequest folderMoveRequest) {
        List<NotesCardBean> list = homeViewModel.getNotesCardList().getValue();
        // Only single-note moves are pushed. Requests for several notes are dropped, as are moves
        // when the list is not loaded or is empty.
        if (folderMoveRequest.noteIds.length > 1 || list == null || list.isEmpty()) {
            return;
        }
        long id = folderMoveRequest.noteIds[0];
        for (int i = 0; i < list.size(); i++) {
            NotesCardBean bean = list.get(i);
            if (bean.getId() == id) {
                // The first bean with a matching id is changed in place in the view model's list
                // before it is pushed, so the list itself reflects the new folder.
                bean.setFolderGuid(folderMoveRequest.folderGuid);
                NoteSynergyHelper.getInstance().pushNotesCardBean(bean);
                break;
            }
        }
    }

    private static void pushCurrentNote(HomeInteraction.PushRequest pushRequest) {
        List<NotesCardBean> itemList = pushRequest.notes;
        if (itemList == null || itemList.isEmpty()) {
            return;
        }
        for (int i = 0; i < itemList.size(); i++) {
            NotesCardBean bean = itemList.get(i);
            // Only the first note whose guid equals the helper's current guid is handled. Its
            // clone is given to the request's callback and then pushed.
            if (bean.getNoteGuid() != null && bean.getNoteGuid().equals(NoteSynergyHelper.getInstance().getCurrentGuid())) {
                NotesCardBean clone = bean.clone();
                pushRequest.callback.accept(clone);
                NoteSynergyHelper.getInstance().pushNotesCardBean(false, clone);
                return;
            }
        }
    }
}
