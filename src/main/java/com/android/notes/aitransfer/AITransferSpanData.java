/*
 * Holds the data behind one transfer span: the original file name, source info, digest, picture
 * and record counts, scene, timestamps and the last drawn text range. It serializes itself three
 * ways: getContentTag as JSON, getSpanTagString as that JSON between the transfer start and end
 * markers, and getStartTag as an opening vnote-transfer element with the same ten fields as
 * attributes. The copy constructor and duplicate produce field-by-field copies.
 */
package com.android.notes.aitransfer;

import android.text.TextUtils;

import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.templet.viewdata.BaseSpanViewData;
import com.android.notes.utils.LogUtils2;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import transfer.AITransferParser;

public class AITransferSpanData extends BaseSpanViewData {
    private static final String TAG = "AITransferSpanData";
    public long createTime;
    public long updateTime;
    private String originalFileName;
    private String comeFrom;
    private int comeFromKey;
    private String digest;
    /**
     * 1 when refreshOriginalSummary finds pictures but no digest and no recordings, otherwise 0.
     */
    private int onlyPic;
    private int scene;
    /**
     * Start and end are written by AITransferSpan.drawContent2 on every draw, so they hold the
     * last drawn range.
     */
    public int aiTransferSpanStart;
    public int aiTransferSpanEnd;
    public int picNum;
    public int recordNum;
    /**
     * Kept in insertion order. None of the serialized forms here include it.
     */
    public LinkedHashMap<String, String> keyPointInfo;

    /**
     * Type 6 matches the span type that AITransferSpan sets.
     */
    public AITransferSpanData() {
        super(6);
    }

    /**
     * Copies every field by value except keyPointInfo. That map is shared, so changing its entries
     * through one copy changes them for the other.
     */
    public AITransferSpanData(AITransferSpanData other) {
        super(other);
        this.originalFileName = other.originalFileName;
        this.comeFrom = other.comeFrom;
        this.comeFromKey = other.comeFromKey;
        this.digest = other.digest;
        this.onlyPic = other.onlyPic;
        this.scene = other.scene;
        this.aiTransferSpanStart = other.aiTransferSpanStart;
        this.aiTransferSpanEnd = other.aiTransferSpanEnd;
        this.picNum = other.picNum;
        this.createTime = other.createTime;
        this.updateTime = other.updateTime;
        this.recordNum = other.recordNum;
        this.keyPointInfo = other.keyPointInfo;
    }


    @Override
    public int getLayoutId() {
        return R.layout.view_data_template_content;
    }

    @Override
    public AITransferSpanData duplicate() {
        return new AITransferSpanData(this);
    }

    public int getAiTransferSpanStart() {
        return aiTransferSpanStart;
    }

    public void setAiTransferSpanStart(int aiTransferSpanStart) {
        this.aiTransferSpanStart = aiTransferSpanStart;
    }

    public int getAiTransferSpanEnd() {
        return aiTransferSpanEnd;
    }

