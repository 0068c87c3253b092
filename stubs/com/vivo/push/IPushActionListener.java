package com.vivo.push;

/** Stand-in for the push SDK's result listener: state 0 is success. */
public interface IPushActionListener {
    void onStateChanged(int state);
}
