package com.android.notes.home;

import androidx.lifecycle.LifecycleOwner;

import com.android.notes.home.interaction.HomeInteraction;
import com.android.notes.home.interaction.SynergyInteraction;
import com.android.notes.home.interaction.VCDAssistantInteraction;

import viewmodel.HomeViewModel;

/**
 * Joins the home's events to the interactions that follow them (the paired device, the usage
 * reports): the dispatcher posts each event to its stream of the shared HomeInteraction.
 */
class InteractionHelper {
    final HomeInteraction homeInteraction = new HomeInteraction();
    final Dispatcher dispatcher = new Dispatcher();

    InteractionHelper(LifecycleOwner owner, HomeViewModel homeViewModel) {
        new SynergyInteraction(owner, homeViewModel, homeInteraction);
        new VCDAssistantInteraction(owner, homeViewModel, homeInteraction);
    }

    class Dispatcher {
        /** A folder move, a push of the note open on the paired device, a sync result, or any other action. */
        void dispatch(Object event) {
            if (event instanceof HomeInteraction.FolderMoveRequest) {
                homeInteraction.folderMoveEvent.setValue((HomeInteraction.FolderMoveRequest) event);
            } else if (event instanceof HomeInteraction.PushRequest) {
                homeInteraction.pushCurrentEvent.setValue((HomeInteraction.PushRequest) event);
            } else if (event instanceof Boolean) {
                homeInteraction.syncFinished.setValue((Boolean) event);
            } else {
                homeInteraction.generalEvent.setValue(event);
            }
        }
    }
}
