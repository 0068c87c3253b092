package com.vivo.responsivecore;

/**
 * The responsive status of a screen (one of the responsive state bits).
 */
public class ResponsiveState {

    private final int status;

    public ResponsiveState(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
