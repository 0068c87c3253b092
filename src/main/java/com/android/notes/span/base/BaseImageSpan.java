/*
 * Abstract image span that adds a record association string to the platform ImageSpan, built
 * either from a bitmap with a context or from a drawable.
 */
package com.android.notes.span.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import record.RecordAssociable;

import association.AssociatedSpan;

public abstract class BaseImageSpan extends ImageSpan implements RecordAssociable, AssociatedSpan {
    /**
     * Starts null and is handed back unchanged by getRecordAssociationInfo until
     * setRecordAssociationInfo stores a value; subclasses may also write it directly.
     */
    protected String recordAssociationInfo;

    public BaseImageSpan(Context context, Bitmap b) {
        super(context, b);
    }

    public BaseImageSpan(Drawable d) {
        super(d);
    }

    @Override
    public String getRecordAssociationInfo() {
        return recordAssociationInfo;
    }

    @Override
    public void setRecordAssociationInfo(String recordInfo) {
        recordAssociationInfo = recordInfo;
    }
}
