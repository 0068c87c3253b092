package com.android.notes.notetype;

import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Plain Serializable holder for externally shared title, text, text URI and images.
 */
public class WidgetShareBean implements Serializable {

    private String mExternalShareTitle;
    private String mExternalShareText;
    private Uri mExternalShareTXTUri;
    private ArrayList<Uri> mExternalShareImages;

    /**
     * Leaves every field null.
     */
    public WidgetShareBean() {
        super();
    }

    public WidgetShareBean(String title, String text, Uri txtUri, ArrayList<Uri> images) {
        mExternalShareTitle = title;
        mExternalShareText = text;
        mExternalShareTXTUri = txtUri;
        // Keeps the caller's image list, not a copy.
        mExternalShareImages = images;
    }

    public String getExternalShareTitle() {
        return mExternalShareTitle;
    }

    public void setExternalShareTitle(String externalShareTitle) {
        mExternalShareTitle = externalShareTitle;
    }

    public String getExternalShareText() {
        return mExternalShareText;
    }

    public void setExternalShareText(String externalShareText) {
        mExternalShareText = externalShareText;
    }

    public Uri getExternalShareTXTUri() {
        return mExternalShareTXTUri;
    }

    public void setExternalShareTXTUri(Uri externalShareTXTUri) {
        mExternalShareTXTUri = externalShareTXTUri;
    }

    public ArrayList<Uri> getExternalShareImages() {
        return mExternalShareImages;
    }

    public void setExternalShareImages(ArrayList<Uri> externalShareImages) {
        mExternalShareImages = externalShareImages;
    }
}
