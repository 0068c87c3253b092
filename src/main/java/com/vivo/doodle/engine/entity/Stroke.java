/*
 * Holds one ink stroke: its ordered points, its pen, and display state such as rotation, scale,
 * texture, tape point and three clear flags. From these it derives a polyline Path, per-segment
 * distances and interpolated points. The distance list is a lazy cache that getDistanceList fills
 * and that setPoints or getPoints(false) empties, so a caller that edits the returned point list
 * should use the false form. Only id, parentId, points, pen and the delete and point-erase flags
 * travel through the Parcel. The remaining fields are flattened by getExtendParams and restored by
 * setExtendParams, which StrokesContainer calls after unparcelling.
 */
package com.vivo.doodle.engine.entity;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.penengine.common.util.MathUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 单条笔迹
 */
public class Stroke implements Parcelable {
    // 笔迹ID
    private long id = -1;

    // 父ID
    private long parentId = -1;

    // 点列表
    private List<Point> points = new ArrayList<>();
    // 矩形范围，用于计算包围盒范围
    private RectF bound;
    // 画笔
    private Pen pen;
    // 相邻点之间的距离列表
    private final List<Float> distanceList = new ArrayList<>();

    // 笔迹方向
    private float rotation;
    // 笔迹缩放比例（笔尖大小比例）
    private float scaleFactor = 1f;

    // 该笔迹删除状态， true 时笔迹清除
    private boolean isClearByDelete;
    // 该笔迹擦除状态， true 时笔迹清除
    private boolean isClearByPointErase;

    // 笔尖尺寸比例
    private float penSizeRatio = -1f;

    // 公式id，-1代表没有公式
    private long equationId = -1;

    // 本笔是否为等于号
    private boolean isEqualSign = false;

    // 是否因公式动画被清除
    private boolean isClearByFormulaAnim = false;

    // 笔迹额外扩展参数的键
    private static final String ROTATION = "rotation";
    private static final String SCALE = "scale";
    private static final String PEN_SIZE_RATIO = "pen_size_ratio";
    /**
     * Maps to a List<Integer> holding one degree per point, in point order.
     */
    private static final String POINTS_DEGREE_LIST = "points_degree_list";
    private static final String EQUATION_ID = "equation_id";
    private static final String IS_EQUAL_SIGN = "is_equal_sign";
    private static final String IS_CLEAR_BY_FORMULA_ANIM = "is_clear_by_formula_anim";
    /**
     * Holds the pen's texture id when that is positive, and otherwise the stroke's own textureId.
     */
    private static final String TEXTURE_ID = "texture_id";

    private static final String HIDE_TEXTURE = "hide_texture";

    /**
     * The two tape point coordinates are stored as separate Float entries and are written only
     * when tapePoint is set.
     */
    private static final String TAPE_POINT_X = "tape_point_x";
    private static final String TAPE_POINT_Y = "tape_point_y";

    //纹理
    private int textureId = -1;

    private boolean hideTexture = false;

    // 贴纸点
    private PointF tapePoint;

    public Stroke() {

    }

    /**
     * Stroke 拷贝构造方法
     */
    public Stroke(Stroke stroke) {
        // Each point is rebuilt through new Point(point) rather than shared by reference. The id
        // is not copied and stays -1, and the bound and distance cache start empty.
        for (Point point : stroke.points) {
            Point p = new Point(point);
            this.points.add(p);
        }
        this.parentId = stroke.parentId;
        this.pen = new Pen(stroke.pen);

        this.rotation = stroke.rotation;
        this.scaleFactor = stroke.scaleFactor;
        this.isClearByDelete = stroke.isClearByDelete;
        this.isClearByPointErase = stroke.isClearByPointErase;
        this.penSizeRatio = stroke.penSizeRatio;
        this.equationId = stroke.equationId;
        this.isEqualSign = stroke.isEqualSign;
        this.isClearByFormulaAnim = stroke.isClearByFormulaAnim;
        this.textureId = stroke.textureId;
        this.hideTexture = stroke.hideTexture;

        // The copy gets its own PointF, so moving one stroke's tape point does not move the
        // other's.
        if(stroke.tapePoint != null){
            this.tapePoint = new PointF();
            this.tapePoint.set(stroke.tapePoint);
        }
    }

