/*
 * Holds one notes folder as read from the folder table, links it into the sidebar tree, and picks
 * the names and icons shown for it. A query built with getProjectionString feeds the Cursor
 * constructor by column position. Callers then link folders with setParentFolder and getChildren,
 * after which getFolderName, getDisplayName, getDepth and getTotalNum walk the parent chain or the
 * child list. getDepth and getTotalNum cache their results, so resetDepth and resetTotalNum must
 * be called after the tree or the counts change. Special ids set through applyFolderId get fixed
 * localized names and their own top-level icons, and only the id, guid, new name, color and icon
 * resource survive parceling.
 */
package com.android.notes.sidebar;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.utils.DeviceUtils3;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotesFolderEntity implements Parcelable {
    /**
     * Column order is positional: the Cursor constructor reads index 0 as _id through index 12 as
     * new_folder_name, so inserting or reordering entries shifts every read.
     */
    public final static String[] FOLDER_COLUMNS = {
            "_id",
            "guid",
            "user_openid",
            "create_time",
            "update_time",
            "folder_name",
            "update_sequence_num",
            "folder_dirty",
            "folder_color",
            "parent_guid",
            "item_order",
            "fold_status",
            "new_folder_name"
    };

    /**
     * Count columns that getProjectionString appends after the folder columns, so they land at
     * cursor indexes 13 and 14.
     */
    public final static String[] NUM_COLUMNS = {
            "num",
            "encrypted_num"
    };

    private long folderId;
    private String guid = "";
    private long createTime;
    private long updateTime;
    private String folderName = "";
    private int folderColor;
    private String newFolderName = "";
    /**
     * Stays -1 until updateIconRes runs; getIconRes recomputes it on every call.
     */
    private int iconRes = - 1;
    /**
     * Defaults to "-1"; the name and depth methods treat a parent folder whose guid is "-1" as no
     * parent.
     */
    private String parentGuid = "-1";
    private double itemOrder = -1;
    /**
     * Raw list whose elements the summing loops cast to NotesFolderEntity, so any other element
     * type fails there; iteration runs over a snapshot, so adding children meanwhile does not
     * throw ConcurrentModificationException.
     */
    private CopyOnWriteArrayList children = new CopyOnWriteArrayList();
    private int num = 0;
    private int encryptedNum = 0;
    /**
     * The sentinel -1 means not yet computed; getTotalNum fills it and resetTotalNum clears it.
     */
    private int totalNum = -1;//计算总数
    /**
     * Stored as 1 or 0 and exposed as a boolean through isLocal and setLocal; a new instance
     * counts as local.
     */
    private int local = 1;
    private NotesFolderEntity parentFolder;
    private int sortMode = 2;
    /**
     * Cached by getDepth, with -1 meaning not yet computed.
     */
    private int depth = -1;
    private boolean synced = true;

    public static String[] getFolderColumns() {
        // Returns a copy of all 13 entries, so callers cannot alter the shared array.
        return Arrays.copyOfRange(FOLDER_COLUMNS, 0, 13);
    }

    /**
     * Prefixes folder columns with "A." and count columns with "B.", giving
     * "A._id,A.guid,...,A.new_folder_name,B.num,B.encrypted_num"; the query must alias the folder
     * and count tables as A and B.
     */
    public static String getProjectionString() {
        StringBuilder projectionBuff = new StringBuilder();
        for(int i = 0; i < NotesFolderEntity.FOLDER_COLUMNS.length; i ++) {
            projectionBuff.append("A.").append(NotesFolderEntity.FOLDER_COLUMNS[i]).append(",");
        }
        for(int i = 0; i < NotesFolderEntity.NUM_COLUMNS.length; i ++) {
            // Only the last count column omits the trailing comma, which keeps the column list
            // valid SQL.
            if(i == NotesFolderEntity.NUM_COLUMNS.length - 1) {
                projectionBuff.append("B.").append(NotesFolderEntity.NUM_COLUMNS[i]);
            }
            else {
                projectionBuff.append("B.").append(NotesFolderEntity.NUM_COLUMNS[i]).append(",");
            }
        }

        return projectionBuff.toString();
    }

    public NotesFolderEntity(Cursor c, boolean isOptimize) {
        // A null cursor leaves every field at its default instead of throwing.
        if(null == c) {
            return;
        }

        folderId = c.getLong(0);
        // Goes through setGuid so that a null database value becomes an empty string.
        setGuid(c.getString(1));
        folderName = c.getString(5);
        folderColor = c.getInt(8);
        newFolderName = c.getString(12);
        createTime = c.getLong(3);
        updateTime = c.getLong(4);
        parentGuid = c.getString(9);
        itemOrder = c.getDouble(10);
        local = c.getInt(11);
        // Indexes 13 and 14 exist only when the query used getProjectionString; without isOptimize
        // the counts stay 0.
        if(isOptimize) {
            num = c.getInt(13);
            encryptedNum = c.getInt(14);
        }
    }

    public NotesFolderEntity(NotesFolderEntity folder) {
        // A null source yields an instance with all defaults.
        if(null == folder) {
            return;
        }

        // Copies stored values only: parentFolder, children, sortMode, depth, totalNum and synced
        // keep their defaults, so the copy is detached from the tree.
        folderId = folder.getFolderId();
        setGuid(folder.getGuid());
        newFolderName = folder.getNewFolderName();
        folderColor = folder.getFolderColor();
        createTime = folder.getCreateTime();
        updateTime = folder.getUpdateTime();
        // getFolderName may rebuild the source's name as a parent path, so the copy can receive
        // "Parent/Child" rather than the bare stored name.
        folderName = folder.getFolderName();
        parentGuid = folder.getParentGuid();
        itemOrder = folder.getItemOrder();
        num = folder.getNum();
        local = folder.isLocal() ? 1 : 0;
        // getIconRes recomputes the source's icon before it is copied.
        iconRes = folder.getIconRes();
        encryptedNum = folder.getEncryptedNum();
    }

    public NotesFolderEntity(){

    }

    public NotesFolderEntity(long folderId) {
        // Special ids also receive their fixed names and attributes here.
        applyFolderId(folderId);
    }
    
    public NotesFolderEntity(String guid) {
        setGuid(guid);
    }

    protected NotesFolderEntity(Parcel in) {
        // Reads must follow writeToParcel's order exactly (id, guid, new name, color, icon); every
        // other field keeps its default.
        folderId = in.readLong();
        setGuid(in.readString());
        newFolderName = in.readString();
        folderColor = in.readInt();
        iconRes = in.readInt();
    }

    public static final Creator<NotesFolderEntity> CREATOR = new Creator<NotesFolderEntity>() {
        @Override
        public NotesFolderEntity createFromParcel(Parcel in) {
            return new NotesFolderEntity(in);
        }

        @Override
        public NotesFolderEntity[] newArray(int size) {
            return new NotesFolderEntity[size];
        }
    };

    private void updateIconRes() {
        // The guid "0" and the id -100 get fixed icons before color is considered.
        if("0".equals(guid)) {
            iconRes = R.drawable.notes_sidebar_folder_level0;
            return;
        }
        else if(-100L == folderId) {
            iconRes = R.drawable.note_sync_state_icon;
            return;
        }

        // A local folder always uses the empty variant; otherwise the variant depends on whether
        // any children are linked.
        boolean isEmptyFolder = isLocal() ? true : getChildren().isEmpty();

        // Several color values share one drawable pair, such as 6 and 11 for yellow; unlisted
        // values, including the 14 set by applyFolderId, fall to grey.
        switch (folderColor) {
            case 6:
            case 11:
                iconRes = isEmptyFolder ? R.drawable.notes_sidebar_folder_yellow_sub_empty : R.drawable.notes_sidebar_folder_yellow_sub;
                break;
            case 2:
            case 12:
                iconRes = isEmptyFolder ? R.drawable.notes_sidebar_folder_red_sub_empty : R.drawable.notes_sidebar_folder_red_sub;
                break;
            case 5:
                iconRes = isEmptyFolder ? R.drawable.notes_sidebar_folder_orange_sub_empty : R.drawable.notes_sidebar_folder_orange_sub;
                break;
            case 4:
            case 10:
                iconRes = isEmptyFolder ? R.drawable.notes_sidebar_folder_green_sub_empty : R.drawable.notes_sidebar_folder_green_sub;
                break;
            case 7:
                iconRes = isEmptyFolder ? R.drawable.notes_sidebar_folder_blue_sub_empty : R.drawable.notes_sidebar_folder_blue_sub;
                break;
            case 8:
                iconRes = isEmptyFolder ? R.drawable.notes_sidebar_folder_violent_sub_empty : R.drawable.notes_sidebar_folder_violent_sub;
                break;
            case 13:
            case 1:
                iconRes = isEmptyFolder ? R.drawable.notes_sidebar_folder_white_sub_empty : R.drawable.notes_sidebar_folder_white_sub_white;
                break;
            default:
                iconRes = isEmptyFolder ? R.drawable.notes_sidebar_folder_grey_sub_empty : R.drawable.notes_sidebar_folder_grey_sub_grey;
                break;
        }
    }

    public String getParentGuid() {
        return parentGuid;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public boolean isSynced() {
        return synced;
    }

    public boolean isLocal() {
        return local == 1;
    }

    public void resetTotalNum() {
        totalNum = -1;
    }

    public void resetDepth() {
        depth = -1;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setEncryptedNum(int encryptedNum) {
        this.encryptedNum = encryptedNum;
    }

    public void setLocal(boolean local) {
        this.local = local ? 1 : 0;
    }

    public void setFolderColor(int folderColor) {
        this.folderColor = folderColor;
    }

    public void setNewFolderName(String newFolderName) {
        this.newFolderName = newFolderName;
    }

    public void setGuid(String guid) {
        // Normalizing null to "" keeps guid non-null, which equals relies on when it calls
        // getGuid().equals.
        if(null == guid) {
            this.guid = "";
            return;
        }

        this.guid = guid;
    }

    /**
     * Sets the id and, for the special ids -1, 0, -2 and -100, a localized name read through the
     * application instance, which must already exist. The id -2 also gets color 14, and -100 gets
     * the guid "-100"; any other id changes only folderId.
     */
    public void applyFolderId(long folderId) {
        this.folderId = folderId;

        if(folderId == -1) {
            setNewFolderName(NotesBaseApplication.getInstance().getString(R.string.notes_folder_none_texts));
        } else if(folderId == 0) {
            setNewFolderName(NotesBaseApplication.getInstance().getString(R.string.notes_all_note));
        } else if(folderId == -2) {
            setNewFolderName(NotesBaseApplication.getInstance().getString(R.string.notes_recently_deleted));
            setFolderColor(14);
        } else if(folderId == -100) {
            setNewFolderName(NotesBaseApplication.getInstance().getString(R.string.sync_state_text));
            setGuid("-100");
        }
    }

    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    public void setItemOrder(double itemOrder) {
        this.itemOrder = itemOrder;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setParentFolder(NotesFolderEntity parentFolder) {
        // A null parent clears the link but keeps the old parentGuid, and the cached depth is not
        // reset here, so call resetDepth after reparenting.
        this.parentFolder = parentFolder;
        if(null != parentFolder) {
            parentGuid = parentFolder.getGuid();
        }
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public List getChildren() {
        // Creates the list when the field is null and returns the live list, so callers' changes
        // alter this folder's tree directly.
        if(null == children) {
            children = new CopyOnWriteArrayList();
        }

        return children;
    }

    public long getCreateTime() {
        return createTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getEncryptedNum() {
        return encryptedNum;
    }

    @Override
    public boolean equals(Object obj) {
        // When both guids are empty the folders compare by id; otherwise the guids must match
        // exactly, so a folder with guid "" never equals one with guid "abc", even when the ids
        // match.
        if(obj instanceof NotesFolderEntity){
            NotesFolderEntity folder = (NotesFolderEntity) obj;
            if (TextUtils.isEmpty(folder.getGuid()) && TextUtils.isEmpty(getGuid())) {
                return getFolderId() == folder.getFolderId();
            }
            return getGuid().equals(folder.getGuid());
        }else{
            return false;
        }
    }

    public int getTotalEncryptedNum() {
        // Recursively sums this folder's and all descendants' encrypted counts on every call,
        // without caching; for example, 1 here plus children holding 2 and 0 gives 3.
        int total = encryptedNum;
        for(NotesFolderEntity subFolder : (CopyOnWriteArrayList<NotesFolderEntity>)children) {
            total += subFolder.getTotalEncryptedNum();
        }
        return total;
    }

    @Override
    public int hashCode() {
        // Mirrors equals: guid-less folders hash by id and others hash by guid, so equal folders
        // share a hash.
        if (TextUtils.isEmpty(guid)) {
            return Long.valueOf(folderId).hashCode();
        }
        return Objects.hashCode(guid);
    }

    public String getFolderName() {
        // A blank or whitespace-only new name leaves the stored folderName untouched.
        if(!TextUtils.isEmpty(newFolderName) && !TextUtils.isEmpty(newFolderName.trim())) {
            // Rebuilds the name as a path through the parents and writes it back into folderName;
            // for example, parent "Work" and new name "Plans" give "Work/Plans". A parent with
            // guid "-1" ends the climb.
            if(null != parentFolder && !"-1".equals(parentFolder.getGuid())) {
                folderName = parentFolder.getFolderName() + "/" + newFolderName;
            } else {
                folderName = newFolderName;
            }
        }
        return folderName;
    }

    public int getFolderColor() {
        return folderColor;
    }

    public int getIconRes() {
        // Recomputed on each call because the color and the child list can change after
        // construction.
        updateIconRes();
        return iconRes;
    }

    public int getFolderIconRes(boolean isDetailTop) {
        // The ids -1, 0 and -2 get their own icon families before color is checked.
        if (-1 == folderId) {
            // Every branch returns the white drawable in night mode, or when white icons are
            // supported and isDetailTop is true; the remaining drawables are chosen by the
            // night-mode check.
            if (DeviceUtils3.isNightMode() || (DeviceUtils3.isWhiteIconSupported() && isDetailTop)) {
                return R.drawable.notes_sidebar_folder_level0_white;
            } else if(DeviceUtils3.isNightMode()) {
                return R.drawable.notes_sidebar_folder_top_dark_mask;
            } else {
                return R.drawable.notes_sidebar_folder_top_mask;
            }
        } else if(0 == folderId) {
            if (DeviceUtils3.isNightMode() || (DeviceUtils3.isWhiteIconSupported() && isDetailTop)) {
                return R.drawable.notes_sidebar_folder_home_white;
            } else {
                if(DeviceUtils3.isNightMode()) {
                    return R.drawable.notes_sidebar_folder_top_dark_home;
                } else {
                    return R.drawable.notes_sidebar_folder_top_home;
                }
            }
        } else if(-2 == folderId) {
            if (DeviceUtils3.isNightMode() || (DeviceUtils3.isWhiteIconSupported() && isDetailTop)) {
                return R.drawable.notes_sidebar_folder_trash_white;
            } else {
                if(DeviceUtils3.isNightMode()) {
                    return R.drawable.notes_sidebar_folder_top_dark_trash;
                } else {
                    return R.drawable.notes_sidebar_folder_top_trash;
                }
            }
        }
        // The color groups match updateIconRes: 6/11, 2/12, 4/10 and 13/1 share drawables, and any
        // other value uses the default set.
        switch (folderColor) {
            case 6:
            case 11:
                if (DeviceUtils3.isNightMode() || (DeviceUtils3.isWhiteIconSupported() && isDetailTop)) {
                    return R.drawable.notes_sidebar_folder_yellow_white;
                }
                return DeviceUtils3.isNightMode() ? R.drawable.notes_sidebar_folder_top_dark_yellow : R.drawable.notes_sidebar_folder_top_yellow;
            case 2:
            case 12:
                if (DeviceUtils3.isNightMode() || (DeviceUtils3.isWhiteIconSupported() && isDetailTop)) {
                    return R.drawable.notes_sidebar_folder_red_white;
                }
                return DeviceUtils3.isNightMode() ? R.drawable.notes_sidebar_folder_top_dark_red : R.drawable.notes_sidebar_folder_top_red;
            case 4:
            case 10:
                if (DeviceUtils3.isNightMode() || (DeviceUtils3.isWhiteIconSupported() && isDetailTop)) {
                    return R.drawable.notes_sidebar_folder_green_white;
                }
                return DeviceUtils3.isNightMode() ? R.drawable.notes_sidebar_folder_top_dark_green : R.drawable.notes_sidebar_folder_top_green;
            case 13:
            case 1:
                if (DeviceUtils3.isNightMode() || (DeviceUtils3.isWhiteIconSupported() && isDetailTop)) {
                    return R.drawable.notes_sidebar_folder_white_white;
                }
                return DeviceUtils3.isNightMode() ? R.drawable.notes_sidebar_folder_top_dark_white : R.drawable.notes_sidebar_folder_top_white;
            case 5:
                if (DeviceUtils3.isNightMode() || (DeviceUtils3.isWhiteIconSupported() && isDetailTop)) {
                    return R.drawable.notes_sidebar_folder_orange_white;
                }
                return DeviceUtils3.isNightMode() ? R.drawable.notes_sidebar_folder_top_dark_orange : R.drawable.notes_sidebar_folder_top_orange;
            case 7:
                if (DeviceUtils3.isNightMode() || (DeviceUtils3.isWhiteIconSupported() && isDetailTop)) {
                    return R.drawable.notes_sidebar_folder_blue_white;
                }
                return DeviceUtils3.isNightMode() ? R.drawable.notes_sidebar_folder_top_dark_blue : R.drawable.notes_sidebar_folder_top_blue;
            case 8:
                if (DeviceUtils3.isNightMode() || (DeviceUtils3.isWhiteIconSupported() && isDetailTop)) {
                    return R.drawable.notes_sidebar_folder_violent_white;
                }
                return DeviceUtils3.isNightMode() ? R.drawable.notes_sidebar_folder_top_dark_violent : R.drawable.notes_sidebar_folder_top_violent;
            default:
                if (DeviceUtils3.isNightMode() || (DeviceUtils3.isWhiteIconSupported() && isDetailTop)) {
                    return R.drawable.notes_sidebar_folder_default_white;
                }
                return DeviceUtils3.isNightMode() ? R.drawable.notes_sidebar_folder_top_dark_default : R.drawable.notes_sidebar_folder_top_default;
        }
    }

    public String getNewFolderName() {
        // Falls back to getFolderName, which, given a blank new name, returns the stored
        // folderName unchanged.
        if(!TextUtils.isEmpty(newFolderName) && !TextUtils.isEmpty(newFolderName.trim())) {
            return newFolderName;
        }
        return getFolderName();
    }

    public String getGuid() {
        return guid;
    }

    /** 1 for the folders the app keeps itself (all notes, encrypted, deleted: negative ids), 0 for the user's. */
    public int getFolderType() {
        return folderId < 0 ? 1 : 0;
    }

    public long getFolderId() {
        return folderId;
    }

    public int getSortMode() {
        return sortMode;
    }

    public double getItemOrder() {
        return itemOrder;
    }

    @Override
    public String toString() {
        // The hashCode shown reflects the guid when one is set, and the id otherwise.
        return "NotesFolderEntity{id=" + folderId + ", guid='" + guid + "', mFolderNewName='" + newFolderName + "', folderColor='" + folderColor
                + "', createTime='" + createTime + "', itemOrder='" + itemOrder + "', parentGuid='" + parentGuid + "', hashcode='" + hashCode()
                + "'}";
    }

    public int getDepth() {
        // Computed once and cached: a folder whose parent is missing or has guid "-1" is depth 1,
        // and each level below adds one, so a grandchild of a top folder is 3. resetDepth forces a
        // recomputation.
        if(depth == - 1) {
            if (null != parentFolder && !"-1".equals(parentFolder.getGuid())) {
                depth = parentFolder.getDepth() + 1;
            } else {
                depth = 1;
            }
        }

        return depth;
    }

    public double getFirstChildItemOrder() {
        // Returns 0 for a folder without children; otherwise it returns the itemOrder of whichever
        // child is currently first in the list.
        if(children.isEmpty()) {
            return 0;
        }

        return ((NotesFolderEntity)children.get(0)).itemOrder;
    }

    public int getNum() {
        return num;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these five fields are written, in the order the Parcel constructor reads them;
        // iconRes is the last computed value, or -1 if getIconRes was never called.
        dest.writeLong(folderId);
        dest.writeString(guid);
        dest.writeString(newFolderName);
        dest.writeInt(folderColor);
        dest.writeInt(iconRes);
    }

    public int getTotalNum() {
        // Cached after the first call, so a change to num or to any descendant needs resetTotalNum
        // on this folder and on the affected children; for example, num 3 with children totalling
        // 2 and 1 yields 6.
        if(totalNum == -1) {
            totalNum = num;
            for(NotesFolderEntity subFolder : (CopyOnWriteArrayList<NotesFolderEntity>)children) {
                totalNum += subFolder.getTotalNum();
            }
        }
        return totalNum;
    }

    public String getDisplayName() {
        // With a parent below the top level, it shows the short name followed by the full path,
        // such as "Plans(Work/Plans)"; getFolderName also overwrites folderName along the way.
        if(!TextUtils.isEmpty(newFolderName) && !TextUtils.isEmpty(newFolderName.trim())) {
            if(null != parentFolder && !"-1".equals(parentFolder.getGuid())) {
                return newFolderName + "(" + getFolderName() + ")";
            }
            return newFolderName;
        }

        // A blank new name returns the stored folderName without rebuilding any path.
        return folderName;
    }

    public NotesFolderEntity getParentFolder() {
        return parentFolder;
    }

    /** The folder's row id in the folder table. */
    public long getLocalId() {
        return folderId;
    }

    public String getIdString() {
        return String.valueOf(folderId);
    }
}
