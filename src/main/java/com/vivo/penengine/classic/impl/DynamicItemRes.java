/*
 * Holds four integer resource ids for one item: a normal id, a normal pressed id, a night id and a
 * night pressed id. It is a plain mutable holder, the no-argument constructor leaves every id at
 * 0, and no id is checked for validity.
 */
package com.vivo.penengine.classic.impl;

public class DynamicItemRes {

  private int normalResId;
  private int normalPressResId;
  private int nightResId;
  private int nightPressResId;

  public DynamicItemRes() {
  }

  /**
   * Argument order is normal, normal pressed, night, night pressed; swapping two of these ints
   * still compiles, so keep call sites in this order.
   */
  public DynamicItemRes(int normalResId, int normalPressResId, int nightResId,
      int nightPressResId) {
    this.normalResId = normalResId;
    this.normalPressResId = normalPressResId;
    this.nightResId = nightResId;
    this.nightPressResId = nightPressResId;
  }

  public int getNightPressResId() {
    return nightPressResId;
  }

  public int getNightResId() {
    return nightResId;
  }

  public int getNormalPressResId() {
    return normalPressResId;
  }

  public int getNormalResId() {
    return normalResId;
  }

  public void setNightPressResId(int nightPressResId) {
    this.nightPressResId = nightPressResId;
  }

  public void setNightResId(int nightResId) {
    this.nightResId = nightResId;
  }

  public void setNormalPressResId(int normalPressResId) {
    this.normalPressResId = normalPressResId;
  }

  public void setNormalResId(int normalResId) {
    this.normalResId = normalResId;
  }

}
