/*
 * Makes the value setters of LiveDataCompact public by overriding postValue and setValue with
 * plain forwards to the parent.
 */
package com.android.notes.handwritten.domain.dispatcher;

public class MutableLiveDataCompact<T> extends LiveDataCompact<T> {
    /**
     * Builds an empty instance whose allowNullValue comes from the flag given to
     * setAllowNullValue, false unless set.
     */
    private static class Builder<T> {
        private boolean isAllowNullValue;

        public MutableLiveDataCompact<T> create() {
            var ld = new MutableLiveDataCompact<T>();
            ld.allowNullValue = isAllowNullValue;
            return ld;
        }

        public Builder<T> setAllowNullValue(boolean isAllowNullValue) {
            this.isAllowNullValue = isAllowNullValue;
            return this;
        }
    }

    public MutableLiveDataCompact() {
        super();
    }

    public MutableLiveDataCompact(T value) {
        super(value);
    }

    @Override
    public void postValue(T value) {
        super.postValue(value);
    }

    @Override
    public void setValue(T value) {
        super.setValue(value);
    }
}
