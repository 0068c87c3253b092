/*
 * Gson model of one note's state as exchanged between devices. It holds the note text in several
 * string forms, encryption values, folder binding, flags, timestamps, alarm times, and the
 * editor's selection, recording and TuYa state. Every SerializedName repeats its Java field name
 * except isDefault, which is written as isHiBoard. All fields but mUseXhtml are public, and the
 * getters and setters only read or assign them, with no checks or copying. The class has only the
 * implicit no-argument constructor, so a key missing from incoming JSON leaves that field at its
 * Java default.
 */
package com.android.notes.synergy.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * 传递笔记信息构造
 */
public class SynergyNoteInfo {

    /**
     * Title string; toString leaves it out.
     */
    @SerializedName("title")
    public String title;

    /**
     * Carried as a plain string under the key content; nothing in this class parses or validates
     * it, nor any other text field.
     */
    @SerializedName("content")
    public String content;

    @SerializedName("contentNoTagString")
    public String contentNoTagString;

    @SerializedName("contentDigest")
    public String contentDigest;

    /**
     * 所有样式 span 的位置
     */
    @SerializedName("allStyleSpanPosition")
    public String allStyleSpanPosition;

    /**
     * XHTML text, paired with the private mUseXhtml flag read through isUseXhtml.
     */
    @SerializedName("xhtmlContent")
    public String xhtmlContent;

    /**
     * Encryption is an int here, not a boolean; reachableEncryptedContent sits beside it as a
     * separate string.
     */
    @SerializedName("isEncrypted")
    public int isEncrypted;

    @SerializedName("reachableEncryptedContent")
    public String reachableEncryptedContent;

    /**
     * Numeric note id as a long; guid is kept separately as a string.
     */
    @SerializedName("id")
    public long id;

    @SerializedName("guid")
    public String guid;

    /**
     * 是否默认笔记（序列化名为 isHiBoard）
     */
    @SerializedName("isHiBoard")
    public int isDefault;

    /**
     * 笔记传输类型
     */
    @SerializedName("noteTransferType")
    public int noteTransferType;

    /**
     * 笔记背景
     */
    @SerializedName("skinId")
    public int skinId;

    /**
     * Opaque configuration string passed through unchanged.
     */
    @SerializedName("configs")
    public String configs;

    /**
     * 纹理
     */
    @SerializedName("texture")
    public int texture;

    /**
     * 边距
     */
    @SerializedName("margins")
    public byte[] margins;

    /**
     * 重要度
     */
    @SerializedName("importantLevel")
    public int importantLevel;

    /**
     * 图片显示模式
     */
    @SerializedName("pictureMode")
    public int pictureMode;

    /**
     * Int flag with no accessor logic beyond getStamped and setStamped.
     */
    @SerializedName("stamped")
    public int stamped;

    /**
     * 同步状态
     */
    @SerializedName("dirty")
    public int dirty;

    /**
     * 标题是否默认
     */
    @SerializedName("defaultTitle")
    public boolean defaultTitle;

    /**
     * 笔记状态
     */
    @SerializedName("state")
    public int state;

    /**
     * Long time value; like the other times here, its unit is not fixed by this class.
     */
    @SerializedName("conflictTime")
    public long conflictTime;

    /**
     * The only private field; Gson still reads and writes it by reflection under the key
     * mUseXhtml, and other code reaches it through isUseXhtml and setUseXhtml.
     */
    @SerializedName("mUseXhtml")
    private boolean mUseXhtml;

    /**
     * 创建时间
     */
    @SerializedName("createTime")
    public long createTime;

    /**
     * 修改时间
     */
    @SerializedName("modifyTime")
    public long modifyTime;

    /**
     * 提醒时间
     */
    @SerializedName("alarmTime")
    public long alarmTime;

    /**
     * 旧提醒时间
     */
    @SerializedName("alarmOldTime")
    public long alarmOldTime;

