/*
 * Direction values as bit flags, so combinations are built with bitwise OR and tested with
 * DirectionKt.hasFlag. NONE is zero, and each base direction uses its own bit.
 */
package com.vivo.penengine.engine.draw.smart.spell.entity;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class Direction {

    public static final Direction INSTANCE = new Direction();

    private Direction() {
    }

    public static final int NONE = 0;

    public static final int LEFT = 1;

    public static final int RIGHT = 2;

    /**
     * Equals LEFT | RIGHT, that is 1 | 2 = 3.
     */
    public static final int HORIZONTAL = 3;

    public static final int TOP = 4;

    public static final int BOTTOM = 8;

    /**
     * 8 | 4 = 12, so VERTICAL includes both TOP and BOTTOM.
     */
    public static final int VERTICAL = BOTTOM | TOP;

    /**
     * Only the four single-bit directions, in left, right, top, bottom order.
     */
    private static final List<Integer> BaseDirection = CollectionsKt.listOf(LEFT, RIGHT, TOP, BOTTOM);

    public final List<Integer> getBaseDirection() {
        return BaseDirection;
    }
}
