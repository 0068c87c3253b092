package com.vivo.penengine.engine.entity;

/**
 * A font the beautify feature can rewrite handwriting in: its type code (saved as the chosen
 * font) and the font file's name.
 */
public class BeautifyFont {
    private final int mType;
    private final String mName;

    public BeautifyFont(int type, String name) {
        mType = type;
        mName = name;
    }

    public int getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }
}
