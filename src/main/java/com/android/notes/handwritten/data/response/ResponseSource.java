/*
 * Names the three places a response can come from: network, database or file.
 */
package com.android.notes.handwritten.data.response;

public enum ResponseSource {
    NETWORK,
    DATABASE,
    FILE,
}
