package com.evmerel.calendar.sdk.callbacks;

import com.evmerel.calendar.sdk.models.FestivalInfo;

import java.util.List;

/**
 * Receives the festivals of a query: status 0 on success, a non-zero status with a null list
 * otherwise.
 */
public interface OnFestivalGotListener {
    void onFestivalGot(int status, List<FestivalInfo> festivals);
}
