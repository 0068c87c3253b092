/*
 * Wraps a ToolPickerView and turns the public API's integer pen codes, PenType values and
 * SizeLevel values into the view's PenSettings kinds and width levels, then works directly on the
 * view's fields and methods. Pen changes go through setPen or setPenWithAnimator: each converts
 * the code, scales percent opacity to an alpha value, picks the matching PenSettings object and
 * toolbar button, then either writes the settings and refreshes the toolbar, or switches pens
 * through setPenInternal or a simulated button tap. getCurrentPen runs the reverse conversion in
 * convertToPen. show and hide only post handler messages, and onDestroy detaches the view and
 * releases its resources. Only the Activity constructor creates the view, so it must be used
 * before any other call.
 */
package com.vivo.penengine.impl;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vivo.doodle.toolpicker.view.ToolPickerView;
import com.vivo.penengine.pen.PenSettings;

import cleanup.ViewContextCleaner;

import java.util.HashSet;
import java.util.Set;

import util.ContextResourceCleaner;
import util.Logger;

public class VivoToolPickerImpl {
    private static final String TAG = "VivoToolPickerImpl";
    /**
     * The wrapped picker view. It is assigned only by the Activity constructor, and most public
     * methods dereference it without a null check.
     */
    private ToolPickerView mVivoToolPicker;

    /**
     * Creates no view, so mVivoToolPicker stays null and later calls that touch it throw
     * NullPointerException.
     */
    @Deprecated
    public VivoToolPickerImpl(Context context) {
    }

    public VivoToolPickerImpl(Activity activity) {
        Logger.d(TAG, "invoke construct1");
        mVivoToolPicker = new ToolPickerView(activity);
    }

    /**
     * Maps each PenType to the PenKind of the same name. It returns null for any other value,
     * including a null argument. disablePens adds that null to its set, where it matches none of
     * the kinds checked afterwards.
     */
    private PenSettings.PenKind convertToPenType(PenType penType) {
        if (penType == PenType.FOUNTAIN_PEN) {
            return PenSettings.PenKind.FOUNTAIN_PEN;
        } else if (penType == PenType.PENCIL) {
            return PenSettings.PenKind.PENCIL;
        } else if (penType == PenType.MARK_PEN) {
            return PenSettings.PenKind.MARK_PEN;
        } else if (penType == PenType.WATERCOLOR_PEN) {
            return PenSettings.PenKind.WATERCOLOR_PEN;
        } else if (penType == PenType.LASSO) {
            return PenSettings.PenKind.LASSO;
        } else if (penType == PenType.POINT_ERASE) {
            return PenSettings.PenKind.POINT_ERASE;
        } else if (penType == PenType.STROKE_ERASE) {
            return PenSettings.PenKind.STROKE_ERASE;
        }
        return null;
    }

    /**
     * Maps the integer pen codes: 1 pencil, 2 fountain pen, 3 mark pen, 4 watercolor, 5 lasso, 6
     * point erase and 7 stroke erase. Any other code gives null. convertToPen inverts this same
     * table at its last step, so both must change together.
     */
    private PenSettings.PenKind convertToPenType(int penType) {
        if (penType == 2) {
            return PenSettings.PenKind.FOUNTAIN_PEN;
        } else if (penType == 1) {
            return PenSettings.PenKind.PENCIL;
        } else if (penType == 3) {
            return PenSettings.PenKind.MARK_PEN;
        } else if (penType == 4) {
            return PenSettings.PenKind.WATERCOLOR_PEN;
        } else if (penType == 5) {
            return PenSettings.PenKind.LASSO;
        } else if (penType == 6) {
            return PenSettings.PenKind.POINT_ERASE;
        } else if (penType == 7) {
            return PenSettings.PenKind.STROKE_ERASE;
        }
        return null;
    }

    /**
     * Maps SizeLevel to the PenWidthLevel of the same name, or null for anything else. setPen and
     * setPenWithAnimator call widthLevel.ordinal() in their log line first, so a null widthLevel
     * throws there before reaching this method.
     */
    private PenSettings.PenWidthLevel convertToSizeLevel(SizeLevel sizeLevel) {
        if (sizeLevel == SizeLevel.LEVEL_0) {
            return PenSettings.PenWidthLevel.LEVEL_0;
        } else if (sizeLevel == SizeLevel.LEVEL_1) {
            return PenSettings.PenWidthLevel.LEVEL_1;
        } else if (sizeLevel == SizeLevel.LEVEL_2) {
            return PenSettings.PenWidthLevel.LEVEL_2;
        } else if (sizeLevel == SizeLevel.LEVEL_3) {
            return PenSettings.PenWidthLevel.LEVEL_3;
        } else if (sizeLevel == SizeLevel.LEVEL_4) {
            return PenSettings.PenWidthLevel.LEVEL_4;
        }
        return null;
    }

