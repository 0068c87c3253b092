/*
 * Feeds a list of note folders from one cursor over the folder table, binding each row into a
 * NoteFolderListItem with its name, note count or arrow state, clickability and a colour icon. The
 * cursor is queried in the constructor, rebuilt by refreshCursor or refresh, and closed by release
 * or closeCursor. getView, getFolderNoteCount and isSelectedFolderEmpty all move this same cursor.
 * The row with id 0 gets a fixed label, icon and divider line. Selection state lives in a static
 * map from folder id to checked flag, which setFolderChecked and selectAllFolders fill and the
 * counting and emptiness checks read.
 */
package com.android.notes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.notes.db.NoteDBHelper;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.ThreadPoolUtils;
import com.android.notes.widget.SearchTextSnippet;
import com.android.notes.widget.common.list.animation.ListAnimationHelper;

import java.util.HashMap;

public class FolderListAdapter extends BaseCursorAdapter {
    /**
     * Shared by every adapter instance in the process and keyed by the folder _id as a string;
     * this class only adds or overwrites entries.
     */
    private static HashMap<String, Boolean> checkedFolders = new HashMap<>();
    private int mode = 0;
    private boolean selectMode = false;
    private boolean showFolderCount = true;
    private Context mContext;
    LayoutInflater mInflater;
    private Cursor mCursor;

    private ListAnimationHelper animationHelper;

    @Override
    public Object getItem(int position) {
        return getItemText(position);
    }

    public static class ViewHolder {
        NoteFolderListItem listItem;
    }

    public FolderListAdapter(Context context, int currentFolderId) {
        super(context, currentFolderId);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // The adapter owns this cursor: refreshCursor closes it before requerying and release
        // closes it for good.
        mCursor = NoteDBHelper.getInstance(context).queryFolderList();
        animationHelper = new ListAnimationHelper(context);
    }

    @Override
    public int getCount() {
        if (mCursor == null) {
            return 0;
        }
        int count = mCursor.getCount();
        // A cursor with zero or one row yields an empty list, so a single row is never shown;
        // getFolderNoteCount uses this same bound.
        if (count <= 1) {
            return 0;
        }
        return count;
    }


    @Override
    public String getItemText(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.note_folder_list_item, parent, false);
            holder = new ViewHolder();
            holder.listItem = (NoteFolderListItem) convertView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        View lineView = convertView.findViewById(R.id.line);
        StaticUtils.switchViewNightMode(lineView, 0);
        ImageView btnArrow = (ImageView) convertView.findViewById(R.id.btn_arrow);
        SearchTextSnippet content = (SearchTextSnippet) convertView.findViewById(R.id.content);
        RelativeLayout listItemLayout = (RelativeLayout) convertView.findViewById(R.id.list_item_layout);
        NoteFolderListItem listItem = holder.listItem;
        listItem.updateContentWidth();
        //字体大小适配：按字体缩放比例调整内容字体的尺寸
        try {
            float s = StaticUtils.fontScaleBig;
            float fontSize = mContext.getResources().getDimension(R.dimen.note_list_item_text_size) * s;
            // getDimension returns pixels while setTextSize takes sp by default, so the scaled
            // pixel size is divided by scaledDensity: 48 px with scale 1.0 and scaledDensity 3
            // gives 16 sp.
            content.setTextSize((fontSize / mContext.getResources().getDisplayMetrics().scaledDensity));
        } catch (Exception e) {
            NoteLog.errorWithTrace("NotesFolderListAdapter", "---getView Exception !---", e);
        }

