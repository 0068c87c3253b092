/*
 * Numeric shape codes that CommonUtils.getResultTypeNum returns and that the model passes to the
 * engine's fit call. The codes 0 to 24 are single shapes, with UP_ARRAY as 0 even though it is
 * listed last. The SWITCH values take their own range from 100 up, apart from the shape codes.
 */
package com.vivo.gesture.util;

public abstract class ShapeData {
    public static final short DOWN_ARRAY = 1;
    public static final short LEFT_ARRAY = 2;
    public static final short RIGHT_ARRAY = 3;
    public static final short HORIZON_BROKEN_LINE = 4;
    public static final short VERT_BROKEN_LINE = 5;
    public static final short STAR = 6;
    public static final short PARALLELOGRAM = 7;
    public static final short RECTANGLE = 8;
    public static final short DIAMOND = 9;
    public static final short HEART = 10;
    public static final short TRIANGLE = 11;
    public static final short PENTAGON = 12;
    public static final short HEXAGON = 13;
    public static final short ELLIPSE = 14;
    public static final short CIRCLE = 15;
    public static final short LINE = 16;
    public static final short ARRAY_LINE = 17;
    public static final short ARC = 18;
    public static final short ARRAY_ARC = 19;
    public static final short SPINNING = 20;
    public static final short QUADRILATERAL = 21;
    public static final short BROKEN_LINE = 22;
    public static final short INVERT_ARRAY_LINE = 23;
    public static final short INVERT_ARRAY_ARC = 24;
    public static final short UP_ARRAY = 0;

    /**
     * getResultTypeNum returns only SWITCH_1 and SWITCH_2 from this range: SWITCH_1 for the four
     * "switch_" labels and SWITCH_2 for closed shapes in gesture mode.
     */
    public static final short SWITCH_1 = 100;
    public static final short SWITCH_2 = 101;
    public static final short SWITCH_3 = 102;
    public static final short SWITCH_4 = 103;
    public ShapeData() {
    }
}
