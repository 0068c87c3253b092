/*
 * Imports folder records from a JSON source into the local folder table, under one parent folder.
 * prepareParse resets the id map and finds or creates that parent; parseDataBaseTableItem is
 * called once per record and collects FolderData objects in mFolderBeanList. parseEnd orders them
 * by modify time, gives each a de-duplicated name, creates it through FolderManager and inserts a
 * row through the content provider. The resulting map from each source folder id to its local row
 * id and guid is handed to MovParseUtils, with the "Recently Deleted" folder mapped to 0 and an
 * empty guid instead of being created. parseEnd relies on prepareParse having set the parent.
 */
package com.android.notes.easyshare.mov.parese;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Pair;

import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.db.data.FolderData;
import com.android.notes.easyshare.mov.MovParseUtils;
import com.android.notes.sidebar.NotesFolderEntity;
import com.android.notes.utils.GuidGenerator;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.StaticUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import folderquery.FolderQueryHelper;

import folder.FolderManager;

public class ParseFolderJsonHandler extends BaseParseJsonHandler {

    private static final String TAG = "ParseFolderJsonHandler";
    /**
     * Source folder id to (local folder row id, guid); filled in parseDataBaseTableItem for
     * "Recently Deleted" and in parseEnd for every created folder.
     */
    private final HashMap<Long, Pair<Long, String>> mNoteFolderIDMap = new HashMap<>();
    /**
     * 文件夹的信息
     */
    private NotesFolderEntity mParentFolderEntity;
    /**
     * 苹果的默认文件夹名称
     */
    private final String mDefaultFolderName = NotesBaseApplication.getInstance().getString(R.string.easyshare_note_default_folder);
    /**
     * 苹果 "Notes" 文件夹导入后使用的名称，parseEnd 中会将其修改时间置为最大值。
     */
    private final String mNotes = NotesBaseApplication.getInstance().getApplicationContext().getString(R.string.note_title);

    /**
     * 临时存储解析出的文件夹数据
     */
    private List<FolderData> mFolderBeanList = new ArrayList<>();

