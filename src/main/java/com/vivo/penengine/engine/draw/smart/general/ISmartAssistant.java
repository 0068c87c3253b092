/*
 * Contract for the smart assistant: it takes drawing steps, their undo and redo, and touch down,
 * move and up-or-cancel events. It draws its own bitmaps onto a given canvas; one draw call is
 * meant for the background pass and one is not. It loads, saves, clears and releases its data
 * under a root path, and it answers queries about equation result strokes.
 */
package com.vivo.penengine.engine.draw.smart.general;

import android.graphics.Canvas;

import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.engine.draw.smart.general.callback.SmartOperationListener;
import com.vivo.penengine.engine.entity.step.BaseStep;

import java.util.List;

public interface ISmartAssistant {

  void setSmartOperationListener(SmartOperationListener listener);
  
  void onConfigureChanged();
  
  void setCanvasSize(int width, int height);

  void setCurrentNoteId(String noteId);

  void processStep(BaseStep baseStep);

  void processUndoStep(BaseStep baseStep);

  void processRedoStep(BaseStep baseStep);

  /**
   * Down and move return a boolean to the caller, while the up-or-cancel call returns nothing and
   * uses isCancel to tell the two endings apart.
   */
  boolean processDownEvent(float x, float y);

  boolean processMoveEvent(float x, float y);

  void processUpOrCancelEvent(float x, float y, boolean isCancel);

  void scaleResponsiveArea(float scale);

  void drawBitmapForBackground(Canvas canvas);

  void drawBitmap(Canvas canvas);

  void load(String rootPath);

  void save(String rootPath);

  void clear();

  void release();

  void notifyNoteAction(int noteAction);

  void downloadBeautifyFont(boolean isForce);

  void checkIfNeedUpdateBeautifyFont();

  void loadSpellCheckResult(String rootPath);
  
  List<Stroke> getAllEquationResultStrokeList();

  List<Stroke> getEquationStrokeList(long resultStrokeId);

  long getEquationIdByResultStroke(long strokeId);

  void updateEquationResultVisibility(long equationId,int visibility,boolean needModelFilter);
}
