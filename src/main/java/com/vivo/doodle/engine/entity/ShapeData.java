/*
 * Bundles a shape's int type, its Android Path and the points it was built from. Each value is set
 * and read back unchanged, with no checks.
 */
package com.vivo.doodle.engine.entity;

import android.graphics.Path;

import java.util.List;

public class ShapeData{
    /**
     * No range is checked here; whatever int is set is stored and printed as given.
     */
    private int type;
    private Path path;
    private List<Point> originPoints;

    public List<Point> getOriginPoints() {
        return originPoints;
    }

    public Path getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public void setOriginPoints(List<Point> originPoints) {
        this.originPoints = originPoints;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "ShapeData{" +
                "type=" + type +
                ", path=" + path +
                ", originPoints=" + originPoints +
                '}';
    }
}
