/*
 * Holds one recognized equation: its id, parsed text, confidence, result, the strokes it was built
 * from and its bounds. Gson writes the annotated fields, but the RectF bounds and the Stroke set
 * are transient. So prepareForSerialization must mirror them into float arrays and stroke ids
 * before writing, and restoreAfterDeserialization must rebuild them from those after reading,
 * given the current stroke list.
 */
package com.vivo.penengine.engine.draw.formula;

import android.graphics.RectF;

import com.google.gson.annotations.SerializedName;
import com.vivo.doodle.engine.entity.Stroke;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class Equation {
    @SerializedName("id")
    private long id;

    @SerializedName("parse_result")
    private String parse_result;

    @SerializedName("confidence")
    private float confidence;

    @SerializedName("strokeIds")
    private Set<Long> strokeIdSet = new LinkedHashSet<>();

    @SerializedName("result")
    private String result;

    /**
     * Insertion-ordered; prepareForSerialization copies its ids into strokeIdSet in the same
     * order.
     */
    private transient Set<Stroke> strokes = new LinkedHashSet<>();

    /**
     * Stored as left, top, right, bottom, the order restoreAfterDeserialization reads back.
     */
    @SerializedName("boundData")
    private float[] boundData;

    @SerializedName("equalSignBoundData")
    private float[] equalSignBoundData;

    private transient RectF bound;

    private transient RectF equalSignBound;

    @SerializedName("ignoreError")
    private boolean ignoreError;

    @SerializedName("requestTimestamp")
    private long requestTimestamp;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getParse_result() {
        return parse_result;
    }

    public void setParse_result(String parse_result) {
        this.parse_result = parse_result;
    }

    public float getConfidence() {
        return confidence;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public RectF getBound() {
        return bound;
    }

    public void setBound(RectF bound) {
        this.bound = bound;
    }

    public RectF getEqualSignBound() {
        return equalSignBound;
    }

    public void setEqualSignBound(RectF equalSignBound) {
        this.equalSignBound = equalSignBound;
    }

    public Set<Stroke> getStrokes() {
        return strokes;
    }

    public void setStrokes(Set<Stroke> strokes) {
        this.strokes = strokes;
    }

    public boolean isIgnoreError() {
        return ignoreError;
    }

    public void setIgnoreError(boolean ignoreError) {
        this.ignoreError = ignoreError;
    }

    public long getRequestTimestamp() {
        return requestTimestamp;
    }

    public void setRequestTimestamp(long requestTimestamp) {
        this.requestTimestamp = requestTimestamp;
    }

    /**
     * When a RectF is null its array is left unchanged, so values from an earlier call stay.
     */
    public void prepareForSerialization() {
        if (bound != null) {
            boundData = new float[]{ bound.left, bound.top, bound.right, bound.bottom };
        }
        if (equalSignBound != null) {
            equalSignBoundData = new float[]{equalSignBound.left, equalSignBound.top, equalSignBound.right, equalSignBound.bottom};
        }
        // strokeIdSet is rebuilt, so ids of strokes removed since the last call disappear and
        // equal ids collapse into one entry.
        strokeIdSet.clear();
        for (Stroke stroke : strokes) {
            strokeIdSet.add(stroke.getId());
        }
    }

    /**
     * Each saved id is searched for linearly in strokeList; the first stroke with that id is taken
     * and ids with no match are skipped, so strokes can end up smaller than strokeIdSet.
     */
    public void restoreAfterDeserialization(ArrayList<Stroke> strokeList) {
        if (boundData != null) {
            bound = new RectF( boundData[0], boundData[1], boundData[2], boundData[3] );
        }
        if (equalSignBoundData != null) {
            equalSignBound = new RectF(equalSignBoundData[0], equalSignBoundData[1],
                    equalSignBoundData[2], equalSignBoundData[3]);
        }
        strokes.clear();
        for (long strokeId : strokeIdSet) {
            for (int i = 0; i < strokeList.size(); i++) {
                Stroke stroke = strokeList.get(i);
                if (stroke.getId() == strokeId) {
                    strokes.add(stroke);
                    break;
                }
            }
        }
    }
}
