/*
 * Builds file paths for a template's lut and music files inside a given folder.
 */
package com.vivo.penrender;

import java.io.File;

public class ResManager {
    public static String getTemplateLutPath(String path) {
        return path + File.separator + "lut.png";
    }

    public static String getTemplateMusicPath(String path) {
        return path + File.separator + "music.mp3";
    }
}
