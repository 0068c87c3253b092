package com.vivo.penengine.classic.impl;

/**
 * Each constant carries its native code, 0x01 to 0x07 in declaration order.
 */
public enum PenType {
  // 铅笔
  PENCIL(0x01),
  //钢笔
  FOUNTAIN_PEN(0x02),
  //马克笔
  MARK_PEN(0x03),
  //水彩笔
  WATERCOLOR_PEN(0x04),
  //套索
  LASSO(0x05),
  //点擦
  POINT_ERASE(0x06),
  //线擦
  STROKE_ERASE(0x07);

  final int nativeInt;

  private PenType(int nativeInt) {
    this.nativeInt = nativeInt;
  }
}
