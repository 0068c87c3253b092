/*
 * Maps each pen type number to its drawables: a day icon, a night icon, an optional colour image,
 * a shadow and, for some pens, ten stroke level images. getPenViewConfig looks up an entry by type
 * through a map built on the first call. getStrokeLevelId turns a stroke width into one of the
 * level images. Erasers, lasso and tape have no colour image and no stroke levels, so their colour
 * lookup gives null and their level lookup gives zero.
 */
package com.android.notes.paintingkit.ui.entity;

import com.android.notes.paintingkit.R;

import java.util.HashMap;

public enum PenViewConfig {
    /**
     * Arguments follow the constructor order: type, day icon, night icon, colour image, shadow,
     * then the level images indexed by stroke width 0 to 9.
     */
    BALL_POINT_PEN(1,
            R.drawable.paintingkit_ic_ball_point_pen,
            R.drawable.paintingkit_ic_ball_point_pen_night,
            R.drawable.paintingkit_ic_ball_point_pen_color,
            R.drawable.paintingkit_ic_ball_point_pen_shadow,
            new int[] {
                    R.drawable.paintingkit_ball_point_pen_level_0,
                    R.drawable.paintingkit_ball_point_pen_level_1,
                    R.drawable.paintingkit_ball_point_pen_level_2,
                    R.drawable.paintingkit_ball_point_pen_level_3,
                    R.drawable.paintingkit_ball_point_pen_level_4,
                    R.drawable.paintingkit_ball_point_pen_level_5,
                    R.drawable.paintingkit_ball_point_pen_level_6,
                    R.drawable.paintingkit_ball_point_pen_level_7,
                    R.drawable.paintingkit_ball_point_pen_level_8,
                    R.drawable.paintingkit_ball_point_pen_level_9
            }),
    FOUNTAIN_PEN(2,
            R.drawable.paintingkit_ic_fountain_pen,
            R.drawable.paintingkit_ic_fountain_pen_night,
            R.drawable.paintingkit_ic_fountain_pen_color,
            R.drawable.paintingkit_ic_fountain_pen_shadow,
            new int[] {
                    R.drawable.paintingkit_fountain_pen_level_0,
                    R.drawable.paintingkit_fountain_pen_level_1,
                    R.drawable.paintingkit_fountain_pen_level_2,
                    R.drawable.paintingkit_fountain_pen_level_3,
                    R.drawable.paintingkit_fountain_pen_level_4,
                    R.drawable.paintingkit_fountain_pen_level_5,
                    R.drawable.paintingkit_fountain_pen_level_6,
                    R.drawable.paintingkit_fountain_pen_level_7,
                    R.drawable.paintingkit_fountain_pen_level_8,
                    R.drawable.paintingkit_fountain_pen_level_9
            }),
    MARK_PEN(3,
            R.drawable.paintingkit_ic_mark_pen,
            R.drawable.paintingkit_ic_mark_pen_night,
            R.drawable.paintingkit_ic_mark_pen_color,
            R.drawable.paintingkit_ic_mark_pen_shadow,
            new int[] {
                    R.drawable.paintingkit_mark_pen_level_0,
                    R.drawable.paintingkit_mark_pen_level_1,
                    R.drawable.paintingkit_mark_pen_level_2,
                    R.drawable.paintingkit_mark_pen_level_3,
                    R.drawable.paintingkit_mark_pen_level_4,
                    R.drawable.paintingkit_mark_pen_level_5,
                    R.drawable.paintingkit_mark_pen_level_6,
                    R.drawable.paintingkit_mark_pen_level_7,
                    R.drawable.paintingkit_mark_pen_level_8,
                    R.drawable.paintingkit_mark_pen_level_9
            }),
    PENCIL_PEN(4,
            R.drawable.paintingkit_ic_pencil,
            R.drawable.paintingkit_ic_pencil_night,
            R.drawable.paintingkit_ic_pencil_color,
            R.drawable.paintingkit_ic_pencil_shadow,
            new int[] {
                    R.drawable.paintingkit_pencil_level_0,
                    R.drawable.paintingkit_pencil_level_1,
                    R.drawable.paintingkit_pencil_level_2,
                    R.drawable.paintingkit_pencil_level_3,
                    R.drawable.paintingkit_pencil_level_4,
                    R.drawable.paintingkit_pencil_level_5,
                    R.drawable.paintingkit_pencil_level_6,
                    R.drawable.paintingkit_pencil_level_7,
                    R.drawable.paintingkit_pencil_level_8,
                    R.drawable.paintingkit_pencil_level_9
            }),
    WATER_COLOR_PEN(5,
            R.drawable.paintingkit_ic_watercolor_pen,
            R.drawable.paintingkit_ic_watercolor_pen_night,
            R.drawable.paintingkit_ic_watercolor_pen_color,
            R.drawable.paintingkit_ic_watercolor_pen_shadow,
            new int[] {
                    R.drawable.paintingkit_watercolor_pen_level_0,
                    R.drawable.paintingkit_watercolor_pen_level_1,
                    R.drawable.paintingkit_watercolor_pen_level_2,
                    R.drawable.paintingkit_watercolor_pen_level_3,
                    R.drawable.paintingkit_watercolor_pen_level_4,
                    R.drawable.paintingkit_watercolor_pen_level_5,
                    R.drawable.paintingkit_watercolor_pen_level_6,
                    R.drawable.paintingkit_watercolor_pen_level_7,
                    R.drawable.paintingkit_watercolor_pen_level_8,
                    R.drawable.paintingkit_watercolor_pen_level_9
            }),
    /**
     * The point and line erasers share the same icons and shadow and differ only in their type
     * number.
     */
    ERASE_POINT(6,
            R.drawable.paintingkit_ic_erase,
            R.drawable.paintingkit_ic_erase_night,
            null,
            R.drawable.paintingkit_ic_erase_shadow,
            null),
    ERASE_LINE(7,
            R.drawable.paintingkit_ic_erase,
            R.drawable.paintingkit_ic_erase_night,
            null,
            R.drawable.paintingkit_ic_erase_shadow,
            null),
    /**
     * The lasso reuses the eraser shadow drawable.
     */
    LASSO(8,
            R.drawable.paintingkit_ic_lasso,
            R.drawable.paintingkit_ic_lasso_night,
            null,
            R.drawable.paintingkit_ic_erase_shadow,
            null),
    /**
     * Type 100 is the tape, which uses the same drawable in day and night mode.
     */
    TAPE(100,
            R.drawable.paintingkit_ic_tape_1,
            R.drawable.paintingkit_ic_tape_1,
            null,
            R.drawable.paintingkit_ic_tape_shadow,
            null);

