/*
 * Cuts one original stroke into new strokes along distance intervals measured from its start. The
 * caller first sets the original stroke, a flat list of start and end distances and, optionally, a
 * StrokeIdBuilder. getRemoveStrokeList then walks the stroke's segment lengths to find each cut,
 * builds the points at both cuts and makes one Stroke per interval with the original's pen,
 * transform and texture settings. strokeElementList is only stored and returned.
 */
package com.vivo.penengine.engine.entity;

import android.graphics.PointF;

import com.vivo.doodle.engine.entity.Pen;
import com.vivo.doodle.engine.entity.Point;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.engine.util.StrokeIdBuilder;

import java.util.ArrayList;
import java.util.List;

public class SplitStroke {
    private static final String TAG = "SplitStroke";
    // 原始笔画对象
    private Stroke originStroke;
    /**
     * Read two entries at a time as (start, end) distances along the stroke; null means the stroke
     * is copied whole.
     */
    private List<Float> splitPointList;
    // 需要添加的笔画元素列表
    private List<Stroke> strokeElementList;
    // 笔画对象id生成器
    private StrokeIdBuilder strokeIdBuilder;

    /**
     * 获取原始笔画对象
     *
     * @return 原始笔画对象
     */
    public Stroke getOriginStroke() {
        return originStroke;
    }