    public void setOnClickClearAllListener(OnClickClearAllListener onClickClearAllListener) {
        mVivoToolPicker.setOnClickClearAllListener(onClickClearAllListener);
    }

    @Deprecated
    public void addToViewGroup(ViewGroup viewGroup) {
    }

    /**
     * Hands the picker the inner canvas view returned by canvasView.getVivoCanvasView().
     */
    public void bindCanvasView(VivoCanvasViewImpl canvasView) {
        Logger.d(TAG, "invoke bindCanvasView");
        mVivoToolPicker.attachCanvasView(canvasView.getVivoCanvasView());
    }

    /**
     * Returns the screen position of the toolbar button for an integer pen code, moved to the
     * button's centre along the toolbar's axis. It returns null for an unknown code or for a
     * button that is not VISIBLE, for example one set to GONE by disablePens.
     */
    public int[] getPenLocationOnScreen(int penType) {
        Logger.d(TAG, "invoke getPenLocationOnScreen: type=" + penType);
        View view = null;
        PenSettings.PenKind penKind = convertToPenType(penType);
        if (penKind == null) {
            return null;
        }
        if (penKind == PenSettings.PenKind.FOUNTAIN_PEN) {
            if (mVivoToolPicker.fountainPenView.getVisibility() != View.VISIBLE) {
                return null;
            }
            view = mVivoToolPicker.fountainPenView;
        } else if (penKind == PenSettings.PenKind.PENCIL) {
            if (mVivoToolPicker.pencilView.getVisibility() != View.VISIBLE) {
                return null;
            }
            view = mVivoToolPicker.pencilView;
        } else if (penKind == PenSettings.PenKind.WATERCOLOR_PEN) {
            if (mVivoToolPicker.watercolorPenView.getVisibility() != View.VISIBLE) {
                return null;
            }
            view = mVivoToolPicker.watercolorPenView;
        } else if (penKind == PenSettings.PenKind.MARK_PEN) {
            if (mVivoToolPicker.markPenView.getVisibility() != View.VISIBLE) {
                return null;
            }
            view = mVivoToolPicker.markPenView;
        } else if (penKind == PenSettings.PenKind.LASSO) {
            if (mVivoToolPicker.lassoView.getVisibility() != View.VISIBLE) {
                return null;
            }
            view = mVivoToolPicker.lassoView;
        } else if (penKind == PenSettings.PenKind.POINT_ERASE || penKind == PenSettings.PenKind.STROKE_ERASE) {
            if (mVivoToolPicker.eraseView.getVisibility() != View.VISIBLE) {
                return null;
            }
            view = mVivoToolPicker.eraseView;
        }
        if (view == null) {
            return null;
        }
        // getLocationOnScreen fills in the button's top-left corner. The rotation is compared with
        // exact float equality. Example with the button at (100, 40) and width 60: rotation 0
        // gives (130, 40), rotation 90 gives (100, 70), and any other rotation, such as 270, gives
        // (100, 10).
        int[] position = new int[2];
        view.getLocationOnScreen(position);
        if (mVivoToolPicker.toolbarLayout.getRotation() == 0.0f) {
            position[0] = position[0] + (view.getWidth() / 2);
        } else if (mVivoToolPicker.toolbarLayout.getRotation() == 90.0f) {
            position[1] = position[1] + (view.getWidth() / 2);
        } else {
            position[1] = position[1] - (view.getWidth() / 2);
        }
        return position;
    }

    /**
     * Returns null when the picker has no current pen; otherwise opacity comes back as a percent,
     * as traced in convertToPen.
     */
    public Pen getCurrentPen() {
        Logger.d(TAG, "invoke getCurrentPen");
        return convertToPen(mVivoToolPicker.getCurrentPen());
    }

