/*
 * Pairs an int shape-type code with an Android Path and the list of points behind it. The copy
 * constructor builds an independent copy of another instance. The getters and setters pass the
 * stored Path and list references straight through, so two holders of one ShapeData share, and can
 * change, the same Path and points.
 */
package com.vivo.penengine.engine.entity;

import android.graphics.Path;

import com.vivo.doodle.engine.entity.Point;

import java.util.ArrayList;
import java.util.List;

public class ShapeData {
    /**
     * The type codes run from 6 to 24 with no gaps; setType does not check its argument against
     * them.
     */
    public static final int CURVE_TYPE_PENTAGRAM = 6; // 五角星形状数据为6
    public static final int CURVE_TYPE_PARALLELOGRAM = 7; // 平行四边形形状数据为7
    public static final int CURVE_TYPE_RECTANGLE = 8; // 矩形形状数据为8
    public static final int CURVE_TYPE_DIAMOND = 9; // 菱形形状数据为9
    public static final int CURVE_TYPE_HEART = 10; // 心形形状数据为10
    public static final int CURVE_TYPE_TRIANGLE = 11; // 三角形形状数据为11
    public static final int CURVE_TYPE_PENTAGON = 12; // 五边形形状数据为12
    public static final int CURVE_TYPE_HEXAGON = 13; // 六边形形状数据为13
    public static final int CURVE_TYPE_ELLIPSE = 14; // 椭圆形形状数据为14
    public static final int CURVE_TYPE_CIRCLE = 15; // 圆形形状数据为15
    public static final int CURVE_TYPE_LINE = 16; // 直线形状数据为16
    public static final int CURVE_TYPE_LINE_ARROW = 17; // 箭头线条形状数据为17
    public static final int CURVE_TYPE_ARC = 18; // 弧形形状数据为18
    public static final int CURVE_TYPE_ARC_ARROW = 19; // 弧线箭头形状数据为19
    public static final int CURVE_TYPE_VORTEX = 20; // 漩涡形状数据为20
    public static final int CURVE_TYPE_QUADRANGLE = 21; // 四边形形状数据为21
    public static final int CURVE_TYPE_BROKEN_LINE = 22; // 多段线形状数据为22
    public static final int CURVE_TYPE_REVERSE_LINE_ARROW = 23; // 带箭头线条反向形状数据为23
    public static final int CURVE_TYPE_REVERSE_ARC_ARROW = 24; // 带箭头弧形反向形状数据为24
    /**
     * Starts at 0, which none of the constants above uses, until setType or the copy constructor
     * assigns it.
     */
    private int type;
    private Path path;
    private List<Point> originPoints;

    public ShapeData() {

    }

    public ShapeData(ShapeData other) {
        type = other.type;
        // An empty source Path is not copied, so the copy keeps a null path rather than an empty
        // one.
        if (other.path != null && !other.path.isEmpty()) {
            path = new Path(other.path);
        }
        // Likewise an empty or null point list leaves originPoints null; otherwise each Point is
        // rebuilt with new Point(point) into a fresh ArrayList, so edits to the copy's list do not
        // reach the source.
        if (other.originPoints != null && !other.originPoints.isEmpty()) {
            originPoints = new ArrayList<>();
            for (Point point : other.originPoints) {
                originPoints.add(new Point(point));
            }
        }
    }

    /**
     * 获取点集合
     *
     * @return 点集合
     */
    public List<Point> getOriginPoints() {
        return originPoints;
    }

    /**
     * 获取路径
     *
     * @return 路径
     */
    public Path getPath() {
        return path;
    }

    /**
     * 获取笔迹形状数据的类型
     *
     * @return 笔迹形状数据的类型
     */
    public int getType() {
        return type;
    }

    /**
     * 设置点集合
     *
     * @param points 点集合
     */
    public void setOriginPoints(List<Point> points) {
        this.originPoints = points;
    }

    /**
     * 设置路径
     *
     * @param path 路径
     */
    public void setPath(Path path) {
        this.path = path;
    }

    /**
     * 设置笔迹形状数据的类型
     *
     * @param type 笔迹形状数据的类型
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "ShapeData{"
                + "type=" + type
                + ", path=" + path
                + ", originPoints=" + originPoints
                + '}';
    }
}
