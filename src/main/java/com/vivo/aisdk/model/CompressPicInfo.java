/*
 * Holds an image's original width and height and its width and height after compression; for
 * values 4000, 3000, 1000 and 750, toString prints [(4000, 3000), (1000, 750)].
 */
package com.vivo.aisdk.model;

/**
 * 压缩图尺寸信息
 */
public class CompressPicInfo {
    public int oriW;
    public int oriH;
    public int compressW;
    public int compressH;

    public CompressPicInfo() {

    }

    public CompressPicInfo(int oriW, int oriH, int compressW, int compressH) {
        this.oriW = oriW;
        this.oriH = oriH;
        this.compressW = compressW;
        this.compressH = compressH;
    }

    @Override
    public String toString() {
        return "[(" + oriW + ", " + oriH + "), "
                + "(" + compressW + ", " + compressH + ")]";
    }
}
