package com.vivo.penengine.classic.impl;

/**
 * 对外的画笔参数。type codes: 1 pencil, 2 fountain pen, 3 mark pen, 4 watercolor pen, 5 lasso,
 * 6 point erase, 7 stroke erase, 8 easy pen (0 when unknown).
 */
public class Pen {
  private int type;
  private int color;
  private int alpha;
  private int maxAlpha;
  private SizeLevel sizeLevel;

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getColor() {
    return color;
  }

  public void setColor(int color) {
    this.color = color;
  }

  public int getAlpha() {
    return alpha;
  }

  public void setAlpha(int alpha) {
    this.alpha = alpha;
  }

  public int getMaxAlpha() {
    return maxAlpha;
  }

  public void setMaxAlpha(int maxAlpha) {
    this.maxAlpha = maxAlpha;
  }

  public SizeLevel getSizeLevel() {
    return sizeLevel;
  }

  public void setSizeLevel(SizeLevel sizeLevel) {
    this.sizeLevel = sizeLevel;
  }
}
