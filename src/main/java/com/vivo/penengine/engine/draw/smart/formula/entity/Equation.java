/*
 * Holds one recognized equation and converts it between its runtime form and a form Gson can
 * write. Gson skips the transient fields (the two RectF bounds, the Stroke set and the modified
 * flag). So prepareForSerialization must run before serializing: it copies each rect into a
 * four-float array and each stroke into its id. restoreAfterDeserialization must run after parsing
 * to rebuild the rects and strokes from those arrays and ids. The JSON keys come from the
 * SerializedName annotations, so renaming a field does not change the stored format.
 */
package com.vivo.penengine.engine.draw.smart.formula.entity;

import android.graphics.RectF;

import com.google.gson.annotations.SerializedName;
import com.vivo.doodle.engine.entity.Stroke;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

// 对算式逻辑封装
public class Equation {

    /**
     * Runtime-only copy of boundData; the two stay in sync only through the conversion methods
     * below.
     */
    private transient RectF bound;

    /**
     * Holds left, top, right, bottom in that order, as written by prepareForSerialization and read
     * back by restoreAfterDeserialization.
     */
    @SerializedName("boundData")
    private float[] boundData;

    @SerializedName("confidence")
    private float confidence;

    private transient RectF equalSignBound;

    @SerializedName("equalSignBoundData")
    private float[] equalSignBoundData;

    @SerializedName("has_result")
    private int hasResult;

    @SerializedName("id")
    private long id;

    @SerializedName("ignoreError")
    private boolean ignoreError;

    private transient boolean isModified;

    @SerializedName("parse_result")
    private String parse_result;

    @SerializedName("requestTimestamp")
    private long requestTimestamp;

    @SerializedName("result")
    private String result;

    /**
     * A LinkedHashSet keeps insertion order, so the ids copied from it into strokeIdSet come out
     * in the same order the strokes were added.
     */
    private transient Set<Stroke> strokes = new LinkedHashSet<>();

    @SerializedName("strokeIds")
    private Set<Long> strokeIdSet = new LinkedHashSet<>();

    public RectF getBound() {
        return bound;
    }

    public float getConfidence() {
        return confidence;
    }

    public RectF getEqualSignBound() {
        return equalSignBound;
    }

    public int getHasResult() {
        return hasResult;
    }

    public long getId() {
        return id;
    }

    public String getParse_result() {
        return parse_result;
    }

    public long getRequestTimestamp() {
        return requestTimestamp;
    }

    public String getResult() {
        return result;
    }

    public Set<Stroke> getStrokes() {
        return strokes;
    }

    public boolean isIgnoreError() {
        return ignoreError;
    }

    public boolean isModified() {
        return isModified;
    }

    public void prepareForSerialization() {
        // A null rect leaves its array as it was, so an earlier array value stays in the output.
        if (bound != null) boundData = new float[] {bound.left, bound.top, bound.right, bound.bottom};
        if (equalSignBound != null) equalSignBoundData = new float[] {equalSignBound.left, equalSignBound.top,
            equalSignBound.right, equalSignBound.bottom};
        // Clearing first makes the id set match the current strokes exactly; two strokes with the
        // same id collapse into one entry.
        strokeIdSet.clear();
        for (Stroke stroke : strokes) strokeIdSet.add(stroke.getId());
    }

    /**
     * Each saved id is matched by a linear scan of list, taking the first stroke with that id, so
     * the cost is ids times list size; an id with no match in list is dropped.
     */
    public void restoreAfterDeserialization(List<Stroke> list) {
        if (boundData != null) bound = new RectF(boundData[0], boundData[1], boundData[2], boundData[3]);
        if (equalSignBoundData != null)
            equalSignBound = new RectF(equalSignBoundData[0], equalSignBoundData[1], equalSignBoundData[2], equalSignBoundData[3]);
        // Strokes held before this call are replaced, not merged with the restored ones.
        strokes.clear();
        for (Long strokeId : strokeIdSet) {
            for (int i=0;i<list.size();i++) {
                Stroke idStroke = list.get(i);
                if (idStroke.getId() == strokeId) {
                    strokes.add(idStroke);
                    break;
                }
            }
        }
    }

    public void setBound(RectF bound) {
        this.bound = bound;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    public void setEqualSignBound(RectF equalSignBound) {
        this.equalSignBound = equalSignBound;
    }

    public void setHasResult(int hasResult) {
        this.hasResult = hasResult;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIgnoreError(boolean ignoreError) {
        this.ignoreError = ignoreError;
    }

    public void setModified(boolean isModified) {
        this.isModified = isModified;
    }

    public void setParse_result(String parseResult) {
        this.parse_result = parseResult;
    }

    public void setRequestTimestamp(long requestTimestamp) {
        this.requestTimestamp = requestTimestamp;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Stores the caller's set itself, so later changes the caller makes to that set show up here.
     */
    public void setStrokes(Set<Stroke> strokes) {
        this.strokes = strokes;
    }
}