    /**
     * Folder id as a long; folderGuid, folderName and folderColor below describe the same bound
     * folder.
     */
    @SerializedName("folderId")
    public long folderId;

    /**
     * Expose with both flags false only excludes this field when the Gson instance in use honours
     * Expose annotations; otherwise it is written under its Java name.
     */
    @Expose(deserialize = false, serialize = false)
    public int selectionStart;

    /**
     * Same Expose setting as selectionStart; selectionLocate below is serialized normally and
     * defaults to 0.
     */
    @Expose(deserialize = false, serialize = false)
    public int selectionEnd;

    // 选区位置
    @SerializedName("selectionLocate")
    public int selectionLocate;

    /**
     * 绑定的文件夹信息
     */
    @SerializedName("folderGuid")
    public String folderGuid;

    @SerializedName("folderName")
    public String folderName;

    @SerializedName("folderColor")
    public int folderColor;

    /**
     * Long sort key kept alongside the isStickTop boolean.
     */
    @SerializedName("timeForTopSort")
    public long timeForTopSort;

    /**
     * Boolean pin flag under the key isStickTop, read through getIsStickTop rather than an
     * is-prefixed getter.
     */
    @SerializedName("isStickTop")
    public boolean isStickTop;

    /**
     * Presence flags for photo, alarm, contact and password are ints, not booleans.
     */
    @SerializedName("hasPhoto")
    public int hasPhoto;

    @SerializedName("hasAlarm")
    public int hasAlarm;

    @SerializedName("hasContact")
    public int hasContact;

    /**
     * 备份属性
     */
    @SerializedName("backUpAttributesString")
    public String backUpAttributesString;

    @SerializedName("hasPasswd")
    public int hasPasswd;

    /**
     * Uri kept as a plain string, not parsed here.
     */
    @SerializedName("uri")
    public String uri;

    @SerializedName("attrUpdateTime")
    public long attrUpdateTime;

    @SerializedName("contentUpdateTime")
    public long contentUpdateTime;

    /**
     * Gson writes it as a JSON array of numbers, or null when unset.
     */
    @SerializedName("templateSelection")
    public int[] templateSelection;

    @SerializedName("contentForDB")
    public String contentForDB;

    /**
     * 当前录音名称
     */
    @SerializedName("curRecordName")
    public String curRecordName;

    /**
     * Recording state int stored with curRecordName; nothing here checks their consistency.
     */
    @SerializedName("curRecordState")
    public int curRecordState;

    @SerializedName("curTuYaName")
    public String curTuYaName;

    /**
     * Editing flag stored with curTuYaName.
     */
    @SerializedName("curTuYaEditing")
    public boolean curTuYaEditing;

    /**
     * Starts true, and because Gson builds the object through the implicit no-argument
     * constructor, JSON without this key leaves it true rather than false.
     */
    @SerializedName("encryptChanged")
    public boolean encryptChanged = true;

    /**
     * 时间差（毫秒）
     */
    @SerializedName("mistimingMills")
    public long mistimingMills;

    /**
     * Date kept as free-form text; no parsing happens here.
     */
    @SerializedName("date")
    public String date;


