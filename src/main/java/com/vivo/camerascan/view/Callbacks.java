/*
 * Holds callback interfaces. Callback2 is a single completion notice with no arguments.
 */
package com.vivo.camerascan.view;

public interface Callbacks {
    
    public interface Callback2 {
        public void onComplete();
    }
}
