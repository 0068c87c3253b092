/*
 * Five pen size levels, each carrying its own ordinal as nativeInt.
 */
package com.vivo.penengine.classic.impl;

public enum SizeLevel {
  LEVEL_0(0),
  LEVEL_1(1),
  LEVEL_2(2),
  LEVEL_3(3),
  LEVEL_4(4);

  final int nativeInt;

  private SizeLevel(int nativeInt) {
    this.nativeInt = nativeInt;
  }
}
