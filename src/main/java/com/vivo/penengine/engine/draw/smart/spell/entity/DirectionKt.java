/*
 * Returns true only when every bit of mask is set in flags; for example, hasFlag(12, 4) is true
 * but hasFlag(4, 12) is false.
 */
package com.vivo.penengine.engine.draw.smart.spell.entity;

public final class DirectionKt {
    public static boolean hasFlag(int flags, int mask) {
        return (flags & mask) == mask;
    }
}