    /**
     * Applies a pen at once. It writes the values into that kind's stored PenSettings, selects its
     * button, refreshes the colour source and preview, tints the button icon and notifies
     * listeners. It does nothing until the picker has a doodleEngineHolder, or for an unknown
     * code.
     */
    public void setPen(int penKind, int opacity, int color, SizeLevel widthLevel) {
        Logger.d(TAG, "invoke setPen: type=" + penKind + ", alpha=" + opacity + ", color=" + color + ", size level=" + widthLevel.ordinal());
        PenSettings.PenKind fromPenKind = convertToPenType(penKind);
        PenSettings.PenWidthLevel penSize = convertToSizeLevel(widthLevel);
        // Percent opacity to the pen's alpha range: 0-100 for watercolor and mark pens, 0-255 otherwise
        int opacity2 = (int) (((penKind == 4 || penKind == 3) ? 100 : 255) * opacity / 100.0f);
        if (mVivoToolPicker.doodleEngineHolder == null) {
            return;
        }
        // Skips the call when the current pen already matches. The check uses the unclamped scaled
        // value against the current alpha truncated to int. Example: code 2 with opacity 50 gives
        // 255 * 50 / 100 = 127.5, truncated to 127. Code 4 with opacity 50 gives 50.
        if (mVivoToolPicker.currentPen != null && mVivoToolPicker.currentPen.kind == fromPenKind && (int) mVivoToolPicker.currentPen.alpha == opacity2 && mVivoToolPicker.currentPen.color == color && mVivoToolPicker.currentPen.widthLevel == penSize) {
            return;
        }
        // The clamp is 0..255 for every kind. Example: code 2 with opacity 120 scales to 306 and
        // is stored as 255.
        if (opacity2 < 0) {
            opacity2 = 0;
        } else if (opacity2 > 255) {
            opacity2 = 255;
        }
        FrameLayout resetView = null;
        PenSettings penSettings = null;
        // Picks the kind's stored settings object and its toolbar button. The two erase kinds
        // share eraseView, and pointEraseEnabled records which of the two the button stands for.
        if (fromPenKind == PenSettings.PenKind.FOUNTAIN_PEN) {
            penSettings = mVivoToolPicker.fountainPenSettings;
            resetView = mVivoToolPicker.fountainPenView;
        } else if (fromPenKind == PenSettings.PenKind.PENCIL) {
            penSettings = mVivoToolPicker.pencilSettings;
            resetView = mVivoToolPicker.pencilView;
        } else if (fromPenKind == PenSettings.PenKind.WATERCOLOR_PEN) {
            penSettings = mVivoToolPicker.watercolorSettings;
            resetView = mVivoToolPicker.watercolorPenView;
        } else if (fromPenKind == PenSettings.PenKind.MARK_PEN) {
            penSettings = mVivoToolPicker.markSettings;
            resetView = mVivoToolPicker.markPenView;
        } else if (fromPenKind == PenSettings.PenKind.LASSO) {
            penSettings = mVivoToolPicker.lassoSettings;
            resetView = mVivoToolPicker.lassoView;
        } else if (fromPenKind == PenSettings.PenKind.POINT_ERASE) {
            penSettings = mVivoToolPicker.pointEraseSettings;
            mVivoToolPicker.pointEraseEnabled = true;
            resetView = mVivoToolPicker.eraseView;
        } else if (fromPenKind == PenSettings.PenKind.STROKE_ERASE) {
            penSettings = mVivoToolPicker.strokeEraseSettings;
            mVivoToolPicker.pointEraseEnabled = false;
            resetView = mVivoToolPicker.eraseView;
        }
        if (penSettings == null) {
            return;
        }
        // The values go into the per-kind settings object, so they remain in place for that kind
        // even while another pen is active.
        penSettings.alpha = opacity2;
        penSettings.color = color;
        penSettings.widthLevel = penSize;
        mVivoToolPicker.selectedPenView = resetView;
        mVivoToolPicker.updatePenPreview();
        // Only drawing pens get a colour source. It is "common" with an empty style id when
        // mVivoToolPicker.currentPen's colour equals any of the five swatch colours, and "grid"
        // with "-1" otherwise.
        if (mVivoToolPicker.currentPen.kind != PenSettings.PenKind.LASSO && mVivoToolPicker.currentPen.kind != PenSettings.PenKind.POINT_ERASE && mVivoToolPicker.currentPen.kind != PenSettings.PenKind.STROKE_ERASE) {
            if (mVivoToolPicker.currentPen.color == mVivoToolPicker.colorSwatch1.getDrawColor() || mVivoToolPicker.currentPen.color == mVivoToolPicker.colorSwatch2.getDrawColor() || mVivoToolPicker.currentPen.color == mVivoToolPicker.colorSwatch3.getDrawColor() || mVivoToolPicker.currentPen.color == mVivoToolPicker.colorSwatch4.getDrawColor() || mVivoToolPicker.currentPen.color == mVivoToolPicker.colorSwatch5.getDrawColor()) {
                mVivoToolPicker.setColorSource("common");
                mVivoToolPicker.applyStyleId("");
            } else {
                mVivoToolPicker.setColorSource("grid");
                mVivoToolPicker.applyStyleId("-1");
            }
            mVivoToolPicker.refreshPenColor();
        }
        if (mVivoToolPicker.selectedPenView != null) {
            mVivoToolPicker.selectPenView(resetView);
        }
        // The tint is applied to child index 1 of the selected button. getChildAt returns null
        // when the button has only one child, and the null check covers that case.
        if (!(mVivoToolPicker.selectedPenView == null || mVivoToolPicker.selectedPenView.getChildCount() <= 0)) {
            ImageView penIcon = (ImageView) mVivoToolPicker.selectedPenView.getChildAt(1);
            if (penIcon != null) {
                penIcon.setColorFilter(color);
            }
        }
        // The toolbar refresh and listener notification run last, after all settings and selection
        // state have been written.
        mVivoToolPicker.updateToolbar();
        mVivoToolPicker.notifyPenChanged();
    }

