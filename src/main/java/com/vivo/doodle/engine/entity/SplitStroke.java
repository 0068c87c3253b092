/*
 * Describes how one stroke is cut by a point eraser: the origin stroke, a list of element strokes
 * it only stores, and a flat list of distance pairs along the origin stroke. getRemoveStrokeList
 * rebuilds each erased piece from those pairs. It walks the origin stroke's segment lengths,
 * interpolates the two cut points and copies pen, rotation, scale and parent id. setOriginStroke
 * and setSplitPointList must be called before getRemoveStrokeList; the id builder is optional.
 */
package com.vivo.doodle.engine.entity;

import java.util.ArrayList;
import java.util.List;

import com.vivo.penengine.engine.util.StrokeIdBuilder;

public class SplitStroke {
    private Stroke originStroke;
    private List<Stroke> strokeElementList;
    private List<Float> splitPointList;

    private StrokeIdBuilder strokeIdBuilder;

    public Stroke getOriginStroke() {
        return originStroke;
    }

    public List<Stroke> getRemoveStrokeList() {
        // A new list is built on every call, so repeated calls create new Stroke objects and, with
        // a builder, new ids.
        List<Stroke> removeStrokeList = new ArrayList<>();
        // Entry i of the distance list is the length of the segment from point i to point i+1,
        // which is why interior points start at index startPointIndex + 1.
        List<Point> originPoints = originStroke.getPoints(true);
        List<Float> originDistanceList = originStroke.getDistanceList();
        // splitPointList holds pairs of start/end distances along the origin stroke
        for (int m = 0; m < splitPointList.size(); m += 2) {
            float startDistance = splitPointList.get(m);
            float endDistance = splitPointList.get(m + 1);
            // A zero-length pair erases nothing and yields no piece.
            if (startDistance == endDistance) {
                continue;
            }
            // Running sum of segment lengths, reset for each pair.
            float count = 0;

            List<Point> points = new ArrayList<>();
            int startPointIndex = -1;
            float startPointScale = 0;
            int endPointIndex = -1;
            float endPointScale = 1;
            for (int i = 0; i < originDistanceList.size(); i++) {
                count += originDistanceList.get(i);
                // The first segment whose cumulative end reaches startDistance holds the start
                // cut. The scale is the fraction into that segment. For lengths [10,10,10] and
                // start 15: at i=1 the count is 20, so the scale is (15-10)/10 = 0.5 and the index
                // is 1.
                if (startPointIndex == -1 && count >= startDistance) {
                    startPointScale = (startDistance - (count - originDistanceList.get(i))) / originDistanceList.get(i);
                    startPointIndex = i;
                }

                // This can match in the same pass as the start when both cuts fall in one segment.
                // With the lengths above and end 25, it stops at i=2 with scale (25-20)/10 = 0.5.
                if (count >= endDistance) {
                    endPointScale = (endDistance - (count - originDistanceList.get(i))) / originDistanceList.get(i);
                    endPointIndex = i;
                    break;
                }
            }
            // The piece is built from the interpolated start point, the original points between
            // the cuts, then the interpolated end point. For the example that is the midpoint of
            // points 1–2, point 2, and the midpoint of points 2–3.
            points.add(originStroke.getIntersectPoint(startPointIndex, startPointIndex + 1, startPointScale));
            for (int j = startPointIndex + 1; j <= endPointIndex; j++) {
                points.add(new Point(originPoints.get(j)));
            }
            points.add(originStroke.getIntersectPoint(endPointIndex, endPointIndex + 1, endPointScale));

            Stroke removeStroke = new Stroke();
            // Without a builder, the piece keeps the id Stroke gives by default.
            if (strokeIdBuilder != null) {
                removeStroke.setId(strokeIdBuilder.generateStrokeId());
            }
            removeStroke.setPen(new Pen(originStroke.getPen()));
            removeStroke.setPoints(points);
            removeStroke.setRotation(originStroke.getRotation());
            removeStroke.setScaleFactor(originStroke.getScaleFactor());
            // A parent id of -1L marks a stroke with no parent. Pieces point to the topmost
            // stroke, so splitting a piece again still refers to the same root.
            removeStroke.setParentId(originStroke.getParentId() != -1L ? originStroke.getParentId() : originStroke.getId());
            // Only pieces whose point list, as read back from the stroke, has more than one point
            // are returned.
            if (removeStroke.getPoints(true).size() > 1) {
                removeStrokeList.add(removeStroke);
            }
        }
        return removeStrokeList;
    }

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

    public void setStrokeIdBuilder(StrokeIdBuilder strokeIdBuilder) {
        this.strokeIdBuilder = strokeIdBuilder;
    }

    @Override
    public String toString() {
        return "SplitStroke{" +
                "originStroke=" + originStroke +
                ", strokeElementList=" + strokeElementList +
                '}';
    }
}
