/*
 * Static helpers for the gesture engine: copying a model asset to a file, mapping a recognised
 * label string to a ShapeData number depending on the mode, and flattening touch points into the
 * float array that the engine calls take. The GESTURE and FIGURE values are the two modes that the
 * model's find and fit accept.
 */
package com.vivo.gesture.util;

import android.content.Context;

import com.vivo.gesture.bean.HwPoint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CommonUtils {
    private static String TAG = "CommonUtils";
    /**
     * Same values as Android's MotionEvent.ACTION_POINTER_UP and ACTION_UP; pointToList uses them
     * to mark the end of a stroke.
     */
    public static final int ACTION_POINTER_UP = 6;
    public static final int ACTION_UP = 1;
    // 图形识别
    public static final int FIGURE = 1;
    // 手势识别
    public static final int GESTURE = 0;

    /**
     * Streams the asset in 1024-byte chunks into outFileName and overwrites any existing file;
     * try-with-resources closes both streams, even on error. IOException from opening, reading or
     * writing goes to the caller.
     */
    public static void copyAssetResource2File(Context context, String assetName, String outFileName) throws IOException {
        File outFile = new File(outFileName);
        try (InputStream inputStream = context.getAssets().open(assetName);
             FileOutputStream fileOutputStream = new FileOutputStream(outFile)) {
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len);
            }
            fileOutputStream.flush();
        }
        // Sets the owner's read permission after both streams are closed.
        outFile.setReadable(true);
    }

    /**
     * Unknown labels give -1; a null label throws NullPointerException, because a switch on a
     * String does so.
     */
    public static int getResultTypeNum(String result, int mode){
            switch (result){
                case "up_array":
                    return ShapeData.UP_ARRAY;
                case "down_array":
                    return ShapeData.DOWN_ARRAY;
                case "left_array":
                    return ShapeData.LEFT_ARRAY;
                case "right_array":
                    return ShapeData.RIGHT_ARRAY;
                case "horizon_broken_line":
                    return ShapeData.HORIZON_BROKEN_LINE;
                case "vert_broken_line":
                    return ShapeData.VERT_BROKEN_LINE;
                case "star":
                    return ShapeData.STAR;
                // All four switch labels fold into the one value SWITCH_1 (100).
                case "switch_1":
                case "switch_2":
                case "switch_3":
                case "switch_4":
                    return ShapeData.SWITCH_1;
                case "invert_array_line":
                    return ShapeData.INVERT_ARRAY_LINE;
                case "invert_array_arc":
                    return ShapeData.INVERT_ARRAY_ARC;
                case "broken_line":
                    return ShapeData.BROKEN_LINE;
                case "array_arc":
                    return ShapeData.ARRAY_ARC;
                case "line":
                    return ShapeData.LINE;
                case "array_line":
                    return ShapeData.ARRAY_LINE;
                case "arc":
                    return ShapeData.ARC;
                // From "spinning" through "circle", every closed shape collapses to SWITCH_2 (101)
                // in GESTURE mode; in any other mode each keeps its own number, for example
                // "heart" gives HEART (10).
                case "spinning":
                    if (mode == GESTURE){
                        return ShapeData.SWITCH_2;
                    }else {
                        return ShapeData.SPINNING;
                    }
                case "quadrilateral":
                    if (mode == GESTURE){
                        return ShapeData.SWITCH_2;
                    }else {
                        return ShapeData.QUADRILATERAL;
                    }
                case "heart":
                    if (mode == GESTURE){
                        return ShapeData.SWITCH_2;
                    }else {
                        return ShapeData.HEART;
                    }
                case "triangle":
                    if (mode == GESTURE){
                        return ShapeData.SWITCH_2;
                    }else {
                        return ShapeData.TRIANGLE;
                    }
                case "diamond":
                    if (mode == GESTURE){
                        return ShapeData.SWITCH_2;
                    }else {
                        return ShapeData.DIAMOND;
                    }
                case "rectangle":
                    if (mode == GESTURE){
                        return ShapeData.SWITCH_2;
                    }else {
                        return ShapeData.RECTANGLE;
                    }
                case "parallelogram":
                    if (mode == GESTURE){
                        return ShapeData.SWITCH_2;
                    }else {
                        return ShapeData.PARALLELOGRAM;
                    }
                case "hexagon":
                    if (mode == GESTURE){
                        return ShapeData.SWITCH_2;
                    }else {
                        return ShapeData.HEXAGON;
                    }
                case "pentagon":
                    if (mode == GESTURE){
                        return ShapeData.SWITCH_2;
                    }else {
                        return ShapeData.PENTAGON;
                    }
                case "ellipse":
                    if (mode == GESTURE){
                        return ShapeData.SWITCH_2;
                    }else {
                        return ShapeData.ELLIPSE;
                    }
                case "circle":
                    if (mode == GESTURE){
                        return ShapeData.SWITCH_2;
                    }else {
                        return ShapeData.CIRCLE;
                    }
            }
        return -1;
    }
    /**
     * Writes x, y and time for each point. When the action code is ACTION_UP or ACTION_POINTER_UP,
     * it adds two marker triples, (-1, 0, t) and (-1, -1, t), with the same time t. Two points
     * whose second is an up give 3 + 3 + 6 = 12 floats; an empty list gives an empty array.
     */
    public static float[] pointToList(List<HwPoint>point_list){
        ArrayList<Float> point_value = new ArrayList<>();
        for(HwPoint point : point_list){
            point_value.add(point.getPointX());
            point_value.add(point.getPointY());
            point_value.add(point.getPointTime());
            if (point.getActionCode() == ACTION_UP || point.getActionCode() == ACTION_POINTER_UP){
                point_value.add((float) -1);
                point_value.add((float) 0);
                point_value.add(point.getPointTime());
                point_value.add((float) -1);
                point_value.add((float) -1);
                point_value.add(point.getPointTime());
            }
        }
        // Unboxes into the primitive array that the engine calls take.
        float [] points_value = new float[point_value.size()];
        for (int j = 0; j < point_value.size(); j++) {
            points_value[j] = point_value.get(j);
        }
        return points_value;
    }
}
