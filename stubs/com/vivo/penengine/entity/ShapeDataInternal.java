package com.vivo.penengine.entity;

import android.graphics.Path;

import java.util.List;

/** Stand-in for the system pen engine's recognised shape: its type, data, path and source points. */
public class ShapeDataInternal {
    private int type;
    private byte[] data;
    private Path shapePath;
    private List<TouchPointInternal> originPoints;

    public int getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }

    public Path getShapePath() {
        return shapePath;
    }

    public List<TouchPointInternal> getOriginPoints() {
        return originPoints;
    }
}