    @Override
    public void parseDataBaseTableItem(JsonReader reader) {
        MovParseUtils.parseDateProgressEvent("parseDataBaseTableItem", "start", 1, "");
        // Moves the reader to the next object; false means no record starts here, and nothing is
        // read.
        boolean isElement = MovParseUtils.skipToTargetToken(reader, JsonToken.BEGIN_OBJECT);

        if (!isElement) {
            LogUtils2.d(TAG, "parseDataBaseTableItem");
            return;
        }

        FolderData folderDataBean = new FolderData();
        try {
            reader.beginObject();
            JsonToken token = reader.peek();
            LogUtils2.d(TAG, "parseDataBaseTableItem token  :" + token);
            String key = null;
            String value = "";

            // Walks name/value pairs: a NAME token sets key, and the value token after it is read
            // according to that key; the loop ends at END_OBJECT or any other non-value token.
            while (token == JsonToken.NAME || MovParseUtils.isValueJsonToken(token)) {
                try {
                    if (token == JsonToken.NAME) {
                        key = reader.nextName();
                    } else {
                        JsonToken nextToken = reader.peek();
                        if ("name".equals(key)) {
                            try {
                                // A non-string name is skipped and treated as "Notes", so it is
                                // later renamed like the source's own Notes folder.
                                if (nextToken == JsonToken.STRING) {
                                    value = reader.nextString();
                                } else {
                                    getNextValue(reader);
                                    value = "Notes";
                                }
                            } catch (Exception e) {
                                LogUtils2.d(TAG, "parseDataBaseTableItem key :" + key + ", exception :" + e);
                                MovParseUtils.parseExceptionEvent(1, "parseDataBaseTableItem",
                                    "folder.json", key, "parse folder json key  exception  ", e);
                                value = "Notes";
                            }
                            folderDataBean.setFolderName(value);
                        } else if ("create_time".equals(key)) {
                            // A missing, non-numeric or unreadable time falls back to the current
                            // time rather than zero.
                            long createTime = System.currentTimeMillis();
                            try {
                                if (nextToken == JsonToken.NUMBER) {
                                    createTime = MovParseUtils.safeLong(reader, createTime);
                                } else {
                                    getNextValue(reader);
                                }
                            } catch (Exception e) {
                                LogUtils2.d(TAG, "parseDataBaseTableItem key :" + key + ", exception :" + e);
                                MovParseUtils.parseExceptionEvent(1, "parseDataBaseTableItem",
                                    "folder.json", key, "parse folder json key  exception  ", e);
                            }
                            folderDataBean.setCreateTime(createTime);
                        } else if ("modify_time".equals(key)) {
                            long modifyTime = System.currentTimeMillis();
                            try {
                                if (nextToken == JsonToken.NUMBER) {
                                    modifyTime = MovParseUtils.safeLong(reader, modifyTime);
                                } else {
                                    getNextValue(reader);
                                }
                            } catch (Exception e) {
                                LogUtils2.d(TAG, "parseDataBaseTableItem key :" + key + ", exception :" + e);
                                MovParseUtils.parseExceptionEvent(1, "parseDataBaseTableItem",
                                    "folder.json", key, "parse folder json key  exception  ", e);
                            }
                            folderDataBean.setModifyTime(modifyTime);
                        } else if ("id".equals(key)) {
                            // The id defaults to 1 when it is not a number or fails to parse.
                            long folderId = 1;
                            try {
                                if (nextToken == JsonToken.NUMBER) {
                                    folderId = MovParseUtils.safeLong(reader, folderId);
                                } else {
                                    getNextValue(reader);
                                }
                            } catch (Exception e) {
                                LogUtils2.d(TAG, "parseDataBaseTableItem key :" + key + ", exception :" + e);
                                MovParseUtils.parseExceptionEvent(1, "parseDataBaseTableItem",
                                    "folder.json", key, "parse folder json key  exception  ", e);
                            }
                            folderDataBean.setId(folderId);
                        } else {
                            // Unknown keys have their value consumed so the next peek lands on the
                            // following name.
                            getNextValue(reader);
                            LogUtils2.d(TAG, "parseDataBaseTableItem  unknow key :" + key);
                        }
                    }
                    token = reader.peek();
                } catch (Exception e) {
                    MovParseUtils.parseExceptionEvent(1, "parseDataBaseTableItem",
                        "folder.josn", key, "parse folder json key  exception  ", e);
                    // On any failure inside the pair loop the rest of this object is abandoned;
                    // the endObject below may then throw, which the outer handler catches.
                    break;
                }
            }
            // value changes only on the name key, so this tests the folder's parsed name: "Notes"
            // is renamed to the localized title, while "Recently Deleted" is not imported but
            // mapped to local id 0.
            if ("Notes".equals(value)) {
                folderDataBean.setFolderName(mNotes);
                mFolderBeanList.add(folderDataBean);
            } else if ("Recently Deleted".equals(value)) {
                mNoteFolderIDMap.put(folderDataBean.getId(), new Pair<>(0L, ""));
            } else {
                mFolderBeanList.add(folderDataBean);
            }
            LogUtils2.d(TAG, "folderBean  : " + folderDataBean);
            reader.endObject();
        } catch (Exception e) {
            MovParseUtils.parseExceptionEvent(1, "parseDataBaseTableItem",
                "folder.josn", "parse folder json exception ,end parse folder", "", e);
        }
        MovParseUtils.parseDateProgressEvent("parseDataBaseTableItem", "end", 1, "");
    }

    @Override
    public void parseEnd() {
        MovParseUtils.mSuccessCount.incrementAndGet();
        // Sorted ascending by modify time, so the last element is the newest.
        Comparator<FolderData> createTimeComparator = Comparator.comparing(FolderData::getModifyTime);
        mFolderBeanList.sort(createTimeComparator);
        for (FolderData folderData : mFolderBeanList) {
            // Pushes the Notes folder past every other: with modify times 100, 200 and 300 and
            // Notes at 200, Notes becomes 300 + 1000 = 1300 and sorts last after the second sort.
            if (mNotes.equals(folderData.getFolderName())) {
                folderData.setModifyTime(mFolderBeanList.get(mFolderBeanList.size() - 1).getModifyTime() + 1000);
            }
        }
        mFolderBeanList.sort(createTimeComparator);
        LogUtils2.d(TAG, "parseEnd mFolderBeanList : " + mFolderBeanList + ", mFolderBeanList.size =" + mFolderBeanList.size());

        FolderManager instance = FolderManager.getInstance();
        for (FolderData folderData : mFolderBeanList) {
            String guid = GuidGenerator.generateGuid();
            // Read before createFolder so each folder gets the sequence after those already
            // created under the parent.
            double lastFolderSequence = instance.getNextFolderSequence(mParentFolderEntity);
            handFolderName(folderData);
            folderData.setParentId(mParentFolderEntity.getIdString());
            folderData.setGuid(guid);
            folderData.setFolderType(0);
            folderData.setLevel(1);
            folderData.setVersion(1);
            // createFolder returns the entity it created; its name becomes the display name stored
            // with the row.
            String folderName = instance.createFolder(mParentFolderEntity, guid, folderData.getFolderName(), 0, true, true).getFolderName();
            folderData.setDisplayName(folderName);
            folderData.setSequence(lastFolderSequence);
            folderData.setSyncStatus(-1);
            ContentValues values = folderData.toContentValues();
            // the id is the iPhone's folder id (the key of the map below), not a row id here
            values.remove(VivoNotesContract.Folder.ID);
            Uri uri = insertDb(values);
            // parseId reads the row id the provider assigned, which is the local id stored in the
            // map.
            long localFolderId = ContentUris.parseId(uri);
            LogUtils2.d(TAG, "parseEnd  localFolderId = " + localFolderId + ",noteFolderDbBean.getId() = "
                + folderData.getId() + " , folderName :" + folderName);
            mNoteFolderIDMap.put(folderData.getId(), new Pair<>(localFolderId, guid));
        }
        LogUtils2.d(TAG, "mNoteFolderIDMap =" + mNoteFolderIDMap);
        // Passes this handler's own map; getNoteFolderIDMap returns the same instance.
        MovParseUtils.setNoteFolderIdMap(mNoteFolderIDMap);
    }

