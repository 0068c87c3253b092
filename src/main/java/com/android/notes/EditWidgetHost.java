/*
 * Declares what an editor page needs from the activity that holds it. That covers launch facts
 * (action, position, the note list), control of the pager, updates to the title bar and its
 * buttons, the folder choice, audio, and the list widget. Each concrete host supplies the abstract
 * methods. The four public fields are shared state that pages and hosts read and write directly.
 */
package com.android.notes;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.android.notes.folder.FolderItem;
import com.android.notes.widget.NotesEditTitleView;
import com.android.notes.widget.common.list.ListAnimation;

import java.util.List;

/**
 * The activity that hosts the editor page (EditWidgetFragment): EditWidget, and the older host
 * EditNote. The page reaches its host's pager, title bar and launch state through these members.
 */
public abstract class EditWidgetHost extends FragmentActivity {
    /**
     * These are plain fields with no accessors. Until a subclass assigns them, the note counts as
     * unencrypted, mOperation is -1 and mIsNeedSaveTempNote is true.
     */
    public boolean mIsEncrypted = false;
    public int mOperation = -1;
    public boolean mIsRecyle = false;
    public boolean mIsNeedSaveTempNote = true;

    public abstract boolean isFromHiboard();

    public abstract boolean shouldShowSoftInput();

    public abstract String getAction();

    public abstract int getPosition();

    public abstract int getCurrentPagerItem();

    public abstract void setSavedPosition(int position);

    /**
     * The wildcard lets each host return a list of its own NoteItem subtype.
     */
    public abstract List<? extends EditWidget.NoteItem> getNoteList();

    public abstract void reloadNotes(int currentPosition);

    public abstract void setFragmentLists(int position, long currentNoteId, boolean keepState);

    public abstract boolean isCurrentFragmentShowing(NotesBaseFragment f);

    public abstract void lockPager();

    public abstract void unlockPager();

    public abstract void setPagerInterceptTouch(boolean requestDisallowIntercept);

    public abstract NotesEditTitleView getTitleView();

    public abstract View getTuyaTitleLayout();

    public abstract void updateTitleBar();

    public abstract void updateTitleButtons();

    public abstract void refreshTitle();

    public abstract void refreshTitleBar();

    public abstract void showDefaultTitle();

    public abstract void setRightIconVisible(boolean visible);

    public abstract void enableTitleSaveButton();

    public abstract void disableTitleSaveButton();

    public abstract void requestFolder();

    public abstract FolderItem getFolder();

    public abstract void stopAudio();

    public abstract void refreshAudio();

    public abstract void setListWidget(ListAnimation widget);

    public abstract ListAnimation getListWidget();
}