    public long getAlarmOldTime() {
        return alarmOldTime;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public String getAllStyleSpanPosition() {
        return allStyleSpanPosition;
    }

    public long getAttrUpdateTime() {
        return attrUpdateTime;
    }

    public String getBackUpAttributesString() {
        return backUpAttributesString;
    }

    public String getConfigs() {
        return configs;
    }

    public long getConflictTime() {
        return conflictTime;
    }

    public String getContent() {
        return content;
    }

    public String getContentDigest() {
        return contentDigest;
    }

    public String getContentForDB() {
        return contentForDB;
    }

    public String getContentNoTagString() {
        return contentNoTagString;
    }

    public long getContentUpdateTime() {
        return contentUpdateTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCurRecordName() {
        return curRecordName;
    }

    public int getCurRecordState() {
        return curRecordState;
    }

    public String getCurTuYaName() {
        return curTuYaName;
    }

    public String getDate() {
        return date;
    }

    public int getDirty() {
        return dirty;
    }

    public int getFolderColor() {
        return folderColor;
    }

    public String getFolderGuid() {
        return folderGuid;
    }

    public long getFolderId() {
        return folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public int getHasAlarm() {
        return hasAlarm;
    }

    public int getHasContact() {
        return hasContact;
    }

    public int getHasPasswd() {
        return hasPasswd;
    }

    public int getHasPhoto() {
        return hasPhoto;
    }

    public long getId() {
        return id;
    }

    /**
     * Reads isDefault, the field written to JSON as isHiBoard.
     */
    public int getIsDefault() {
        return isDefault;
    }

    public int getIsEncrypted() {
        return isEncrypted;
    }

    public boolean getIsStickTop() {
        return isStickTop;
    }

    /**
     * Returns the stored array itself, so writes into it change this object.
     */
    public byte[] getMargins() {
        return margins;
    }

    public long getMistimingMills() {
        return mistimingMills;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public int getNoteTransferType() {
        return noteTransferType;
    }

    /**
     * Reads importantLevel despite the longer method name; setNotesImportantLevel is its matching
     * setter.
     */
    public int getNotesImportantLevel() {
        return importantLevel;
    }

    public int getPictureMode() {
        return pictureMode;
    }

    public String getReachableEncryptedContent() {
        return reachableEncryptedContent;
    }

    public int getSelectionEnd() {
        return selectionEnd;
    }

    public int getSelectionLocate() {
        return selectionLocate;
    }

    public int getSelectionStart() {
        return selectionStart;
    }

    public int getSkinId() {
        return skinId;
    }

    public int getStamped() {
        return stamped;
    }

    public int getState() {
        return state;
    }

    /**
     * Returns the stored array reference, as getMargins does.
     */
    public int[] getTemplateSelection() {
        return templateSelection;
    }

    public int getTexture() {
        return texture;
    }

    public long getTimeForTopSort() {
        return timeForTopSort;
    }

    public String getTitle() {
        return title;
    }

    public String getUri() {
        return uri;
    }

    public String getXhtmlContent() {
        return xhtmlContent;
    }

    public boolean isCurTuYaEditing() {
        return curTuYaEditing;
    }

    public boolean isDefaultTitle() {
        return defaultTitle;
    }

    public boolean isEncryptChanged() {
        return encryptChanged;
    }

    /**
     * The only path to the private mUseXhtml outside Gson.
     */
    public boolean isUseXhtml() {
        return mUseXhtml;
    }

    public void setAlarmOldTime(long alarmOldTime) {
        this.alarmOldTime = alarmOldTime;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public void setAllStyleSpanPosition(String allStyleSpanPosition) {
        this.allStyleSpanPosition = allStyleSpanPosition;
    }

    public void setAttrUpdateTime(long attrUpdateTime) {
        this.attrUpdateTime = attrUpdateTime;
    }

    public void setBackUpAttributesString(String backUpAttributesString) {
        this.backUpAttributesString = backUpAttributesString;
    }

    public void setConfigs(String configs) {
        this.configs = configs;
    }

    public void setConflictTime(long conflictTime) {
        this.conflictTime = conflictTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentDigest(String contentDigest) {
        this.contentDigest = contentDigest;
    }

    public void setContentForDB(String contentForDB) {
        this.contentForDB = contentForDB;
    }

    public void setContentNoTagString(String contentNoTagString) {
        this.contentNoTagString = contentNoTagString;
    }

    public void setContentUpdateTime(long contentUpdateTime) {
        this.contentUpdateTime = contentUpdateTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCurRecordName(String curRecordName) {
        this.curRecordName = curRecordName;
    }

    public void setCurRecordState(int curRecordState) {
        this.curRecordState = curRecordState;
    }

    public void setCurTuYaEditing(boolean curTuYaEditing) {
        this.curTuYaEditing = curTuYaEditing;
    }

    public void setCurTuYaName(String curTuYaName) {
        this.curTuYaName = curTuYaName;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDefaultTitle(boolean defaultTitle) {
        this.defaultTitle = defaultTitle;
    }

    public void setDirty(int dirty) {
        this.dirty = dirty;
    }

    public void setEncryptChanged(boolean encryptChanged) {
        this.encryptChanged = encryptChanged;
    }

    public void setFolderColor(int folderColor) {
        this.folderColor = folderColor;
    }

    public void setFolderGuid(String folderGuid) {
        this.folderGuid = folderGuid;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setHasAlarm(int hasAlarm) {
        this.hasAlarm = hasAlarm;
    }

    public void setHasContact(int hasContact) {
        this.hasContact = hasContact;
    }

    public void setHasPasswd(int hasPasswd) {
        this.hasPasswd = hasPasswd;
    }

    public void setHasPhoto(int hasPhoto) {
        this.hasPhoto = hasPhoto;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Writes isDefault, serialized as isHiBoard.
     */
    public void setIsDefault(int aDefault) {
        isDefault = aDefault;
    }

    public void setIsEncrypted(int isEncrypted) {
        this.isEncrypted = isEncrypted;
    }

    public void setIsStickTop(boolean isStickTop) {
        this.isStickTop = isStickTop;
    }

    /**
     * Keeps the caller's array reference, so later changes by the caller show through here.
     */
    public void setMargins(byte[] margins) {
        this.margins = margins;
    }

    public void setMistimingMills(long mistimingMills) {
        this.mistimingMills = mistimingMills;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setNoteTransferType(int noteTransferType) {
        this.noteTransferType = noteTransferType;
    }

    public void setNotesImportantLevel(int importantLevel) {
        this.importantLevel = importantLevel;
    }

    public void setPictureMode(int pictureMode) {
        this.pictureMode = pictureMode;
    }

    public void setReachableEncryptedContent(String reachableEncryptedContent) {
        this.reachableEncryptedContent = reachableEncryptedContent;
    }

    public void setSelectionEnd(int selectionEnd) {
        this.selectionEnd = selectionEnd;
    }

    public void setSelectionLocate(int selectionLocate) {
        this.selectionLocate = selectionLocate;
    }

    public void setSelectionStart(int selectionStart) {
        this.selectionStart = selectionStart;
    }

    public void setSkinId(int skinId) {
        this.skinId = skinId;
    }

    public void setStamped(int stamped) {
        this.stamped = stamped;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Stores the caller's array reference as given.
     */
    public void setTemplateSelection(int[] templateSelection) {
        this.templateSelection = templateSelection;
    }

    public void setTexture(int texture) {
        this.texture = texture;
    }

    public void setTimeForTopSort(long timeForTopSort) {
        this.timeForTopSort = timeForTopSort;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setUseXhtml(boolean useXhtml) {
        mUseXhtml = useXhtml;
    }

    public void setXhtmlContent(String xhtmlContent) {
        this.xhtmlContent = xhtmlContent;
    }

    @Override
    public String toString() {
        // Prints only id, skin, creation time, state, folder name, picture mode, transfer type,
        // the recording and TuYa fields, texture and margins. Title and all content strings are
        // left out, and Arrays.toString prints the margin values or null.
        return "SynergyNoteInfo{" +
                "id=" + id +
                ", skinId=" + skinId +
                ", createTime=" + createTime +
                ", state=" + state +
                ", folderName='" + folderName + '\'' +
                ", pictureMode=" + pictureMode +
                ", noteTransferType=" + noteTransferType +
                ", curRecordName='" + curRecordName + '\'' +
                ", curRecordState=" + curRecordState +
                ", curTuYaName='" + curTuYaName + '\'' +
                ", curTuYaEditing=" + curTuYaEditing +
                ", texture=" + texture +
                ", margins=" + Arrays.toString(margins) +
                '}';
    }
}
