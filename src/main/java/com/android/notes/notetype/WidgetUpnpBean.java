/*
 * Holds a document title and image Uris taken from Bundle extras under "upnpDocumentTitle" and
 * "upnpDocumentImageUri". A missing title becomes "". A missing image list replaces the initial
 * empty list with null, because getParcelableArrayList returns null for an absent key.
 */
package com.android.notes.notetype;

import android.net.Uri;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;

public class WidgetUpnpBean implements Serializable {

    private String mUpnpDocTitle;
    /**
     * The constructor always overwrites this empty list with the value from the Bundle.
     */
    private ArrayList<Uri> mUpnpDocShareImages = new ArrayList<>();

    public WidgetUpnpBean(Bundle extras) {
        mUpnpDocTitle = extras.getString("upnpDocumentTitle", "");
        mUpnpDocShareImages = extras.getParcelableArrayList("upnpDocumentImageUri");
    }

    public ArrayList<Uri> getUpnpDocShareImages() {
        return mUpnpDocShareImages;
    }

    public void setUpnpDocShareImages(ArrayList<Uri> upnpDocShareImages) {
        mUpnpDocShareImages = upnpDocShareImages;
    }

    public String getUpnpDocTitle() {
        return mUpnpDocTitle;
    }

    public void setUpnpDocTitle(String upnpDocTitle) {
        mUpnpDocTitle = upnpDocTitle;
    }
}