        if (mCursor != null) {
            // The cursor is shared with other methods that may have left it anywhere, so each bind
            // positions it first.
            mCursor.moveToPosition(position);
            String folder = mCursor.getString(mCursor.getColumnIndex("folder_name"));
            long folderId = mCursor.getLong(mCursor.getColumnIndex("_id"));
            // Id 0 shows the localized label instead of its stored name, a white item background
            // with the header selector, and a visible divider; every other row hides the divider.
            if (folderId == 0) {
                folder = mContext.getString(R.string.no_group);
                listItem.setBackground(mContext.getDrawable(R.color.white));
                listItemLayout.setBackground(mContext.getDrawable(R.drawable.sl_headview_background));
                lineView.setVisibility(View.VISIBLE);
            } else {
                lineView.setVisibility(View.GONE);
            }
            if (folder != null) {
                listItem.setContentText(new StringBuilder().append(folder), null);
                // In select mode the id 0 row cannot be clicked; all other rows can.
                if (selectMode && folderId == 0) {
                    listItem.setItemClickable(false);
                } else {
                    listItem.setItemClickable(true);
                }
                // With counts hidden the arrow is removed and only the row whose id equals
                // currentFolderId, inherited from the base adapter, is unclickable; this overrides
                // the select-mode choice just made.
                if (!showFolderCount) {
                    listItem.hideArrow();
                    if (folderId == currentFolderId) {
                        listItem.setItemClickable(false);
                    } else {
                        listItem.setItemClickable(true);
                    }
                } else {
                    // The num column holds the folder's note count, shown grouped in the date
                    // slot.
                    int count = mCursor.getInt(mCursor.getColumnIndex("num"));
                    NoteLog.verboseIfEnabled("NotesFolderListAdapter", "notesfolder folderID: " + folderId + ", count: " + count);
                    listItem.setDateText(StaticUtils.formatNumberGroup(count), false);
                }

                int folderColor = mCursor.getInt(mCursor
                        .getColumnIndex("folder_color"));
                // -1 marks a folder with no stored colour. The cast applies before the modulo, so
                // id 13 gives 13 % 8 + 1 = 6 (blue), and ids 8 and 16 both give 1. The write is
                // asynchronous and this cursor keeps -1 until refreshed, so every bind before then
                // queues the same update again.
                if (folderColor == -1) {
                    if (folderId == 0) {
                        folderColor = 0;
                    } else {
                        folderColor = (int) folderId % 8 + 1;
                    }
                    updateFolderColor(folderId, folderColor);
                }
                // Id 0 always gets the unassorted icon, whatever its colour value.
                if (folderId == 0) {
                    listItem.setFolderColorIconView(R.drawable.vd_folder_dialog_unassorted_icon);
                } else {
                    setFolderColorIcon(listItem, folderColor);
                }
            } else {
                // A row with a null name is deleted through the content provider, and the view is
                // returned without its text, count or icon being set.
                Uri folderUri = Uri.parse(VivoNotesContract.Folder.CONTENT_URI + "/" + folderId);
                NoteLog.debug("NotesFolderListAdapter", "it is error message,the uri is " + folderUri);

                //delete the error folder
                mContext.getContentResolver().delete(folderUri, null, null);
                return convertView;
            }
            // Only folders other than id 0 are registered with the animation helper, and only when
            // the context's class is named Notes; a failure there is logged, not thrown.
            if (mContext.getClass().getSimpleName().equals("Notes") && folderId != 0) {
                try {
                    animationHelper.updateControlList(convertView);
                } catch (Exception e) {
                    NoteLog.debug("NotesFolderListAdapter", "---updateControlList FAILED!---" + e);
                    e.printStackTrace();
                }
            }
        }
        return convertView;
    }

    private void setFolderColorIcon(NoteFolderListItem listItem, int folderColor) {
        // Values outside 1 to 8 leave the icon view as it was, so a recycled view keeps its
        // previous icon.
        switch (folderColor) {
            case 1: // red
                listItem.setFolderColorIconView(R.drawable.vd_folder_dialog_red_icon);
                break;
            case 2: // saffron
                listItem.setFolderColorIconView(R.drawable.vd_folder_dialog_saffron_icon);
                break;
            case 3: // yellow
                listItem.setFolderColorIconView(R.drawable.vd_folder_dialog_yellow_icon);
                break;
            case 4: // green
                listItem.setFolderColorIconView(R.drawable.vd_folder_dialog_green_icon);
                break;
            case 5: // orange
                listItem.setFolderColorIconView(R.drawable.vd_folder_dialog_orange_icon);
                break;
            case 6: // blue
                listItem.setFolderColorIconView(R.drawable.vd_folder_dialog_blue_icon);
                break;
            case 7: // bluish violet
                listItem.setFolderColorIconView(R.drawable.vd_folder_dialog_bluish_violet_icon);
                break;
            case 8: // purple
                listItem.setFolderColorIconView(R.drawable.vd_folder_dialog_purple_icon);
                break;
            default:
                break;
        }
    }

    private void updateFolderColor(final long folderId, final int folderColor) {
        //Start a Thread execution database operations
        NoteLog.debug("NotesFolderListAdapter", "<updateFolderColor> folderId: " + folderId +
                ", folderColor: " + folderColor);

        // The provider update runs on a pool thread, targeting the folder's item uri made of
        // CONTENT_URI plus the id.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("folder_color", folderColor);
                Uri uri = Uri.parse(VivoNotesContract.Folder.CONTENT_URI + "/" + folderId);
                mContext.getContentResolver().update(uri, values, null, null);
            }
        });
    }

    public void refreshCursor() {
        if (mCursor != null) {
            // The old cursor is closed before being replaced, and notifyDataSetChanged makes the
            // list rebind every visible row from the new one.
            mCursor.close();
        }
        mCursor = NoteDBHelper.getInstance(mContext).queryFolderList();
        notifyDataSetChanged();
    }


    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    @Override
    public void refresh() {
        refreshCursor();
    }

    @Override
    public void release() {
        closeCursor();
    }


    public void setFolderChecked(String id, boolean checked) {
        //put the checked box status into the map
        checkedFolders.put(id, checked);
    }

    public boolean isFolderChecked(String id) {
        // An id never stored counts as unchecked, which also keeps a missing entry from being
        // unboxed.
        if (checkedFolders.get(id) == null)
            return false;
        else
            return checkedFolders.get(id);
    }

    public void selectAllFolders(boolean selected) {

        // Queries the provider afresh rather than using mCursor, newest created first.
        Cursor cursor = mContext.getContentResolver().query(
                VivoNotesContract.Folder.CONTENT_URI, null, null, null,
                "create_time DESC");
        if (cursor == null) {
            return;
        }
        int count = cursor.getCount();
        // The loop starts at index 1, so the first row in that order is never marked: with 4 rows
        // only indices 1, 2 and 3 change.
        for (int i = 1; i < count; i++) {
            cursor.moveToPosition(i);
            final String id = cursor.getString(cursor
                    .getColumnIndex("_id"));
            setFolderChecked(id, selected);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    public int getSelectedItemCount() {
        int count = 0;
        Cursor cursor = null;
        try {
            // Unlike selectAllFolders, this walk counts every row, including the first.
            cursor = mContext.getContentResolver().query(VivoNotesContract.Folder.CONTENT_URI,
                    null, null, null, "create_time DESC");
            if (cursor == null || cursor.getCount() == 0) {
                return count;
            }
            while (cursor.moveToNext()) {
                final String id = cursor.getString(cursor
                        .getColumnIndex("_id"));
                if (isFolderChecked(id)) {
                    count++;
                }
            }
        } catch (Exception e) {
            // On any failure the count reached so far is returned after logging.
            NoteLog.error("NotesFolderListAdapter", "<getSelectItemCount> e," + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return count;
    }

    public void setAnimationHelper(ListAnimationHelper animationHelper) {
        this.animationHelper = animationHelper;
    }

    public void closeCursor() {
        if (mCursor != null)
            mCursor.close();
    }

    public int getFolderNoteCount(int position) {
        boolean isNull = (mCursor == null);
        int count = getCount();
        NoteLog.debug("NotesFolderListAdapter", "getFolderNoteCount position = " + position + " getCount() =" + count + " mCursor is null = " + isNull);
        // Positions outside 0 to getCount() - 1 return 0, as does a cursor that cannot move there.
        if (position >= 0 && position < count) {
            if (mCursor != null && mCursor.moveToPosition(position)) {
                int num = mCursor.getInt(mCursor.getColumnIndex("num"));
                NoteLog.debug("NotesFolderListAdapter", "getFolderNoteCount getColumnIndex = " + num);
                return num;
            }
        }
        return 0;
    }

    /**
     * 判断选中的文件夹中是否都没有便签
     */
    public boolean isSelectedFolderEmpty() {
        // A missing cursor counts as empty.
        if (mCursor == null)
            return true;
        // Returns false at the first checked folder whose num is above 0, and true once every row
        // has been walked; the shared cursor is left past the last row, which getView handles by
        // repositioning.
        if (mCursor.moveToFirst()) {
            while (!mCursor.isAfterLast()) {
                final String id = mCursor.getString(mCursor
                        .getColumnIndex("_id"));
                if (isFolderChecked(id)) {
                    int count = mCursor.getInt(mCursor
                            .getColumnIndex("num"));
                    if (count > 0) {
                        return false;
                    }
                }
                mCursor.moveToNext();
            }
        }
        return true;
    }
}
