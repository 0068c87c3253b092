/*
 * Carries shared title, text, a text-file Uri and image Uris in a Serializable form.
 * android.net.Uri is not Serializable, so both Uri fields are transient. writeObject stores them
 * as strings after the default fields, and readObject reads them back in the same order and parses
 * them. A null Uri, a null list and null list elements all survive the round trip as null.
 */
package com.android.notes.notetype;

import android.net.Uri;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class WidgetShareBean implements Serializable {

    private String mExternalShareTitle;
    private String mExternalShareText;
    /**
     * Written and read by hand as a string after the default fields.
     */
    private transient Uri mExternalShareTXTUri;
    private transient ArrayList<Uri> mExternalShareImages;

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // Writes null for a null Uri, so readObject always has one object to read here.
        out.writeObject(mExternalShareTXTUri == null ? null : mExternalShareTXTUri.toString());
        ArrayList<String> images = null;
        if (mExternalShareImages != null) {
            images = new ArrayList<>(mExternalShareImages.size());
            for (Uri image : mExternalShareImages) {
                images.add(image == null ? null : image.toString());
            }
        }
        // Written even when null, so the stream layout stays fixed for readObject.
        out.writeObject(images);
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String txtUri = (String) in.readObject();
        mExternalShareTXTUri = txtUri == null ? null : Uri.parse(txtUri);
        ArrayList<String> images = (ArrayList<String>) in.readObject();
        // Reset first so a null list in the stream leaves the field null rather than holding an
        // old value.
        mExternalShareImages = null;
        if (images != null) {
            mExternalShareImages = new ArrayList<>(images.size());
            for (String image : images) {
                mExternalShareImages.add(image == null ? null : Uri.parse(image));
            }
        }
    }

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