    // 创建Stroke必须的Parcelable.Creator实例
    public static final Creator<Stroke> CREATOR = new Creator<Stroke>() {
        @Override
        public Stroke createFromParcel(Parcel in) {
            return new Stroke(in);
        }

        @Override
        public Stroke[] newArray(int size) {
            return new Stroke[size];
        }
    };

    public RectF getBound() {
        return bound;
    }

    public void setBound(RectF bound) {
        this.bound = bound;
    }

    public boolean isEqualSign() {
        return isEqualSign;
    }

    public void setEqualSign(boolean equalSign) {
        isEqualSign = equalSign;
    }

    public boolean isClearByFormulaAnim() {
        return isClearByFormulaAnim;
    }

    public void setClearByFormulaAnim(boolean clearByFormulaAnim) {
        isClearByFormulaAnim = clearByFormulaAnim;
    }

    /**
     * The cache is rebuilt only when it is empty: entry i-1 is the distance between points i-1 and
     * i, so n points give n-1 entries. With fewer than two points the list stays empty and is
     * recomputed, still empty, on every call. The caller receives the live cache itself.
     */
    public List<Float> getDistanceList() {
        if (distanceList.isEmpty()) {
            for (int i = 1; i < points.size(); i++) {
                distanceList.add(MathUtil.getDistanceBetweenPoints(points.get(i), points.get(i - 1)));
            }
        }
        return distanceList;
    }

    public long getEquationId() {
        return equationId;
    }

    public void setEquationId(long equationId) {
        this.equationId = equationId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    /**
     * Builds a new Path on each call, with straight segments through every point in order; an
     * empty stroke gives an empty Path. Pressure and the other per-point values play no part.
     */
    public Path getPath() {
        Path path = new Path();
        if (!points.isEmpty()) {
            Point prePoint = points.get(0);
            path.moveTo(prePoint.getX(), prePoint.getY());
            for (int i = 1; i < points.size(); i++) {
                Point point = points.get(i);
                path.lineTo(point.getX(), point.getY());
            }
        }
        return path;
    }

    /**
     * @return 获取画笔
     */
    public Pen getPen() {
        return pen;
    }

    /**
     * @param pen 设置画笔
     */
    public void setPen(Pen pen) {
        this.pen = pen;
    }

    public float getPenSizeRatio() {
        return penSizeRatio;
    }

    public void setPenSizeRatio(float penSizeRatio) {
        this.penSizeRatio = penSizeRatio;
    }

    /**
     * With isMove false, the bound and distance cache are dropped before the live list is
     * returned, so changes the caller then makes show up the next time distances are asked for.
     * With true, the caches are kept as they are.
     */
    public List<Point> getPoints(boolean isMove) {
        // 参数为 false 时清除缓存
        if (!isMove) {
            this.bound = null;
            this.distanceList.clear();
        }
        return points;
    }

    /**
     * Stores its own ArrayList built from the given list (the Point objects themselves are shared)
     * and drops the cached bound and distances.
     */
    public void setPoints(List<Point> points) {
        this.points = new ArrayList<>(points);
        this.bound = null;
        this.distanceList.clear();
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        // Wraps the angle into 0..360 by whole turns: -90 becomes 270 and 725 becomes 5. Exactly
        // 360 is kept as 360, because only values above 360 are reduced.
        while (rotation < 0) {
            rotation += 360;
        }
        while (rotation > 360) {
            rotation -= 360;
        }
        this.rotation = rotation;
    }


    public float getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }


    /**
     * A stroke counts as cleared if any one of the three flags is set; each flag has its own
     * setter.
     */
    public boolean isCleared() {
        return isClearByPointErase || isClearByDelete || isClearByFormulaAnim;
    }

    public boolean isClearByDelete() {
        return isClearByDelete;
    }

    public void setClearByDelete(boolean clearByDelete) {
        isClearByDelete = clearByDelete;
    }

    public boolean isClearByPointErase() {
        return isClearByPointErase;
    }

    public void setClearByPointErase(boolean clearByPointErase) {
        isClearByPointErase = clearByPointErase;
    }


    /**
     * Sums the cached segment lengths, filling the cache first if it is empty. Distances 5 and 5
     * give 10, and a stroke with fewer than two points gives 0.
     */
    public float getTotalDistance() {
        if (distanceList.isEmpty()) {
            getDistanceList();
        }

        float sum = 0;
        for (Float d : distanceList) {
            sum += d;
        }

        return sum;
    }

