/*
 * Records a beautify step: the ids of the strokes it started from, the Stroke objects it produced,
 * its own beautifyId and an isAuto flag; getStepType always returns STEP_BEAUTIFY.
 */
package com.vivo.penengine.engine.entity.step;

import com.vivo.doodle.engine.entity.Stroke;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class BeautifyStep extends BaseStep {
    /**
     * Kept apart from the stepId inherited from BaseStep.
     */
    private long beautifyId;
    private List<Long> originStrokeIdList;
    private List<Stroke> beautifyStrokeList;
    private boolean isAuto;

    @Override
    public List<Long> getAffectStrokeIdList() {
        // Builds a new list with the origin ids first and then the ids of the beautified strokes.
        // For example, origins [1, 2] and one stroke with id 7 give [1, 2, 7]. Both lists must be
        // set before this call, since neither null is handled.
        List<Long> idList = new ArrayList<>(originStrokeIdList);
        idList.addAll(beautifyStrokeList.stream().map(Stroke::getId).collect(Collectors.toList()));
        return idList;
    }

    public long getBeautifyId() {
        return beautifyId;
    }

    public List<Stroke> getBeautifyStrokeList() {
        return beautifyStrokeList;
    }

    public List<Long> getOriginStrokeIdList() {
        return originStrokeIdList;
    }

    @Override
    public int getStepType() {
        return STEP_BEAUTIFY;
    }

    public boolean isAuto() {
        return isAuto;
    }

    public void setAuto(boolean isAuto) {
        this.isAuto = isAuto;
    }

    public void setBeautifyId(long beautifyId) {
        this.beautifyId = beautifyId;
    }

    public void setBeautifyStrokeList(List<Stroke> beautifyStrokeList) {
        this.beautifyStrokeList = beautifyStrokeList;
    }

    public void setOriginStrokeIdList(List<Long> originStrokeIdList) {
        this.originStrokeIdList = originStrokeIdList;
    }

    @Override
    public String toString() {
        return "BeautifyStep{"
                + "beautifyId=" + beautifyId
                + ", originStrokeIdList=" + originStrokeIdList
                + ", beautifyStrokeList=" + beautifyStrokeList
                + ", isAuto=" + isAuto
                + '}';
    }
}