    /**
     * Uses the same conversion, early return and clamp as setPen, but takes one of three paths.
     * With the same kind, it updates the values in place and calls setPenInternal. When switching
     * between point erase and stroke erase, it flips pointEraseEnabled and calls setPenInternal.
     * For any other switch, it selects the button directly in NARROWED layout or otherwise runs
     * the button's click listener. The requested opacity, colour and size are written only on the
     * same-kind path.
     */
    public void setPenWithAnimator(int penKind, int opacity, int color, SizeLevel widthLevel) {
        Logger.d(TAG, "invoke setPenWithAnimator: type=" + penKind + ", alpha=" + opacity + ", color=" + color + ", size level=" + widthLevel.ordinal());
        PenSettings.PenKind fromPenKind = convertToPenType(penKind);
        PenSettings.PenWidthLevel penSize = convertToSizeLevel(widthLevel);
        int opacity2 = (int) (((penKind == 4 || penKind == 3) ? 100 : 255) * opacity / 100.0f);
        if (mVivoToolPicker.doodleEngineHolder == null) {
            return;
        }
        if (mVivoToolPicker.currentPen != null && mVivoToolPicker.currentPen.kind == fromPenKind && (int) mVivoToolPicker.currentPen.alpha == opacity2 && mVivoToolPicker.currentPen.color == color && mVivoToolPicker.currentPen.widthLevel == penSize) {
            return;
        }
        if (opacity2 < 0) {
            opacity2 = 0;
        } else if (opacity2 > 255) {
            opacity2 = 255;
        }
        FrameLayout resetView = null;
        PenSettings penSettings = null;
        if (fromPenKind == PenSettings.PenKind.FOUNTAIN_PEN) {
            penSettings = mVivoToolPicker.fountainPenSettings;
            resetView = mVivoToolPicker.fountainPenView;
        } else if (fromPenKind == PenSettings.PenKind.PENCIL) {
            penSettings = mVivoToolPicker.pencilSettings;
            resetView = mVivoToolPicker.pencilView;
        } else if (fromPenKind == PenSettings.PenKind.WATERCOLOR_PEN) {
            penSettings = mVivoToolPicker.watercolorSettings;
            resetView = mVivoToolPicker.watercolorPenView;
        } else if (fromPenKind == PenSettings.PenKind.MARK_PEN) {
            penSettings = mVivoToolPicker.markSettings;
            resetView = mVivoToolPicker.markPenView;
        } else if (fromPenKind == PenSettings.PenKind.LASSO) {
            penSettings = mVivoToolPicker.lassoSettings;
            resetView = mVivoToolPicker.lassoView;
        } else if (fromPenKind == PenSettings.PenKind.POINT_ERASE) {
            penSettings = mVivoToolPicker.pointEraseSettings;
            resetView = mVivoToolPicker.eraseView;
        } else if (fromPenKind == PenSettings.PenKind.STROKE_ERASE) {
            penSettings = mVivoToolPicker.strokeEraseSettings;
            resetView = mVivoToolPicker.eraseView;
        }
        if (penSettings == null) {
            return;
        }
        // Lasso and both erase kinds keep their stored values even on this path; only drawing pens
        // take the new opacity, colour and size.
        if (penSettings.kind == mVivoToolPicker.currentPen.kind) {
            if (penSettings.kind != PenSettings.PenKind.LASSO && penSettings.kind != PenSettings.PenKind.POINT_ERASE && penSettings.kind != PenSettings.PenKind.STROKE_ERASE) {
                penSettings.alpha = opacity2;
                penSettings.color = color;
                penSettings.widthLevel = penSize;
            }
            mVivoToolPicker.currentPen = penSettings;
            mVivoToolPicker.setPenInternal(penSettings);
            return;
        } else if (penSettings.kind != PenSettings.PenKind.POINT_ERASE || mVivoToolPicker.currentPen.kind != PenSettings.PenKind.STROKE_ERASE) {
            if (penSettings.kind != PenSettings.PenKind.STROKE_ERASE || mVivoToolPicker.currentPen.kind != PenSettings.PenKind.POINT_ERASE) {
                // NARROWED layout selects the button and refreshes the preview without a click.
                if (mVivoToolPicker.layoutMode == ToolPickerView.LayoutMode.NARROWED) {
                    mVivoToolPicker.selectPenView(resetView);
                    mVivoToolPicker.updatePenPreview();
                    return;
                } else if (fromPenKind == PenSettings.PenKind.FOUNTAIN_PEN) {
                    mVivoToolPicker.fountainPenView.callOnClick();
                    return;
                } else if (fromPenKind == PenSettings.PenKind.PENCIL) {
                    mVivoToolPicker.pencilView.callOnClick();
                    return;
                } else if (fromPenKind == PenSettings.PenKind.WATERCOLOR_PEN) {
                    mVivoToolPicker.watercolorPenView.callOnClick();
                    return;
                } else if (fromPenKind == PenSettings.PenKind.MARK_PEN) {
                    mVivoToolPicker.markPenView.callOnClick();
                    return;
                } else if (fromPenKind == PenSettings.PenKind.LASSO) {
                    mVivoToolPicker.lassoView.callOnClick();
                    return;
                } else if (fromPenKind == PenSettings.PenKind.POINT_ERASE) {
                    mVivoToolPicker.pointEraseEnabled = true;
                    mVivoToolPicker.eraseView.callOnClick();
                    return;
                } else {
                    mVivoToolPicker.pointEraseEnabled = false;
                    mVivoToolPicker.eraseView.callOnClick();
                    return;
                }
            }
        }
        // Switching between point erase and stroke erase
        if (penSettings.kind == PenSettings.PenKind.POINT_ERASE) {
            mVivoToolPicker.pointEraseEnabled = true;
        } else {
            mVivoToolPicker.pointEraseEnabled = false;
        }
        // currentPen is assigned before setPenInternal so both hold the same settings object.
        mVivoToolPicker.currentPen = penSettings;
        mVivoToolPicker.setPenInternal(penSettings);
    }