    /**
     * 根据分割点列表生成需要添加的笔画元素
     *
     * @return 需要添加的笔画元素列表
     */
    public List<Stroke> getRemoveStrokeList() {
        List<Stroke> elementList = new ArrayList<>();
        // With no interval list the result is a single copy of the original, given a new id only
        // when a builder is set.
        if (null == splitPointList) {
            Stroke stroke = new Stroke(originStroke);
            if (null != strokeIdBuilder) {
                stroke.setId(strokeIdBuilder.generateStrokeId());
            }
            elementList.add(stroke);
            return elementList;
        }
        List<Point> originPointList = originStroke.getPoints(true);
        List<Float> distanceList = originStroke.getDistanceList();
        // Entry k is taken as the length from point k to point k + 1, so the list should be one
        // shorter than the points; a mismatch is only logged.
        if (distanceList.size() != originPointList.size() - 1) {
            LogUtil.d(TAG, "getRemoveStrokeList: may produce error -> "
                    + originPointList.size() + ", " + distanceList.size());
        }
        float splitPoint;
        // 计算笔画的总距离
        float totalDistance = originStroke.getTotalDistance();
        // The list must hold an even count, since get(i + 1) is read for each i.
        for (int i = 0; i < splitPointList.size(); i += 2) {
            splitPoint = splitPointList.get(i);
            // 如果分割起始点和结束点相同，则该区间内没有需要保留的笔画
            float splitPoint2 = splitPointList.get(i + 1);
            if (splitPoint == splitPoint2) {
                continue;
            }
            List<Point> pointList = new ArrayList<>();
            int formerIndex = -1;
            float intersectPointRatio1 = 0;
            int lastIndex = 0;
            float intersectPointRatio2 = 0;
            float currentDistance = 0;
            float dis;
            // 在路径列表中找到分割起始点和结束点
            for (; lastIndex < distanceList.size(); lastIndex++) {
                dis = distanceList.get(lastIndex);
                currentDistance += dis;
                // Example: lengths [10, 10, 10] and interval (5, 25). At k = 0 the running sum 10
                // reaches 5, so formerIndex = 0 and the ratio is (5 - 0) / 10 = 0.5. A zero-length
                // segment gives ratio 0 to avoid dividing by zero.
                if (formerIndex == -1 && currentDistance >= splitPoint) {
                    // 计算分割起始点的比率
                    intersectPointRatio1 = dis > 0 ? (splitPoint - (currentDistance - dis)) / dis : 0;
                    formerIndex = lastIndex;
                }
                // 如果当前累计距离大于等于第二个分割点的距离，则找到分割的结束点
                if (currentDistance >= splitPoint2) {
                    // 表明笔画不是尾部删除，计算分割结束点的比率
                    if (splitPoint2 != totalDistance) {
                        // Continuing the example, at k = 2 the sum 30 reaches 25, and 25 is not
                        // the total 30, so the ratio is (25 - 20) / 10 = 0.5. An end equal to the
                        // total distance snaps to ratio 1, the segment's last point.
                        intersectPointRatio2 = dis > 0 ? (splitPoint2 - (currentDistance - dis)) / dis : 1;
                    } else {
                        // 如果是尾部删除，则结束点为当前线段的终点
                        intersectPointRatio2 = 1;
                    }
                    break;
                }
            }
            // 如果循环结束还未找到分割结束点，则标记为-1
            if (lastIndex == distanceList.size()) {
                lastIndex = -1;
            }
            // 若lastIndex为-1，则将结束点索引设置为距离列表的最后一位
            if (lastIndex == -1) {
                lastIndex = distanceList.size() - 1;
                dis = distanceList.get(lastIndex);
                // 计算分割结束点的比率
                intersectPointRatio2 = dis > 0 ? (splitPoint2 - (currentDistance - dis)) / dis : 1;
            }
            // 如果分割起点是线段所在直线的起点，则直接链接起点即可
            if (intersectPointRatio1 == 0) {
                pointList.add(new Point(originPointList.get(formerIndex)));
            } else {
                // 找到路径区间，获取其相交点
                pointList.add(originStroke.getIntersectPoint(formerIndex, formerIndex + 1, intersectPointRatio1));
            }
            // 添加区间内的所有点
            for (int j = formerIndex + 1; j <= lastIndex; j++) {
                // Copies each stored point strictly inside the interval; when start and end fall
                // in one segment this adds none.
                pointList.add(new Point(originPointList.get(j)));
            }
            // 获取结束点的相交点
            if (intersectPointRatio2 == 1) {
                pointList.add(new Point(originPointList.get(lastIndex + 1)));
            } else {
                pointList.add(originStroke.getIntersectPoint(lastIndex, lastIndex + 1, intersectPointRatio2));
            }
            Stroke anotherStroke = new Stroke();
            if (null != strokeIdBuilder) {
                anotherStroke.setId(strokeIdBuilder.generateStrokeId());
            }
            if (originStroke.getTapePoint() != null) {
                PointF tapePointF = new PointF();
                tapePointF.set(originStroke.getTapePoint());
                anotherStroke.setTapePoint(tapePointF);
            }
            anotherStroke.setPen(new Pen(originStroke.getPen()));
            anotherStroke.setPoints(pointList);
            anotherStroke.setRotation(originStroke.getRotation());
            anotherStroke.setScaleFactor(originStroke.getScaleFactor());
            anotherStroke.setPenSizeRatio(originStroke.getPenSizeRatio());
            anotherStroke.setHideTexture(originStroke.isHideTexture());
            anotherStroke.setTextureId(originStroke.getTextureId());
            // A parent id of -1 marks the original as having no parent, so the pieces point to it;
            // pieces cut from an already cut stroke keep pointing to that same parent.
            if (originStroke.getParentId() != -1) {
                anotherStroke.setParentId(originStroke.getParentId());
            } else {
                anotherStroke.setParentId(originStroke.getId());
            }
            List<Point> lastPointList = anotherStroke.getPoints(true);
            // Pieces with fewer than two points are dropped from the result.
            if (lastPointList.size() > 1) {
                elementList.add(anotherStroke);
            }
        }
        return elementList;
    }

    /**
     * 获取分割点列表
     *
     * @return 分割点列表
     */
    public List<Float> getSplitPointList() {
        return splitPointList;
    }

    /**
     * 获取笔画元素列表
     *
     * @return 笔画元素列表
     */
    public List<Stroke> getStrokeElementList() {
        return strokeElementList;
    }

    public void setOriginStroke(Stroke originStroke) {
        this.originStroke = originStroke;
    }

    public void setSplitPointList(List<Float> splitPointList) {
        this.splitPointList = splitPointList;
    }

    public void setStrokeElementList(List<Stroke> strokeElementList) {
        this.strokeElementList = strokeElementList;
    }

    public void setStrokeIdBuilder(StrokeIdBuilder builder) {
        strokeIdBuilder = builder;
    }

    @Override
    public String toString() {
        return "SplitStroke{"
                + "originStroke=" + originStroke
                + ", strokeElementList=" + strokeElementList
                + '}';
    }
}
