/*
 * Mutable frame of four corners, a center and a rotate-image point, each a PointF created once and
 * then updated in place. Getters return the live PointF objects, so a caller who changes one
 * changes the frame. offset, scaleData and setValue act on all six points. The packed float array
 * of getPointCoordinate and setPointCoordinate holds only five points and leaves the center out,
 * and resetExceptCenterPoint likewise zeroes only those five.
 */
package com.vivo.penengine.engine.entity;

import android.graphics.PointF;

public class AdjustFrame {

    // leftTopPoint 代表左上角的点
    private final PointF leftTopPoint = new PointF();
    // rightTopPoint 代表右上角的点
    private final PointF rightTopPoint = new PointF();
    // leftBottomPoint 代表左下角的点
    private final PointF leftBottomPoint = new PointF();
    // rightBottomPoint 代表右下角的点
    private final PointF rightBottomPoint = new PointF();
    // 当前Frame的中心点
    private final PointF centerPoint = new PointF();

    /**
     * Fifth point of the frame, stored at indices 8 and 9 of the packed array, unlike centerPoint.
     */
    private final PointF rotateImagePoint = new PointF();

    public AdjustFrame() {
    }

    public PointF getCenterPoint() {
        return centerPoint;
    }

    public PointF getLeftBottomPoint() {
        return leftBottomPoint;
    }

    public PointF getLeftTopPoint() {
        return leftTopPoint;
    }

    /**
     *
     * @return 返回数据对应的点位置信息 <br/>
     * leftTopPoint: [0]->x,[1]->y
     * leftBottomPoint: [2]->x,[3]->y
     * rightTopPoint: [4]->x,[5]->y
     * rightBottomPoint: [6]->x,[7]->y
     * rotateImagePoint: [8]->x,[9]->y
     */
    public float[] getPointCoordinate() {
        // The array order is left-top, left-bottom, right-top, right-bottom, which differs from
        // getVertexPoints. The array is new, so writing to it does not change the frame.
        return new float[]{leftTopPoint.x, leftTopPoint.y, leftBottomPoint.x, leftBottomPoint.y, rightTopPoint.x,
                rightTopPoint.y, rightBottomPoint.x, rightBottomPoint.y, rotateImagePoint.x, rotateImagePoint.y};
    }

    public PointF getRightBottomPoint() {
        return rightBottomPoint;
    }

    public PointF getRightTopPoint() {
        return rightTopPoint;
    }

    public PointF getRotateImagePoint() {
        return rotateImagePoint;
    }

    public PointF[] getVertexPoints() {
        // The order here is left-top, right-top, left-bottom, right-bottom, and the array holds
        // the live points rather than copies.
        return new PointF[]{leftTopPoint, rightTopPoint, leftBottomPoint, rightBottomPoint};
    }

    /**
     * Moves every point, center included, by the same x and y.
     */
    public void offset(float x, float y) {
        leftTopPoint.offset(x, y);
        leftBottomPoint.offset(x, y);
        rightTopPoint.offset(x, y);
        rightBottomPoint.offset(x, y);
        rotateImagePoint.offset(x, y);
        centerPoint.offset(x, y);
    }

    /**
     * The center keeps its value while the other five points go to the origin.
     */
    public void resetExceptCenterPoint() {
        leftTopPoint.set(0, 0);
        rightTopPoint.set(0, 0);
        leftBottomPoint.set(0, 0);
        rightBottomPoint.set(0, 0);
        rotateImagePoint.set(0, 0);
    }

    /**
     * Scales about the origin, not the center: with scale 2, a corner at (10, 20) goes to (20,
     * 40), and the center moves the same way.
     */
    public void scaleData(float scale) {
        leftTopPoint.set(leftTopPoint.x * scale, leftTopPoint.y * scale);
        rightTopPoint.set(rightTopPoint.x * scale, rightTopPoint.y * scale);
        leftBottomPoint.set(leftBottomPoint.x * scale, leftBottomPoint.y * scale);
        rightBottomPoint.set(rightBottomPoint.x * scale, rightBottomPoint.y * scale);
        rotateImagePoint.set(rotateImagePoint.x * scale, rotateImagePoint.y * scale);
        centerPoint.set(centerPoint.x * scale, centerPoint.y * scale);
    }

    public void setCenterPoint(float x, float y) {
        this.centerPoint.x = x;
        this.centerPoint.y = y;
    }

    public void setLeftBottomPoint(float x, float y) {
        this.leftBottomPoint.x = x;
        this.leftBottomPoint.y = y;
    }

    public void setLeftTopPoint(float x, float y) {
        this.leftTopPoint.x = x;
        this.leftTopPoint.y = y;
    }

    /**
     * 存储数据，对应点的位置信息 <br />
     * leftTopPoint: [0]->x,[1]->y
     * leftBottomPoint: [2]->x,[3]->y
     * rightTopPoint: [4]->x,[5]->y
     * rightBottomPoint: [6]->x,[7]->y
     * rotateImagePoint: [8]->x,[9]->y
     * @param coordinates 坐标点的数组
     */
    public void setPointCoordinate(float[] coordinates) {
        // Input that is null or not exactly ten floats is ignored, and every point keeps its
        // value. The center is never set from the array.
        if (coordinates == null || coordinates.length != 10) {
            return;
        }
        this.leftTopPoint.set(coordinates[0], coordinates[1]);
        this.leftBottomPoint.set(coordinates[2], coordinates[3]);
        this.rightTopPoint.set(coordinates[4], coordinates[5]);
        this.rightBottomPoint.set(coordinates[6], coordinates[7]);
        this.rotateImagePoint.set(coordinates[8], coordinates[9]);
    }

    public void setRightBottomPoint(float x, float y) {
        this.rightBottomPoint.x = x;
        this.rightBottomPoint.y = y;
    }

    public void setRightTopPoint(float x, float y) {
        this.rightTopPoint.x = x;
        this.rightTopPoint.y = y;
    }

    public void setRotateImagePoint(float x, float y) {
        this.rotateImagePoint.x = x;
        this.rotateImagePoint.y = y;
    }

    /**
     * Copies values into this frame's own PointF objects, so the two frames share no points
     * afterwards. A null argument throws at the first getter call.
     */
    public void setValue(AdjustFrame adjustFrame) {
        this.leftTopPoint.set(adjustFrame.getLeftTopPoint());
        this.rightTopPoint.set(adjustFrame.getRightTopPoint());
        this.leftBottomPoint.set(adjustFrame.getLeftBottomPoint());
        this.rightBottomPoint.set(adjustFrame.getRightBottomPoint());
        this.centerPoint.set(adjustFrame.getCenterPoint());
        this.rotateImagePoint.set(adjustFrame.getRotateImagePoint());
    }

    @Override
    public String toString() {
        return "AdjustFrame{" +
                "leftTopPoint=" + leftTopPoint +
                ", rightTopPoint=" + rightTopPoint +
                ", leftBottomPoint=" + leftBottomPoint +
                ", rightBottomPoint=" + rightBottomPoint +
                ", centerPoint=" + centerPoint +
                ", rotateImagePoint=" + rotateImagePoint +
                '}';
    }
}
