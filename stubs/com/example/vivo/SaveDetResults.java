package com.example.vivo;

/**
 * Stand-in for the native OCR library's detection result, which the library fills: its status
 * (0 success) and the detected boxes' coordinates.
 */
public class SaveDetResults {
    public int errorCode;
    public float[] detResults;
}
