/*
 * Maps the width type of the device info's f() to side-view behavior: width type 2 gives mask type
 * 0 and show type 3, and any other width type gives mask type 1 and show type 0.
 */
package com.android.notes.splitui;

import android.view.View;

import com.vivo.responsivecore.a_2;
import com.vivo.rxui.view.sideview.SideSizeDimensionConfig;

import sizebased.SplitWidthUtils;

public class NoteSideSizeDimensionConfig extends SideSizeDimensionConfig {
  public NoteSideSizeDimensionConfig(View view, a_2 deviceInfo2, int i) {
    super(view, deviceInfo2, i);
  }

  @Override // com.vivo.rxui.view.sideview.SideSizeDimensionConfig
public int getMaskViewTypeByWidth(a_2 deviceInfo2) {
  return SplitWidthUtils.getWidthType(deviceInfo2.f()) == 2 ? 0 : 1;
}

  @Override // com.vivo.rxui.view.sideview.SideSizeDimensionConfig
public int getSideShowTypeByWidth(a_2 deviceInfo2) {
  return SplitWidthUtils.getWidthType(deviceInfo2.f()) == 2 ? 3 : 0;
}
}
