/*
 * Bundles a list of strokes with a canvas width, a stroke id, an optional base-layer byte array
 * and its top offset, so they can pass through a Parcel together. Because Stroke parcels only part
 * of its state, the constructor snapshots each stroke's getExtendParams map into a parallel list
 * that is written as a Serializable. The Parcel constructor reads that list back and applies map i
 * to stroke i. The maps are taken when the container is built, so stroke changes made afterwards
 * are not carried.
 */
package com.vivo.doodle.engine.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.penengine.common.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 笔迹列表容器
 */
public class StrokesContainer implements Parcelable {

    private static final String TAG = "StrokesContainer";

    private final List<Stroke> strokeList;

    private final int canvasWidth;

    private final long strokeId;

    private byte[] baseLayer;

    private final float topOfBaseLayer;

    /**
     * Holds one map per stroke at the same index; it stays null when the stroke list was null or
     * empty at construction.
     */
    private ArrayList<HashMap<String, Object>> extendParamsForStrokeList;

    public StrokesContainer(List<Stroke> strokeList, int canvasWidth, long strokeId, byte[] baseLayer, float topOfBaseLayer) {
        this.strokeList = strokeList;
        this.canvasWidth = canvasWidth;
        this.strokeId = strokeId;
        this.baseLayer = baseLayer;
        this.topOfBaseLayer = topOfBaseLayer;
        if (strokeList != null && !strokeList.isEmpty()) {
            extendParamsForStrokeList = new ArrayList<>();
            for (Stroke stroke : strokeList) {
                extendParamsForStrokeList.add(stroke.getExtendParams());
            }
        }
    }

    protected StrokesContainer(Parcel in) {
        this.strokeList = in.createTypedArrayList(Stroke.CREATOR);
        this.canvasWidth = in.readInt();
        this.strokeId = in.readLong();
        // A length of 0 stands for no base layer, so an empty array is read back as null.
        // Otherwise the array is allocated to the written size before readByteArray fills it.
        int len = in.readInt();
        if (len != 0) {
            baseLayer = new byte[len];
            in.readByteArray(baseLayer);
        }
        this.topOfBaseLayer = in.readFloat();

        // 解析extendParams
        int position = in.dataPosition();
        try {
            extendParamsForStrokeList = (ArrayList<HashMap<String, Object>>)in.readSerializable();
            LogUtil.d(TAG,"success to read serializable");
        } catch (Exception e) {
            LogUtil.d(TAG,"failed to read list by readSerializable");
        }
        // The readList fallback runs when readSerializable threw, returned null or returned an
        // empty list. If both attempts fail, the list stays null or empty and no stroke receives
        // extra params.
        if (extendParamsForStrokeList == null || extendParamsForStrokeList.isEmpty()) {
            try {
                in.setDataPosition(position);
                if (extendParamsForStrokeList == null) {
                    extendParamsForStrokeList = new ArrayList<>();
                }
                in.readList(extendParamsForStrokeList, getClass().getClassLoader());
                LogUtil.d(TAG,"success to read list by realList");
            } catch (Exception e) {
                LogUtil.e(TAG,"failed to read list by realList");
            }
        }
        LogUtil.d(TAG, "extend params size=" + (extendParamsForStrokeList == null?0:extendParamsForStrokeList.size()));
        // Maps are applied only when the two counts match exactly; any mismatch skips all of them.
        if (strokeList != null && extendParamsForStrokeList != null && strokeList.size() == extendParamsForStrokeList.size()) {
            for (int i = 0; i < strokeList.size(); i++) {
                strokeList.get(i).setExtendParams(extendParamsForStrokeList.get(i));
            }
        }

        // Copies each stroke's textureId onto its pen; when no map was applied, that value is the
        // default -1.
        if(strokeList != null){
            for(Stroke stroke: strokeList){
                if(stroke != null && stroke.getPen() != null) {
                    stroke.getPen().setTextureId(stroke.getTextureId());
                }
            }
        }
    }

    public List<Stroke> getStrokeList() {
        return strokeList;
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public long getStrokeId() {
        return strokeId;
    }

    public byte[] getBaseLayer(){
        return baseLayer;
    }

    public float getTopOfBaseLayer() {
        return topOfBaseLayer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order the Parcel constructor reads them, with the extend
        // params last, after topOfBaseLayer.
        dest.writeTypedList(this.strokeList);
        dest.writeInt(this.canvasWidth);
        dest.writeLong(this.strokeId);
        // Writing 0 for a null array matches the length check in the reading constructor.
        if (baseLayer == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(baseLayer.length);
            dest.writeByteArray(baseLayer);
        }
        dest.writeFloat(topOfBaseLayer);
        dest.writeSerializable(extendParamsForStrokeList);
    }

    public static final Creator<StrokesContainer> CREATOR = new Creator<StrokesContainer>() {
        @Override
        public StrokesContainer createFromParcel(Parcel in) {
            return new StrokesContainer(in);
        }

        @Override
        public StrokesContainer[] newArray(int size) {
            return new StrokesContainer[size];
        }
    };
}