    public void setAiTransferSpanEnd(int aiTransferSpanEnd) {
        this.aiTransferSpanEnd = aiTransferSpanEnd;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    public String getComeFrom() {
        return comeFrom;
    }

    public void setComeFrom(String comeFrom) {
        this.comeFrom = comeFrom;
    }

    public int getComeFromKey() {
        return comeFromKey;
    }

    public void setComeFromKey(int comeFromKey) {
        this.comeFromKey = comeFromKey;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public long getUpdateTime() {
        return updateTime;
    }

    @Override
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public int getOnlyPic() {
        return onlyPic;
    }

    public void setOnlyPic(int onlyPic) {
        this.onlyPic = onlyPic;
    }

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public int getRecordNum() {
        return recordNum;
    }

    public void setRecordNum(int recordNum) {
        this.recordNum = recordNum;
    }

    public int getPicNum() {
        return picNum;
    }

    public void setPicNum(int picNum) {
        this.picNum = picNum;
    }

    /**
     * Key spellings, including "comeform", are part of the stored format and repeat in
     * getStartTag. A null file name, source or digest leaves its key out, because org.json put
     * with a null value removes the mapping. If a put throws, the error is logged and the partly
     * filled object is still returned.
     */
    public JSONObject getContentTag() {
        JSONObject contentTagJson = new JSONObject();
        try {
            contentTagJson.put("filename", this.getOriginalFileName());
            contentTagJson.put("comeform", this.getComeFrom());
            contentTagJson.put("comefromkey", this.getComeFromKey());
            contentTagJson.put("digest", this.getDigest());
            contentTagJson.put("onlypic", this.getOnlyPic());
            contentTagJson.put("scene", this.getScene());
            contentTagJson.put("picnum", this.getPicNum());
            contentTagJson.put("createtime", this.getCreateTime());
            contentTagJson.put("updatetime", this.getUpdateTime());
            contentTagJson.put("recordnum", this.getRecordNum());
        } catch (JSONException e) {
            LogUtils2.warn(TAG, "get content tag json error");
        }
        return contentTagJson;
    }

    /**
     * The display name depends only on the scene, not on the file name.
     */
    public String getDisplayNameFromFileName() {
        return AITransferParser.buildDisplayName(NotesBaseApplication.getInstance().getApplicationContext(), this.getScene());
    }

    /**
     * The markers are the same strings AITransferSpan returns from getPrefix and getSuffix.
     */
    public String getSpanTagString() {
        return "#_TRANSFER_START" + getContentTag().toString() + "TRANSFER_END_#";
    }

    /**
     * Each field becomes name="value", formatted with %s, so a null comeFrom gives
     * comeform="null". The element is returned open, with no closing tag.
     */
    public String getStartTag() {
        String powerInfo = String.format(" %s=\"%s\"", "createtime", getCreateTime())
                + String.format(" %s=\"%s\"", "filename", getOriginalFileName())
                + String.format(" %s=\"%s\"", "comefromkey", getComeFromKey())
                + String.format(" %s=\"%s\"", "digest", getDigest())
                + String.format(" %s=\"%s\"", "picnum", getPicNum())
                + String.format(" %s=\"%s\"", "updatetime", getUpdateTime())
                + String.format(" %s=\"%s\"", "onlypic", getOnlyPic())
                + String.format(" %s=\"%s\"", "comeform", getComeFrom())
                + String.format(" %s=\"%s\"", "scene", getScene())
                + String.format(" %s=\"%s\"", "recordnum", getRecordNum());
        String eleName = "vnote-transfer";
        return String.format("<%s%s>", eleName, powerInfo);
    }

    /**
     * Empty means no digest, no recordings and no pictures; the scene and file name are not
     * considered.
     */
    public boolean isTxtSpanDataEmpty() {
        return TextUtils.isEmpty(this.getDigest()) && this.getRecordNum() == 0 && this.getPicNum() == 0;
    }

    public LinkedHashMap<String, String> getKeyPointInfo() {
        return keyPointInfo;
    }

    public void setKeyPointInfo(LinkedHashMap<String, String> keyPointInfo) {
        this.keyPointInfo = keyPointInfo;
    }

    @Override
    public String filterAllTag() {
        return "";
    }

    /**
     * Debug text only; it leaves out the counts, times and key points.
     */
    @Override
    public String toString() {
        return "AINotesRecordSpanData{" +
                ", originalfilename='" + originalFileName + '\'' +
                ", comeform='" + comeFrom + '\'' +
                ", comefromkey='" + comeFromKey + '\'' +
                ", digest='" + digest + '\'' +
                ", onlypic='" + onlyPic + '\'' +
                ", scene='" + scene + '\'' +
                ", recordSpanStart=" + aiTransferSpanStart + '\'' +
                ", recordSpanEnd=" + aiTransferSpanEnd + '\'' +

                '}';
    }
}
