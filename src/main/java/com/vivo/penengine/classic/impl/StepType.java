/*
 * Kinds of history change reported to canvas listeners.
 */
package com.vivo.penengine.classic.impl;

public enum StepType {
  UNDO,
  REDO,
  NEW,
  CLEAR;
}