    /**
     * Type numbers are the registry keys and must stay distinct, because a repeated key would
     * replace the earlier entry in the map.
     */
    Integer type;
    Integer penImgId; // 亮色模式图标
    Integer colorImgId;
    Integer penImgIdNight; // 暗色模式图标
    Integer shadowImgId;
    int[] strokeLevelIds;

    /**
     * The parameter order differs from the field declaration order: the third argument goes to
     * penImgIdNight, not colorImgId.
     */
    PenViewConfig(Integer type, Integer penImgId, Integer penImgIdNight, Integer colorImgId, Integer shadowImgId, int[] strokeLevelIds) {
        this.type = type;
        this.penImgId = penImgId;
        this.penImgIdNight = penImgIdNight;
        this.colorImgId = colorImgId;
        this.shadowImgId = shadowImgId;
        this.strokeLevelIds = strokeLevelIds;
    }

    /**
     * Filled once, on the first lookup, and kept for the life of the class.
     */
    private static HashMap<Integer, PenViewConfig> sPenViewConfigRegistry = null;

    /**
     * On the first call, builds the registry by putting each of the nine entries under its type.
     * Every later call is answered from the map.
     */
    public static PenViewConfig getPenViewConfig(int key) {
        if (sPenViewConfigRegistry == null) {
            sPenViewConfigRegistry = new HashMap<>();
            sPenViewConfigRegistry.put(BALL_POINT_PEN.getType(), BALL_POINT_PEN);
            sPenViewConfigRegistry.put(FOUNTAIN_PEN.getType(), FOUNTAIN_PEN);
            sPenViewConfigRegistry.put(MARK_PEN.getType(), MARK_PEN);
            sPenViewConfigRegistry.put(PENCIL_PEN.getType(), PENCIL_PEN);
            sPenViewConfigRegistry.put(WATER_COLOR_PEN.getType(), WATER_COLOR_PEN);
            sPenViewConfigRegistry.put(ERASE_POINT.getType(), ERASE_POINT);
            sPenViewConfigRegistry.put(ERASE_LINE.getType(), ERASE_LINE);
            sPenViewConfigRegistry.put(LASSO.getType(), LASSO);
            sPenViewConfigRegistry.put(TAPE.getType(), TAPE);
        }
        // An unknown type such as 9 returns null, so callers must check the result.
        return sPenViewConfigRegistry.get(key);
    }

    /**
     * Null for entries built without a colour image.
     */
    public Integer getColorImgId() {
        return colorImgId;
    }

    public Integer getPenImgId() {
        return penImgId;
    }

    /**
     * The image shown in night mode; for TAPE it equals the day image.
     */
    public Integer getPenImgIdNight() {
        return penImgIdNight;
    }

    /**
     * Every entry has a shadow image, and LASSO and both erasers share one.
     */
    public Integer getShadowImgId() {
        return shadowImgId;
    }

    public Integer getStrokeLevelId(int strokeWidth) {
        // Zero is returned when no level image applies.
        Integer strokeLevelId = 0;
        // Stroke width is used directly as an index. For BALL_POINT_PEN, a width of 3 gives
        // level_3, while 10, -1 or any width on an entry without levels gives 0.
        if (null != strokeLevelIds && strokeWidth >= 0 && strokeWidth < strokeLevelIds.length) {
            strokeLevelId = strokeLevelIds[strokeWidth];
        }
        return strokeLevelId;
    }

    /**
     * Null for erasers, lasso and tape.
     */
    public int[] getStrokeLevelIds() {
        return strokeLevelIds;
    }

    /**
     * The boxed type number, the same value used as the registry key.
     */
    public Integer getType() {
        return type;
    }
}