    /**
     * Hides the buttons of the given kinds with GONE, removes those kinds from enabledPenKinds and
     * recomputes the toolbar width. A null or empty set, or a picker without a doodleEngineHolder,
     * changes nothing. Buttons for kinds left out of the set are never made visible again here.
     */
    public void disablePens(Set<PenType> disabledPens) {
        if (disabledPens != null && disabledPens.size() != 0) {
            Set<PenSettings.PenKind> disabledPenKinds = new HashSet<>();
            for (PenType penType : disabledPens) {
                disabledPenKinds.add(convertToPenType(penType));
            }
            Logger.d(TAG, "invoke disablePens");
            ToolPickerView mToolPickerView = mVivoToolPicker;
            // A non-empty input always adds at least one entry, possibly null, so this size is
            // non-zero at this point.
            if (disabledPenKinds.size() != 0) {
                if (mToolPickerView.doodleEngineHolder != null) {
                    if (disabledPenKinds.contains(PenSettings.PenKind.FOUNTAIN_PEN)) {
                        mToolPickerView.fountainPenView.setVisibility(View.GONE);
                        mToolPickerView.enabledPenKinds.remove(PenSettings.PenKind.FOUNTAIN_PEN);
                    }
                    if (disabledPenKinds.contains(PenSettings.PenKind.PENCIL)) {
                        mToolPickerView.pencilView.setVisibility(View.GONE);
                        mToolPickerView.enabledPenKinds.remove(PenSettings.PenKind.PENCIL);
                    }
                    if (disabledPenKinds.contains(PenSettings.PenKind.WATERCOLOR_PEN)) {
                        mToolPickerView.watercolorPenView.setVisibility(View.GONE);
                        mToolPickerView.enabledPenKinds.remove(PenSettings.PenKind.WATERCOLOR_PEN);
                    }
                    if (disabledPenKinds.contains(PenSettings.PenKind.MARK_PEN)) {
                        mToolPickerView.markPenView.setVisibility(View.GONE);
                        mToolPickerView.enabledPenKinds.remove(PenSettings.PenKind.MARK_PEN);
                    }
                    if (disabledPenKinds.contains(PenSettings.PenKind.LASSO)) {
                        mToolPickerView.lassoView.setVisibility(View.GONE);
                        mToolPickerView.enabledPenKinds.remove(PenSettings.PenKind.LASSO);
                    }
                    // Erase is handled through flags, not button visibility. Disabling POINT_ERASE
                    // turns off both erase modes but removes only POINT_ERASE from
                    // enabledPenKinds. Otherwise point erase is enabled, STROKE_ERASE is always
                    // removed from enabledPenKinds, and strokeEraseEnabled follows the set.
                    // Example: {STROKE_ERASE} gives point erase on and stroke erase off, and
                    // {PENCIL} gives both on.
                    if (disabledPenKinds.contains(PenSettings.PenKind.POINT_ERASE)) {
                        mToolPickerView.pointEraseEnabled = false;
                        mToolPickerView.strokeEraseEnabled = false;
                        mToolPickerView.enabledPenKinds.remove(PenSettings.PenKind.POINT_ERASE);
                    } else {
                        mToolPickerView.pointEraseEnabled = true;
                        mToolPickerView.enabledPenKinds.remove(PenSettings.PenKind.STROKE_ERASE);
                        mToolPickerView.strokeEraseEnabled = !disabledPenKinds.contains(PenSettings.PenKind.STROKE_ERASE);
                    }
                    // The width is recomputed after the buttons are hidden, so the toolbar shrinks
                    // to the buttons still shown.
                    ViewGroup.LayoutParams toolbarLayoutParams = mToolPickerView.toolbarLayout.getLayoutParams();
                    toolbarLayoutParams.width = mToolPickerView.getRealWidth();
                    mToolPickerView.toolbarLayout.setLayoutParams(toolbarLayoutParams);
                }
            }
        }
    }