    /**
     * 按比例 ratio 在两个点之间插值出一个新点
     */
    public Point getIntersectPoint(int lastindex, int nextindex, float ratio) {
        // Each numeric field is interpolated as last + (next - last) * ratio: with x values 10 and
        // 20 and a ratio of 0.25, the new x is 12.5. A ratio of 0 reproduces the last point and 1
        // the next. Both indices must be valid, or get throws, and time is truncated to long after
        // interpolating.
        Point returnPoint = new Point();
        Point lastPoint = this.points.get(lastindex);
        Point nextPoint = this.points.get(nextindex);
        returnPoint.setType(lastPoint.getType());
        returnPoint.setAction(2);
        returnPoint.setX(lastPoint.getX() + (nextPoint.getX() - lastPoint.getX()) * ratio);
        returnPoint.setY(lastPoint.getY() + (nextPoint.getY() - lastPoint.getY()) * ratio);
        returnPoint.setPressure(lastPoint.getPressure() + (nextPoint.getPressure() - lastPoint.getPressure()) * ratio);
        returnPoint.setTilt(lastPoint.getTilt() + (nextPoint.getTilt() - lastPoint.getTilt()) * ratio);
        returnPoint.setOrientation(lastPoint.getOrientation() + (nextPoint.getOrientation() - lastPoint.getOrientation()) * ratio);
        returnPoint.setTime((long) (lastPoint.getTime() + (nextPoint.getTime() - lastPoint.getTime()) * ratio));

        returnPoint.setVelocity(lastPoint.getVelocity() + (nextPoint.getVelocity() - lastPoint.getVelocity()) * ratio);
        // The degree is drawn at random rather than interpolated.
        returnPoint.setDegree(MathUtil.getRandomDegree());

        // Without a pen, the point is returned with no neighbour links.
        if (this.getPen() == null) return returnPoint;

        int type = this.getPen().getPenType();
        // For pen types 4 and 5, the new point gets copies of the far end of the last point's
        // backward chain and of the next point's forward chain.
        if (type == 4 || type == 5) {
            Point lastlastPoint = findPoint(lastPoint, true);
            if (lastlastPoint != null) {
                returnPoint.setLastPoint(new Point(lastlastPoint));
            }
            Point nextnextPoint = findPoint(nextPoint, false);
            if (nextnextPoint != null) {
                returnPoint.setNextPoint(new Point(nextnextPoint));
            }
        }

        return returnPoint;
    }

    /**
     * Follows getLastPoint links when flag is true, or getNextPoint links otherwise, to the final
     * point of that chain. With no link at all it returns the given point itself, so for a
     * non-null argument the result is never null.
     */
    private Point findPoint(Point point, boolean flag) {

        Point p = null;
        if (flag) {
            p = point.getLastPoint();
        } else {
            p = point.getNextPoint();
        }
        if (p == null) {
            return point;
        } else {
            while (p != null) {
                Point next;
                if (flag) {
                    next = p.getLastPoint();
                } else {
                    next = p.getNextPoint();
                }

                if (next == null) {
                    break;
                }
                p = next;
            }
        }
        return p;
    }

    public PointF getTapePoint() { return tapePoint; }

    public void setTapePoint(PointF tapePoint) { this.tapePoint = tapePoint; }

    /**
     * Builds a new map on each call. Rotation, scale, pen size ratio, hide texture, texture id,
     * equation id and the two formula flags are always present. The degree list appears only when
     * there are points, and the tape coordinates only when tapePoint is set.
     */
    public HashMap<String, Object> getExtendParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put(ROTATION, rotation);
        params.put(SCALE, scaleFactor);
        params.put(PEN_SIZE_RATIO, penSizeRatio);

        params.put(HIDE_TEXTURE, hideTexture);

        if(pen != null && pen.getTextureId() > 0){
            params.put(TEXTURE_ID, pen.getTextureId());
        }else{
            params.put(TEXTURE_ID, textureId);
        }
        List<Integer> degrees = new ArrayList<>();
        for(int i = 0; i < points.size(); i++){
            degrees.add(points.get(i).getDegree());
        }
        if(!degrees.isEmpty())
            params.put(POINTS_DEGREE_LIST, degrees);
        params.put(EQUATION_ID, equationId);
        params.put(IS_EQUAL_SIGN, isEqualSign);
        params.put(IS_CLEAR_BY_FORMULA_ANIM, isClearByFormulaAnim);

        if(tapePoint != null){
            params.put(TAPE_POINT_X, tapePoint.x);
            params.put(TAPE_POINT_Y, tapePoint.y);
        }

