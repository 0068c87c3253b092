/*
 * Abstract replacement span that carries two free-form strings, an immutable-attributes value and
 * a record association value, each read and written only through plain getters and setters.
 */
package com.android.notes.span.base;

import android.text.style.ReplacementSpan;

import record.RecordAssociable;

import association.AssociatedSpan;

public abstract class BaseReplacementSpan extends ReplacementSpan implements RecordAssociable, AssociatedSpan {
    /**
     * Private, so subclasses reach it only through getImmutable and setImmutable; null until set.
     */
    private String mImmutableAttributes;
    protected String mRecordAssociationInfo;

    public String getImmutable() {
        return mImmutableAttributes;
    }

    @Override
    public String getRecordAssociationInfo() {
        return mRecordAssociationInfo;
    }

    public void setImmutable(String immutableAttributes) {
        mImmutableAttributes = immutableAttributes;
    }

    @Override
    public void setRecordAssociationInfo(String recordInfo) {
        mRecordAssociationInfo = recordInfo;
    }
}