    /**
     * Posts message 5 to the view's handler after dropping any queued copy, so repeated calls
     * leave one queued. The change happens when the handler runs it, so isShowing may not reflect
     * it right away. Pending message 6 is left in the queue.
     */
    public void show() {
        Logger.d(TAG, "invoke show");
        ToolPickerView mToolPickerView = mVivoToolPicker;
        mToolPickerView.handler.removeMessages(5);
        mToolPickerView.handler.sendEmptyMessage(5);
    }

    /**
     * The same pattern as show with message 6, and any pending message 5 stays queued.
     */
    public void hide() {
        Logger.d(TAG, "invoke hide");
        ToolPickerView mToolPickerView = mVivoToolPicker;
        mToolPickerView.handler.removeMessages(6);
        mToolPickerView.handler.sendEmptyMessage(6);
    }

    /**
     * Reads only the picker view's own visibility.
     */
    public boolean isShowing() {
        Logger.d(TAG, "invoke isShowing");
        return mVivoToolPicker.getVisibility() == View.VISIBLE;
    }

    public void onResume() {
        Logger.d(TAG, "invoke onResume");
        mVivoToolPicker.restoreState();
    }

    /**
     * Tears down in order. It removes the view from the Activity's decor view if it was added,
     * detaches it from the engine holder and frees bitmaps and canvas. It then drops every queued
     * handler message and callback, clears the callbacks and enabled kinds, releases the velocity
     * tracker and unregisters the content observer. The context cleaners run last.
     */
    public void onDestroy() {
        Logger.d(TAG, "invoke onDestroy");
        ToolPickerView mToolPickerView = mVivoToolPicker;
        // This local Context shadows the field of the same name for the rest of the method.
        Context mVivoToolPicker = mToolPickerView.hostContext;
        // Removal is tried only for an Activity host that reports addedToWindow. Any exception,
        // such as a decor view that is not a FrameLayout, is logged and teardown continues.
        if ((mVivoToolPicker instanceof Activity) && mToolPickerView.addedToWindow) {
            Window window = ((Activity) mVivoToolPicker).getWindow();
            if (window != null) {
                try {
                    ((FrameLayout) window.getDecorView()).removeView(mToolPickerView);
                    Logger.d("VivoToolPicker", "removeToWindow success");
                } catch (Exception e) {
                    Logger.e("VivoToolPicker", "removeToWindow error", e);
                }
            }
        }
        if (mToolPickerView.doodleEngineHolder != null) {
            mToolPickerView.doodleEngineHolder.detach(mToolPickerView);
        }
        mToolPickerView.releaseBitmaps();
        mToolPickerView.releaseCanvas();
        // A null token makes removeCallbacksAndMessages drop every pending message and runnable,
        // including queued show and hide requests.
        mToolPickerView.handler.removeCallbacksAndMessages(null);
        mToolPickerView.releaseTouchState();
        mToolPickerView.penCallback = null;
        mToolPickerView.toolCallback = null;
        mToolPickerView.colorCallback = null;
        mToolPickerView.sizeCallback = null;
        mToolPickerView.enabledPenKinds.clear();
        if (mToolPickerView.velocityTracker != null) {
            mToolPickerView.velocityTracker.recycle();
            mToolPickerView.velocityTracker.clear();
            mToolPickerView.velocityTracker = null;
        }
        mToolPickerView.getContext().getContentResolver().unregisterContentObserver(mToolPickerView.contentObserver);
        ViewContextCleaner.clean(mToolPickerView.getContext());
        ContextResourceCleaner.clean(mToolPickerView.hostContext);
    }