    @Override
    public void prepareParse() {
        FolderManager instance = FolderManager.getInstance();

        // Cleared before each parse so ids from an earlier import do not remain.
        mNoteFolderIDMap.clear();
        if (!instance.isInitialized()) {
            instance.init();
        }
        // Looks up the default import folder by name at level 1; every imported folder is created
        // beneath it.
        mParentFolderEntity = instance.findFolder(mDefaultFolderName, 1);
        if (null == mParentFolderEntity) {
            double lastFolderSequence = instance.getNextFolderSequence(null);
            FolderData folderData = new FolderData();
            long time = System.currentTimeMillis();
            String guid = GuidGenerator.generateGuid();
            folderData.setCreateTime(time);
            folderData.setModifyTime(time);
            folderData.setDisplayName(mDefaultFolderName);
            folderData.setFolderName(mDefaultFolderName);
            folderData.setParentId("-1");
            folderData.setGuid(guid);
            folderData.setFolderType(0);
            folderData.setLevel(1.0);
            folderData.setSequence(lastFolderSequence);
            // When it is absent, the default folder is created with a null parent, and the
            // returned entity becomes the parent for this import.
            mParentFolderEntity = instance.createFolder(mParentFolderEntity, guid, mDefaultFolderName, 0, false, true);
        } else {
            LogUtils2.d(TAG, "苹果换机文件夹已存在");
        }
    }

    /**
     * 进行对文件夹名称前54个字符的截取以及防重名处理
     *
     * @param folderBean
     */
    private void handFolderName(FolderData folderBean) {
        MovParseUtils.parseDateProgressEvent("handFolderName", "start", 1, "");
        String name = folderBean.getFolderName();
        // Truncation happens before any suffix is added, so a renamed folder can end up longer
        // than 54 characters.
        if (name.length() > 54) {
            name = name.substring(0, 54);
            folderBean.setFolderName(name);
        }
        String folderNameAfterSequenceNum = name;
        int sequenceNum = 1;
        StringBuilder stringBuilder = new StringBuilder(name);
        NotesFolderEntity folderEntity = FolderQueryHelper.queryFolderByName(folderNameAfterSequenceNum,
            mParentFolderEntity.getLocalId());
        // Each attempt rebuilds from the base name, so suffixes never pile up: with "Work" taken,
        // the next tries are "Work" plus changeNumberToString(1), then 2, and so on until no
        // folder of that name exists under the parent.
        while (null != folderEntity) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(name);
            stringBuilder.append(StaticUtils.changeNumberToString(sequenceNum));
            sequenceNum++;
            folderEntity = FolderQueryHelper.queryFolderByName(stringBuilder.toString(),
                mParentFolderEntity.getLocalId());
        }
        // With no clash the builder still holds the base name, so the name is left as it was.
        folderBean.setFolderName(stringBuilder.toString());
        MovParseUtils.parseDateProgressEvent("handFolderName", "end", 1, "");
    }

    public HashMap<Long, Pair<Long, String>> getNoteFolderIDMap() {
        return mNoteFolderIDMap;
    }

    /**
     * 插入文件夹数据库
     *
     * @param contentValues 数据
     */
    public Uri insertDb(ContentValues contentValues) {
        // Returns the Uri of the new row, from which parseEnd reads its id.
        return NotesBaseApplication.getInstance().getApplicationContext().
            getContentResolver().insert(VivoNotesContract.Folder.CONTENT_URI, contentValues);
    }
}
