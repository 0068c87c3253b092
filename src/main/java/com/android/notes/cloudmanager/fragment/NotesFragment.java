package com.android.notes.cloudmanager.fragment;

import com.android.notes.R;
import com.android.notes.cloudmanager.adatper.CloudNoteRecycleAdapter;
import com.android.notes.cloudmanager.bean.CloudListData;
import com.android.notes.cloudmanager.bean.CloudNote;
import com.android.notes.notescard.NotesCardBean;
import com.android.notes.query.NoteData;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cloudlist.CloudListAdapter;
import nc.AnimViewBean;

/** The notes kept in the cloud: each can be deleted there (it moves to the cloud bin). */
public class NotesFragment extends CloudItemsFragment<AnimViewBean> {

    /** A row of the list: the note as the list shows it, and its cloud guid. */
    protected static class CloudNoteItem extends AnimViewBean {
        final String guid;

        CloudNoteItem(NotesCardBean bean, String guid) {
            super(bean);
            this.guid = guid;
        }
    }

    public NotesFragment() {
        fragmentType = CLOUD_FRAGMENT_TYPE.TYPE_NOTE;
    }

    @Override
    protected String listType() {
        return "note";
    }

    @Override
    public int getTitleRes() {
        return R.string.cloud_tab_notes;
    }

    @Override
    protected CloudListAdapter createAdapter() {
        return new CloudNoteRecycleAdapter(getContext(), noteList, this, bottomBarCallback);
    }

    @Override
    protected List<AnimViewBean> parseItems(JsonElement data) {
        List<AnimViewBean> items = new ArrayList<>();
        CloudListData list = new Gson().fromJson(data, CloudListData.class);
        if (list.getNotes() != null) {
            for (CloudNote note : list.getNotes()) {
                items.add(toItem(note.getGuid(), note.getEditTitle(), note.getNotesNewContent(),
                        note.getUpdateTime(), note.getCreateTime(), note.getEncryptType() != 0));
            }
        }
        return items;
    }

    /** A row for a note of the given title and text, changed (or moved to the bin) at the given time. */
    protected static AnimViewBean toItem(String guid, String title, String text, long time, long createTime,
            boolean encrypted) {
        NoteData data = new NoteData();
        data.noteId = guid == null ? 0 : guid.hashCode();
        data.editTitle = title;
        data.newContent = text == null ? "" : text;
        data.contentNoTag = data.newContent;
        data.curTime = time;
        data.createTime = createTime;
        data.isEncrypted = encrypted ? 1 : 0;
        NotesCardBean bean = new NotesCardBean(data);
        bean.setDate(new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault()).format(new Date(time)));
        return new CloudNoteItem(bean, guid);
    }

    @Override
    protected String guidOf(AnimViewBean item) {
        return ((CloudNoteItem) item).guid;
    }
}