    /**
     * Callback for the picker's clear-all action; setOnClickClearAllListener passes it straight to
     * the view.
     */
    public interface OnClickClearAllListener {
        void onClickClearAll();
    }

    /**
     * Reverses the conversions for the public Pen. Alpha and maxAlpha go back to percent using the
     * same 100 or 255 scale as setPen. Example: fountain alpha 127 gives 127 * 100 / 255 = 49.8,
     * truncated to 49, so setPen with 50 then reads back 49. A watercolor alpha of 50 reads back
     * 50.
     */
    private Pen convertToPen(PenSettings penSettings) {
        if (penSettings == null) {
            return null;
        }
        Pen pen = new Pen();
        int maxOpacity = 255;
        if (penSettings.kind == PenSettings.PenKind.WATERCOLOR_PEN || penSettings.kind == PenSettings.PenKind.MARK_PEN) {
            maxOpacity = 100;
        }
        pen.setAlpha((int) ((penSettings.alpha * 100.0f) / ((float) maxOpacity)));
        pen.setMaxAlpha((int) ((penSettings.maxAlpha * 100.0f) / ((float) maxOpacity)));
        pen.setColor(penSettings.color);
        // Any width level other than LEVEL_0..LEVEL_3, including null, maps to LEVEL_4.
        pen.setSizeLevel(penSettings.widthLevel == PenSettings.PenWidthLevel.LEVEL_0 ? SizeLevel.LEVEL_0 : penSettings.widthLevel == PenSettings.PenWidthLevel.LEVEL_1 ? SizeLevel.LEVEL_1 : penSettings.widthLevel == PenSettings.PenWidthLevel.LEVEL_2 ? SizeLevel.LEVEL_2 : penSettings.widthLevel == PenSettings.PenWidthLevel.LEVEL_3 ? SizeLevel.LEVEL_3 : SizeLevel.LEVEL_4);
        // Any kind not matched earlier, including null, gets code 7.
        pen.setType(penSettings.kind == PenSettings.PenKind.FOUNTAIN_PEN ? 2 : penSettings.kind == PenSettings.PenKind.PENCIL ? 1 : penSettings.kind == PenSettings.PenKind.WATERCOLOR_PEN ? 4 : penSettings.kind == PenSettings.PenKind.MARK_PEN ? 3 : penSettings.kind == PenSettings.PenKind.LASSO ? 5 : penSettings.kind == PenSettings.PenKind.POINT_ERASE ? 6 : 7);
        return pen;
    }
}
