/*
 * Holds the AI graffiti panel's values as plain fields with getters and setters, with no checks
 * and no copying. getRect and getPicList hand out the stored objects themselves, so changes made
 * through them show here.
 */
package com.android.notes.handwritten.data.bean;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import aiadapter.AiPicAdapter;

/**
 * The AI graffiti panel's state, kept while the panel moves from a small window to full screen:
 * its type, state, prompt, the sketch's rect, the beautify level, the chosen size and pictures.
 */
public class AiGraffitiData {
    private int tuyaType;
    private int state;
    private String prompt;
    private RectF rect;
    private int beautifyLevel;
    private int sizePosition;
    /**
     * Starts as an empty list, so getPicList returns null only after setPicList has been given
     * null.
     */
    private List<AiPicAdapter.AiPicItem> picList = new ArrayList<>();
    /**
     * Starts at -1 until a position is set.
     */
    private int picSelectPosition = -1;

    public int getTuyaType() {
        return tuyaType;
    }

    public void setTuyaType(int tuyaType) {
        this.tuyaType = tuyaType;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public RectF getRect() {
        return rect;
    }

    public void setRect(RectF rect) {
        this.rect = rect;
    }

    public int getBeautifyLevel() {
        return beautifyLevel;
    }

    public void setBeautifyLevel(int beautifyLevel) {
        this.beautifyLevel = beautifyLevel;
    }

    public int getSizePosition() {
        return sizePosition;
    }

    public void setSizePosition(int sizePosition) {
        this.sizePosition = sizePosition;
    }

    public List<AiPicAdapter.AiPicItem> getPicList() {
        return picList;
    }

    @SuppressWarnings("unchecked")
    public void setPicList(List picList) {
        // Stores the given list itself, with no check of its element type, so later changes to
        // that list show in getPicList.
        this.picList = picList;
    }

    public int getPicSelectPosition() {
        return picSelectPosition;
    }

    public void setPicSelectPosition(int picSelectPosition) {
        this.picSelectPosition = picSelectPosition;
    }
}
