package com.example.vivo;

/**
 * Stand-in for the native OCR library's result for one text line, which the library fills: its
 * status (0 success), text, box, rotation and words (each with its text and box).
 */
public class SaveWordsResults {
    public int errorCode;
    public String mRec;
    public float[] mDet;
    public int mRot;
    public Word[] mWords;

    /** One word of the line. */
    public static class Word {
        public String wRec;
        public float[] wDet;
    }
}
