package com.vivo.penengine.easypicker.entity;

/**
 * Where an easy-picker popup is shown: its top-left corner and the side of the tool it sits on
 * (0 left, 1 top, 2 right, 3 bottom).
 */
public class Position {
    private final int x;
    private final int y;
    private final int location;

    public Position(int x, int y, int location) {
        this.x = x;
        this.y = y;
        this.location = location;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getLocation() {
        return location;
    }
}