        return params;
    }

    /**
     * Every key is optional, and only keys that are present overwrite fields. Values must have the
     * boxed types getExtendParams writes (Float, Long, Boolean, Integer), or the cast throws
     * ClassCastException. Rotation is stored directly, without the wrapping that setRotation
     * applies.
     */
    public void setExtendParams(HashMap<String, Object> params) {
        if (params == null || params.isEmpty()) {
            return;
        }
        Float r = (Float) params.get(ROTATION);
        if (r != null) {
            this.rotation = r;
        }
        Float s = (Float) params.get(SCALE);
        if (s != null) {
            this.scaleFactor = s;
        }

        Float ratio = (Float) params.get(PEN_SIZE_RATIO);
        if (ratio != null) {
            this.penSizeRatio = ratio;
        }
        Long eid = (Long) params.get(EQUATION_ID);
        if (eid != null) {
            this.equationId = eid;
        }

        Boolean isEqual = (Boolean) params.get(IS_EQUAL_SIGN);
        if (isEqual != null) {
            this.isEqualSign = isEqual;
        }

        Boolean isClearByFormulaAnim = (Boolean) params.get(IS_CLEAR_BY_FORMULA_ANIM);
        if (isClearByFormulaAnim != null) {
            this.isClearByFormulaAnim = isClearByFormulaAnim;
        }

        Integer textureId = (Integer) params.get(TEXTURE_ID);
        if (textureId != null) {
            this.textureId = textureId;
        }

        Boolean hideTexture = (Boolean) params.get(HIDE_TEXTURE);
        if (hideTexture != null) {
            this.hideTexture = hideTexture;
        }

        // A missing tapePoint is created on the first coordinate found, so a map holding only one
        // coordinate leaves the other at 0.
        Float tapePointX = (Float) params.get(TAPE_POINT_X);
        if(tapePointX != null){
            if(tapePoint == null){
                tapePoint = new PointF();
            }
            tapePoint.x = tapePointX;
        }

        Float tapePointY = (Float) params.get(TAPE_POINT_Y);
        if(tapePointY != null){
            if(tapePoint == null){
                tapePoint = new PointF();
            }
            tapePoint.y = tapePointY;
        }

        // Degrees are applied only when the list length equals the current point count, so the
        // points must already be in place. A mismatch leaves every degree untouched.
        List<Integer> degrees = (List<Integer>) params.get(POINTS_DEGREE_LIST);
        if(degrees != null && degrees.size() == points.size()){
            for(int i = 0; i < points.size(); i++){
                points.get(i).setDegree(degrees.get(i));
            }
        }

    }

    public int getTextureId() {
        return textureId;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public boolean isHideTexture() {
        return hideTexture;
    }

    public void setHideTexture(boolean hideTexture) {
        this.hideTexture = hideTexture;
    }

    /**
     * Reads the same six values in exactly the order writeToParcel writes them. Rotation, scale,
     * texture and the other extra fields keep their defaults until setExtendParams runs.
     */
    protected Stroke(Parcel in) {
        id = in.readLong();
        parentId = in.readLong();
        points = in.createTypedArrayList(Point.CREATOR);
        pen = in.readParcelable(Pen.class.getClassLoader());
        isClearByDelete = in.readByte() != 0;
        isClearByPointErase = in.readByte() != 0;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor field for field.
        dest.writeLong(id);
        dest.writeLong(parentId);
        dest.writeTypedList(points);
        dest.writeParcelable(pen, flags);
        dest.writeByte((byte) (isClearByDelete ? 1 : 0));
        dest.writeByte((byte) (isClearByPointErase ? 1 : 0));
    }

    @Override
    public String toString() {
        return "Stroke{" +
                "id=" + id +
                ", parentId=" + parentId +
                ", pen=" + pen +
                ", isClearByDelete=" + isClearByDelete +
                ", isClearByPointErase=" + isClearByPointErase +
                ", rotation=" + rotation +
                ", scaleFactor=" + scaleFactor +
                ", penSizeRatio=" + penSizeRatio +
                ", equationId=" + equationId +
                ", isEqualSign=" + isEqualSign +
                ", isClearByFormulaAnim=" + isClearByFormulaAnim +
                ", points=" + points +
                ", textureId=" + textureId +
                ", hideTexture=" + hideTexture +
                ", tapePoint=" + tapePoint +
                '}';
    }

}
