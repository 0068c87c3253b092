/*
 * Turns a list of notes that carry alarm times into a sectioned list of past, today and later
 * rows, each section led by a header row. buildItems flattens the notes into mItems, with headers
 * and note rows in display order, and records each header's section in mHeaderTypes. getView binds
 * note rows (badges, background, alarm highlight, thumbnail) or header rows, while the
 * pinned-header callbacks use mHeaderTypes to draw the floating header. Selection state is kept
 * separately in mCheckedStates, and the static headerCount and todayPosition are shared by every
 * instance and reset by each setData.
 */
package com.android.notes;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.notes.notescard.NotesCardAdapter;
import com.android.notes.notescard.NotesCardBean;
import com.android.notes.notescard.NotesCardImageUtils;
import com.android.notes.utils.FileUtils2;
import com.android.notes.utils.Logger;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.widget.common.list.PinnedHeaderListView;
import com.android.notes.widget.common.list.animation.ListAnimationHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class AlarmListAdapter extends NotesCardAdapter implements PinnedHeaderListView.PinnedHeaderAdapter {
    /**
     * Flattened rows in display order, so an index here is the ListView position; header rows have
     * no card.
     */
    private ArrayList<AlarmItem> mItems = new ArrayList<>();
    /**
     * Static, so shared by all instances and reset on every buildItems; only the today and later
     * headers increment it, not the past header.
     */
    public static int headerCount = 0;
    /**
     * List position of the today header, or of the later header when there is no today section; -1
     * when neither exists.
     */
    public static int todayPosition = -1;
    private boolean mSelectionMode = false;
    /**
     * Keyed by note id, since setAllChecked passes getId(), even though setChecked names its
     * parameter position; entries set to false stay in the map.
     */
    public HashMap<Integer, Boolean> mCheckedStates = new HashMap<Integer, Boolean>();
    private ListAnimationHelper mAnimator;
    /**
     * Compact mode suppresses folder colour in getView; it is set only by the constructor.
     */
    private boolean mIsCompactMode = false;
    private boolean mIsGridMode = false;
    private Context mContext;
    private boolean mShowFolderColor = false;
    /**
     * Section codes (3, 4, 5) in the order their headers were added; an index into this list is
     * the pinned-header index.
     */
    private List<Integer> mHeaderTypes= new ArrayList<Integer>();
    LayoutInflater inflater;
    // When set, items are bound with the search keyword.
    public boolean useSearchKey = false;
    private String mKey;

    public void setChecked(int position, boolean isChecked) {
        mCheckedStates.put(Integer.valueOf(position), Boolean.valueOf(isChecked));
    }

    public boolean isChecked(int position) {
        // A missing key reads as unchecked.
        if (mCheckedStates.get(position) == null) {
            return false;
        }
        return mCheckedStates.get(position).booleanValue();
    }

    /**
     * Checking all adds an entry for every note row's id; unchecking all only flips keys already
     * present to false.
     */
    public void setAllChecked(boolean isChecked) {
        if (isChecked) {
            if (mItems == null || mItems.size() == 0) {
                return;
            }
            for (int i = 0; i < mItems.size(); i++) {
                NotesCardBean item = mItems.get(i).card;
                if (item != null) {
                    setChecked(item.getId(), isChecked);
                }
            }
        } else {
            // Putting into existing keys while iterating the key set is not a structural change,
            // so the loop does not throw ConcurrentModificationException.
            Set<Integer> keys = mCheckedStates.keySet();
            for (Integer key : keys) {
                setChecked(key, isChecked);
            }
        }

    }

    /**
     * Counts entries whose value is true, so ids left in the map as false are not counted.
     */
    public int getCheckedCount() {
        int count = 0;
        if (mCheckedStates != null) {
            Set<Integer> keys = mCheckedStates.keySet();
            for (Integer key : keys) {
                // Values never unbox to null, because setChecked always stores a boxed primitive.
                if (mCheckedStates.get(key)) {
                    count++;
                }
            }
        }
        return count;
    }

    // Sections: 3 = past, 4 = today, 5 = later; each section starts with a header item (type 2).
    private void buildItems(ArrayList<NotesCardBean> notes) {
        // The statics are reset together with the lists, so a null or empty input leaves
        // headerCount 0 and todayPosition -1.
        mItems.clear();
        mHeaderTypes.clear();
        headerCount = 0;
        todayPosition = -1;

        if(notes == null) {
            return;
        }

        // Alarm days are compared as the integers from StaticUtils.toYyyyMmDdInt, so past, today
        // and later are decided by day and not by time of day.
        int today = StaticUtils.toYyyyMmDdInt(System.currentTimeMillis());
        if (notes.size() > 0) {
            int i = 0;
            // Last section opened: 0 none, 1 past, 2 today, 3 later. It only rises, so each header
            // is added at most once, and notes must arrive in ascending alarm order to land under
            // their own header.
            int periodType = 0;
            // Tracks the index of the last added row, i.e. mItems.size() - 1, so todayPosition can
            // be taken when a header is added.
            int realPos = -1;
            // Example: notes past A, past B, today C, later D give rows 0 past header, 1 A, 2 B, 3
            // today header, 4 C, 5 later header, 6 D, with todayPosition 3, headerCount 2 and
            // mHeaderTypes [3, 4, 5].
            do {
                NotesCardBean curr = notes.get(i);
                int alarmDateAsInt = StaticUtils.toYyyyMmDdInt(curr.getAlarmTime());
                if (alarmDateAsInt < today) {
                    if (periodType == 0) {
                        // Header row: type 2, no card and position -1.
                        AlarmItem headerItem = new AlarmItem(2, 3, null, -1);
                        mItems.add(headerItem);
                        realPos ++;

                        mHeaderTypes.add(3);
                        periodType = 1;
                    }

                    realPos ++;
                    // Note rows keep i, their index in the input list, which getRealPosition
                    // returns.
                    AlarmItem viewItem = new AlarmItem(0, 3, curr, i);
                    mItems.add(viewItem);

                } else if (alarmDateAsInt == today) {
                    if (periodType < 2) {
                        AlarmItem headerItem = new AlarmItem(2, 4, null, -1);
                        mItems.add(headerItem);
                        headerCount ++;
                        realPos ++;

                        todayPosition = realPos;
                        mHeaderTypes.add(4);
                        periodType = 2;
                    }

                    realPos ++;
                    AlarmItem viewItem = new AlarmItem(0, 4, curr, i);
                    mItems.add(viewItem);

                } else {
                    if (periodType < 3) {
                        AlarmItem headerItem = new AlarmItem(2, 5, null, -1);
                        mItems.add(headerItem);
                        headerCount ++;
                        realPos ++;

                        // With no today section, the later header becomes the today position.
                        if (todayPosition < 0) {
                            todayPosition = realPos;
                        }

                        mHeaderTypes.add(5);
                        periodType = 3;
                    }

                    realPos ++;
                    AlarmItem viewItem = new AlarmItem(0, 5, curr, i);
                    mItems.add(viewItem);
                }

                i ++;
            } while (i < notes.size());
        }
    }

    /**
     * One list row: type 0 for a note or 2 for a header, section 3/4/5, the note card (null for
     * headers) and the note's index in the list passed to setData.
     */
    private static class AlarmItem {
        final int type;
        final int section;
        final NotesCardBean card;
        final int position;

        AlarmItem(int type, int section, NotesCardBean card, int position) {
            this.type = type;
            this.section = section;
            this.card = card;
            this.position = position;
        }
    }

    public AlarmListAdapter(Context context, int textViewResourceId, int viewType) {
        super(context, textViewResourceId);
        // The application context is stored and used for inflation, resources and folder colours.
        mContext = context.getApplicationContext();
        inflater = LayoutInflater.from(mContext);
        // viewType 1 selects compact mode and 2 grid mode; any other value leaves both off.
        switch (viewType) {
            case 1:
                mIsCompactMode = true;
                break;
            case 2:
                mIsGridMode = true;
                break;
        }
        init();
        // Folder colour is shown only when more than one folder exists; setData refreshes it.
        mShowFolderColor = (NotesUtils.getFolderCount() > 1);
    }

    public void init() {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int viewType = getItemViewType(position);
        ItemViewHolder itemHolder = null;
        HeaderViewHolder headerHolder = null;
        AlarmItem item = mItems.get(position);
        NotesCardBean curData = item.card;
        View view = convertView;
        // Types 0 and 1 share the note row layout; the holder is stored as the view tag for reuse.
        if (convertView == null) {
            switch(viewType) {
                case 0:
                case 1:
                    view = inflater.inflate(R.layout.alarm_list_item, parent, false);
                    itemHolder = new ItemViewHolder();
                    itemHolder.noteItem = (NoteListItem) view;
                    view.setTag(itemHolder);
                    break;
                case 2:
                    view = inflater.inflate(R.layout.alarm_list_header_item, parent, false);
                    headerHolder = new HeaderViewHolder();
                    headerHolder.headerText = (TextView) view.findViewById(R.id.alarm_header);
                    view.setTag(headerHolder);
                    break;
            }
        } else {
            // The holder cast assumes the recycled view has the same view type, which the ListView
            // supplies per getItemViewType.
            switch(viewType) {
                case 0:
                case 1:
                    itemHolder = (ItemViewHolder) view.getTag();
                    break;
                case 2:
                    headerHolder = (HeaderViewHolder) view.getTag();
                    break;
            }
        }

        if (viewType == 0 || viewType == 1) {
            if (itemHolder != null) {
                final NoteListItem noteItem = itemHolder.noteItem;
                // A note with no content per NotesCardImageUtils.hasContent is returned without
                // binding.
                if (!NotesCardImageUtils.hasContent(curData)) {
                    return view;
                }
                noteItem.setSuperBigFontSize(curData.getIsSuperBigFontSize());
                noteItem.setStampShow(curData.isStamped());
                String createTime = curData.getDate();
                // A null date falls back to the current time in milliseconds as a string.
                noteItem.setDateText(createTime == null ? String.valueOf(System.currentTimeMillis()) : createTime, false);
                boolean isEncrypted = curData.isEncrypted();
                // The encrypted badge shows only when StaticUtils.SUPPORT_ENCRYPTION is set. isEncrypted still
                // decides below whether indicators and thumbnails are hidden.
                if(StaticUtils.SUPPORT_ENCRYPTION) {
                    isEncrypted = curData.isEncrypted();
                    noteItem.setEncryptedFlagVisible(isEncrypted);
                }else {
                    noteItem.setEncryptedFlagVisible(false);
                }
                updatePadding(itemHolder, position);
                // Style 0 uses background 5, style 1 the note's colour, and style 2 the folder
                // colour unless compact mode is on or only one folder exists.
                int bgStype = NotesUtils.getListDisplayStyle(mContext);
                if (bgStype == 0) {
                    noteItem.setBackground(5);
                } else if (bgStype == 1) {
                    noteItem.setBackground(curData.getColor());
                } else if (bgStype == 2) {
                    if (!mIsCompactMode && mShowFolderColor) {
                        noteItem.setFolderColor(NotesUtils.getFolderColor(NotesUtils.getFolderInfoCached(curData.getFolderId()).getColor()));
                    } else {
                        noteItem.setBackground(5);
                    }
                }
                noteItem.setAlarmTime(curData.getAlarmTime());
                noteItem.setSketchIconVisible(curData.isHiboardSketch());

                // Source image path used to regenerate a missing thumbnail below: the picture
                // directory plus the second part of the note content.
                String imagePath = FileUtils2.getInstance(mContext).getPicturePath(".vivoNotes") + "/";
                if (curData.getNotesNewContent() != null) {
                    // With limit 3, "text__END_OF_PART__a.jpg__END_OF_PART__rest" splits into
                    // three parts and a.jpg is appended; content without the marker gives one part
                    // and the path stays the directory.
                    String[] pathes = curData.getNotesNewContent().split("__END_OF_PART__", 3);
                    if (pathes.length > 1) {
                        imagePath = imagePath + pathes[1];
                    }
                }

                // Only today's rows get the highlighted alarm time; past and later rows are reset,
                // which matters for recycled views.
                switch (item.section) {
                    case 3:
                    case 5:
                        itemHolder.noteItem.setAlarmTimeHeiglight(false);
                        break;
                    case 4:
                        itemHolder.noteItem.setAlarmTimeHeiglight(true);
                        break;
                }

                noteItem.setIsStamped(curData.isStamped());
                boolean isRequestLoadImg = false;
                // Encrypted notes skip every indicator and thumbnail; see the else branch.
                if (!isEncrypted) {
                    noteItem.setClockVisible(curData.isAlarm());
                    noteItem.setRecordVisible(curData.isRecord());
                    noteItem.setCheckTagVisible(curData.isCheck());
                    noteItem.setImageTag(curData.getThumbPath());
                    noteItem.setStampImageTag(curData.getStampThumbPath());
                    File imageFile;
                    if (curData.isStamped()) {
                        imageFile = new File(curData.getStampThumbPath());
                    } else {
                        imageFile = new File(curData.getThumbPath());
                    }

                    // Thumbnails are handled only when the content has the part marker; the stamp
                    // or plain thumbnail is chosen by isStamped.
                    if (curData.getNotesNewContent() != null && curData.getNotesNewContent().contains("__END_OF_PART__")) {
                        if (curData.isStamped()) {
                            noteItem.setStampBitmap(null, curData.getThumbPath(), false);
                        } else {
                            noteItem.hideStamp((Bitmap) null, curData.getStampThumbPath());
                        }
                        isRequestLoadImg = imageFile.exists();
                        if (isRequestLoadImg) {
                            NotesCardImageUtils.loadThumbnail(noteItem, imageFile);
                        } else {
                            // A missing thumbnail is regenerated from imagePath, then the file is
                            // rebuilt and loaded again, and isRequestLoadImg records whether it
                            // now exists.
                            if (curData.isStamped()) {
                                StaticUtils.saveStampThumbnail(mContext, imagePath, curData.getStampThumbPath());
                            } else {
                                StaticUtils.saveListThumbnail(mContext, imagePath, curData.getThumbPath());
                            }
                            if (curData.isStamped()) {
                                imageFile = new File(curData.getStampThumbPath());
                            } else {
                                imageFile = new File(curData.getThumbPath());
                            }
                            isRequestLoadImg = imageFile.exists();
                            NotesCardImageUtils.loadThumbnail(noteItem, imageFile);
                        }
                    } else {
                        // Without the marker no thumbnail is loaded, so isRequestLoadImg stays
                        // false.
                        noteItem.setStampBitmap(null, curData.getThumbPath(), false);
                        noteItem.hideStamp((Bitmap) null, curData.getStampThumbPath());
                    }
                } else {
                    noteItem.setClockVisible(false);
                    noteItem.setRecordVisible(false);
                    noteItem.setCheckTagVisible(false);
                    noteItem.setImageTag(null);
                    noteItem.setStampImageTag(null);
                    noteItem.setStampBitmap(null, curData.getThumbPath(), true);
                    noteItem.hideStamp((Bitmap) null, curData.getStampThumbPath());
                }

                // The stamp view appears only for a note with a picture whose thumbnail file was
                // found.
                if(curData.hasPicture() && isRequestLoadImg ) {
                    noteItem.setStampViewVisible(true);
                } else {
                    noteItem.setStampViewVisible(false);
                }
                // Search mode binds with mKey so matches can be marked; otherwise the normal bind
                // gets the thumbnail flag.
                if (useSearchKey) {
                    noteItem.bindWithKeyword(curData, mKey);
                } else {
                    noteItem.bindNote(curData, isRequestLoadImg);
                }
            }
        } else if (viewType == 2 && headerHolder!= null) {
            // Header rows take their text and colour from the section; only today uses the button
            // colour.
            switch (item.section) {
                case 3:
                    headerHolder.headerText.setText(mContext.getString(R.string.alarm_period_past));
                    headerHolder.headerText.setTextColor(mContext.getColor(R.color.alarm_list_title_color));
                    break;
                case 4:
                    headerHolder.headerText.setText(mContext.getString(R.string.today));
                    headerHolder.headerText.setTextColor(mContext.getColor(R.color.button_color));
                    break;
                case 5:
                    headerHolder.headerText.setText(mContext.getString(R.string.alarm_period_later));
                    headerHolder.headerText.setTextColor(mContext.getColor(R.color.alarm_list_title_color));
                    break;
            }
        }

        // A failing animator update is logged and the view is still returned.
        try {
            if (mAnimator != null) {
                mAnimator.updateControlList(view);
            }
        } catch (Exception e) {
            Logger.d("AlarmListAdapter", "---updateControlList FAILED!---" + e.getMessage());
            e.printStackTrace();
        }

        return view;
    }

    public void setData(ArrayList<NotesCardBean> data) {
        // Rebuilds the rows and the static counters before notifying, so the list reads the new
        // mItems.
        buildItems(data);
        notifyDataSetChanged();
        mShowFolderColor = (NotesUtils.getFolderCount() > 1);
    }

    @Override
    public int getCount() {
        if (mItems == null) {
            return 0;
        } else {
            return mItems.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the AlarmItem row, not the note; getCard gives the NotesCardBean.
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Note rows report the card id; header rows report -1.
        final int itemType = mItems.get(position).type;
        if (itemType == 0 || itemType == 1) {
            return mItems.get(position).card.getId();
        }

        return -1;
    }

    public NotesCardBean getCard(int position) {
        // Null for header rows.
        return mItems.get(position).card;
    }

    // View types: 0 = note without picture, 1 = stamped note with picture, 2 = header, -1 = out of range
    @Override
    public int getItemViewType(int position) {
        int itemViewType = -1;
        // Out-of-range positions report -1; stamped notes with a picture that are not encrypted
        // get their own type, 1.
        if (position >= 0 && position < mItems.size()) {
            NotesCardBean card = mItems.get(position).card;
            if(2 == mItems.get(position).type) {
                itemViewType = 2;
            } else if (card != null && card.isStamped() && card.hasPicture() && !card.isEncrypted()) {
                itemViewType = 1;
            } else {
                //text note or encrypted notes
                itemViewType = 0;
            }
        }
        return itemViewType;
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed the largest type getItemViewType returns (2).
        return 5;
    }

    public static class ItemViewHolder {
        public NoteListItem noteItem;
    }

    public static class HeaderViewHolder {
        public TextView headerText;
    }

    public void setSelectionMode(boolean isSelectionMode) {
        mSelectionMode = isSelectionMode;
    }

    public void setAnimator(ListAnimationHelper animator) {
        mAnimator = animator;
    }

    public int getRealPosition(int curPosition) {
        // Returns the note's index in the list given to setData for type 0 rows; headers and
        // positions at or past the end give -1.
        if (curPosition >= mItems.size()) {
            return -1;
        }

        final AlarmItem item = mItems.get(curPosition);
        Logger.d("AlarmListAdapter", "<getRealPosition> mType=" + item.type + ", mRealPos=" + item.position);
        if (item.type == 0) {
            return item.position;
        }

        return -1;
    }

    public static int getHeaderCount() {
        return headerCount;
    }

    public static int getTodayPosition() {
        return todayPosition;
    }

    private void updatePadding(ItemViewHolder holder, int position) {
        int type;
        // For the last row, position + 1 equals the size, so getItemViewType returns -1 and normal
        // padding is used.
        if((position+1) <= mItems.size()) {
            type = getItemViewType(position+1) ;
        } else {
            return;
        }

        int defaultPadding = mContext.getResources().getDimensionPixelSize(R.dimen.notes_list_item_padding);

        // A row directly above a header gets the larger bottom padding; for example, the last past
        // row before the today header.
        if (2 == type) {
            holder.noteItem.getContentView().setPadding(defaultPadding, 0, defaultPadding, mContext.getResources().getDimensionPixelSize(R.dimen.alarm_header_padding_bottom_big));
        } else {
            holder.noteItem.getContentView().setPadding(defaultPadding, 0, defaultPadding, mContext.getResources().getDimensionPixelSize(R.dimen.alarm_header_padding_bottom));
        }
    }

    @Override
    public boolean isHeaderPosition(int position) {
        // Positions at or beyond the end are not headers.
        if (position >= mItems.size()) {
            return false;
        }

        return (mItems.get(position).type == 2);
    }

    @Override
    public int getHeaderType(int position) {
        // Every header shares type 2, whatever its position.
        return 2;
    }

    @Override
    public int getHeaderIndex(int position) {
        // Maps a row to its section's header index; with mHeaderTypes [4, 5], a later row (section
        // 5) gives 1. A section not in the list falls back to 0.
        int index = mItems.get(position).section;
        if(mHeaderTypes.indexOf(index) >= 0) {
            return mHeaderTypes.indexOf(index);
        }
        return 0;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Inflated without a parent; the same header layout as the in-list header rows is reused
        // for the pinned header.
        RelativeLayout header = null;
        if (null == convertView) {
            header = (RelativeLayout) inflater.inflate(R.layout.alarm_list_header_item, null);
        } else {
            header = (RelativeLayout) convertView;
        }
        TextView headerText = (TextView) header.findViewById(R.id.alarm_header);
        // Here position is a header index into mHeaderTypes, as returned by getHeaderIndex, not a
        // list position.
        switch (mHeaderTypes.get(position)) {
            case 3:
                headerText.setText(mContext.getString(R.string.alarm_period_past));
                headerText.setTextColor(mContext.getColor(R.color.alarm_list_title_color));
                break;
            case 4:
                headerText.setText(mContext.getString(R.string.today));
                headerText.setTextColor(mContext.getColor(R.color.button_color));
                break;
            case 5:
                headerText.setText(mContext.getString(R.string.alarm_period_later));
                headerText.setTextColor(mContext.getColor(R.color.alarm_list_title_color));
                break;
        }

        return header;
    }

}
