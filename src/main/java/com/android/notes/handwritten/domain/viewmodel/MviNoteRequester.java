/*
 * Receives intents through Dispatcher.handle and routes each one by its action string to the
 * NoteRepository singleton. Delete sends nothing back. Update and list-load pass callbacks, which
 * rebuild the intent with the repository's data and dispatch that copy. An intent whose action
 * matches no case is dropped.
 */
package com.android.notes.handwritten.domain.viewmodel;

import com.android.notes.handwritten.data.NoteRepository;
import com.android.notes.handwritten.data.bean.NoteHandwrittenBean;
import com.android.notes.handwritten.data.response.DataResult;
import com.android.notes.handwritten.domain.dispatcher.Dispatcher;
import com.android.notes.handwritten.domain.intent.NoteIntent;

import java.util.List;

/**
 * Turns NoteIntent values into NoteRepository calls. Loaded results go to the observers as a copy
 * of the intent that carries them.
 */
public class MviNoteRequester extends Dispatcher {


    @Override
    protected void handle(Object intent) {
        // Any object that is not a NoteIntent throws ClassCastException here.
        handleIntent((NoteIntent) intent);
    }

    protected void handleIntent(NoteIntent intent) {
        // Intents are told apart by their action name
        switch (intent.action) {
            case "com.android.notes.handwritten.domain.intent.NoteIntent$DeleteItem":
                NoteIntent.DeleteItem deleteIntent = (NoteIntent.DeleteItem) intent;
                // Only the item's id reaches the repository, and no result is dispatched.
                NoteRepository.getInstance().deleteItem(deleteIntent.item.getId());
                break;
            case "com.android.notes.handwritten.domain.intent.NoteIntent$UpdateItem":
                NoteIntent.UpdateItem updateIntent = (NoteIntent.UpdateItem) intent;
                NoteRepository.getInstance().updateItem(updateIntent.note,
                        response -> onItemUpdated(updateIntent, response));
                break;
            case "com.android.notes.handwritten.domain.intent.NoteIntent$GetList":
                NoteIntent.GetList getListIntent = (NoteIntent.GetList) intent;
                NoteRepository.getInstance().getList(true,
                        response -> onListLoaded(getListIntent, response));
                break;
        }
    }

    private void onListLoaded(NoteIntent.GetList getListIntent, DataResult response) {
        // The loaded list is copied onto the intent and dispatched to the observers.
        NoteIntent intent = (NoteIntent) getListIntent.withNotes((List) response.getData());
        dispatch(intent);
    }

    private void onItemUpdated(NoteIntent.UpdateItem updateIntent, DataResult response) {
        // The response data must be a NoteHandwrittenBean, or this cast throws.
        NoteIntent intent = (NoteIntent) updateIntent.withNote((NoteHandwrittenBean) response.getData());
        dispatch(intent);
    }
}
