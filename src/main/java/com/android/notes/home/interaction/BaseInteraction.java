/*
 * Holds the LifecycleOwner that subclasses bind their LiveData observers to.
 */
package com.android.notes.home.interaction;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public abstract class BaseInteraction implements LifecycleObserver {

    protected LifecycleOwner lifecycleOwner;

    public BaseInteraction(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }
}
