/*
 * Wraps a pen-engine tool picker view behind a public API that uses integer pen type codes and its
 * own PenType, SizeLevel, Pen and DynamicItemRes types. Each call translates these into the
 * engine's entity types before delegating. The constructor builds the underlying VivoToolPicker
 * only when the engine reports itself available. If that check fails or construction throws, the
 * picker stays null, and every public method then logs an error and returns without effect, or
 * returns null or false. Conversion helpers map in both directions: integer codes and enum values
 * go to the engine, and the engine's current pen comes back as a Pen carrying an integer type
 * code.
 */
package com.vivo.penengine.classic.impl;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.vivo.penengine.R;

import com.vivo.penengine.classic.view.VivoToolPicker;

import java.util.HashSet;
import java.util.Set;

public class VivoToolPickerImpl {

    private static final String TAG = "VivoToolPickerImpl";
    /**
     * Assigned only after the picker is built, so it is non-null exactly when construction
     * succeeded; the single-argument pen setters need it to resolve their default color resources.
     */
    private Context mContext;

    /**
     * When the engine check fails, the constructor returns before either field is assigned,
     * leaving both null. An exception from the VivoToolPicker constructor is logged and swallowed
     * with the same result, because mContext is assigned after the picker.
     */
    public VivoToolPickerImpl(Activity activity) {
        Log.d(TAG, "invoke construct");
        // check engine status first
        if (!PenEngineManager.isEngineAvailable(activity)) {
            Log.e(TAG, "init error: engine is not available");
            return;
        }
        try {
            mVivoToolPicker = new VivoToolPicker(activity);
            mContext = activity;
        } catch (Exception e) {
            Log.e(TAG, "init tool picker error", e);
        }
    }

    /**
     * Maps the seven listed public pen types one-to-one onto the engine's enum by identity
     * comparison; any other value, including null, yields null.
     */
    private com.vivo.penengine.classic.entity.Pen.PenType convertToPenType(PenType type) {
        if (type == PenType.FOUNTAIN_PEN) {
            return com.vivo.penengine.classic.entity.Pen.PenType.FOUNTAIN_PEN;
        } else if (type == PenType.PENCIL) {
            return com.vivo.penengine.classic.entity.Pen.PenType.PENCIL;
        } else if (type == PenType.MARK_PEN) {
            return com.vivo.penengine.classic.entity.Pen.PenType.MARK_PEN;
        } else if (type == PenType.WATERCOLOR_PEN) {
            return com.vivo.penengine.classic.entity.Pen.PenType.WATERCOLOR_PEN;
        } else if (type == PenType.LASSO) {
            return com.vivo.penengine.classic.entity.Pen.PenType.LASSO;
        } else if (type == PenType.POINT_ERASE) {
            return com.vivo.penengine.classic.entity.Pen.PenType.POINT_ERASE;
        } else if (type == PenType.STROKE_ERASE) {
            return com.vivo.penengine.classic.entity.Pen.PenType.STROKE_ERASE;
        }
        return null;
    }

    // Type codes: 1 pencil, 2 fountain pen, 3 mark pen, 4 watercolor pen,
    // 5 lasso, 6 point erase, 7 stroke erase, 8 easy pen
    public void setPen(int type) {
        // Both guards run before any default is chosen, because the colors below are resolved
        // through mContext.getColor and need a context.
        if (mVivoToolPicker == null) {
            Log.e(TAG, "failed to invoke setPen: picker is null");
            return;
        }
        if (mContext == null) {
            Log.e(TAG, "setPen context is null");
            return;
        }

        // Each recognized code gets alpha 100 and a default color and size: codes 3 and 4 use red
        // or blue at LEVEL_1, and the rest use black at LEVEL_0. A code outside 1 to 8 matches no
        // branch and the call does nothing. For example, setPen(4) becomes setPen(4, 100, blue,
        // LEVEL_1).
        if (type == 2) {
            setPen(type, 100, mContext.getColor(R.color.common_color_black), SizeLevel.LEVEL_0);
        } else if (type == 1) {
            setPen(type, 100, mContext.getColor(R.color.common_color_black), SizeLevel.LEVEL_0);
        } else if (type == 3) {
            setPen(type, 100, mContext.getColor(R.color.common_color_red), SizeLevel.LEVEL_1);
        } else if (type == 4) {
            setPen(type, 100, mContext.getColor(R.color.common_color_blue), SizeLevel.LEVEL_1);
        } else if (type == 5) {
            setPen(type, 100, mContext.getColor(R.color.common_color_black), SizeLevel.LEVEL_0);
        } else if (type == 6) {
            setPen(type, 100, mContext.getColor(R.color.common_color_black), SizeLevel.LEVEL_0);
        } else if (type == 7) {
            setPen(type, 100, mContext.getColor(R.color.common_color_black), SizeLevel.LEVEL_0);
        } else if (type == 8) {
            setPen(type, 100, mContext.getColor(R.color.common_color_black), SizeLevel.LEVEL_0);
        }
    }

    /**
     * Same guards and per-code defaults as setPen(int), but each branch delegates to the
     * four-argument setPenWithAnimator instead of setPen.
     */
    public void setPenWithAnimator(int type) {
        if (mVivoToolPicker == null) {
            Log.e(TAG, "failed to invoke setPenWithAnimator: picker is null");
            return;
        }
        if (mContext == null) {
            Log.e(TAG, "setPenWithAnimator context is null");
            return;
        }

        if (type == 2) {
            setPenWithAnimator(type, 100, mContext.getColor(R.color.common_color_black), SizeLevel.LEVEL_0);
        } else if (type == 1) {
            setPenWithAnimator(type, 100, mContext.getColor(R.color.common_color_black), SizeLevel.LEVEL_0);
        } else if (type == 3) {
            setPenWithAnimator(type, 100, mContext.getColor(R.color.common_color_red), SizeLevel.LEVEL_1);
        } else if (type == 4) {
            setPenWithAnimator(type, 100, mContext.getColor(R.color.common_color_blue), SizeLevel.LEVEL_1);
        } else if (type == 5) {
            setPenWithAnimator(type, 100, mContext.getColor(R.color.common_color_black), SizeLevel.LEVEL_0);
        } else if (type == 6) {
            setPenWithAnimator(type, 100, mContext.getColor(R.color.common_color_black), SizeLevel.LEVEL_0);
        } else if (type == 7) {
            setPenWithAnimator(type, 100, mContext.getColor(R.color.common_color_black), SizeLevel.LEVEL_0);
        } else if (type == 8) {
            setPenWithAnimator(type, 100, mContext.getColor(R.color.common_color_black), SizeLevel.LEVEL_0);
        }
    }

    /**
     * Converts the integer code and the size level to engine types and forwards alpha and color
     * unchanged. level must be non-null because its ordinal is read for the log line before
     * conversion. A type code outside 1 to 8 is forwarded as a null pen type.
     */
    public void setPen(int type, int alpha, int color, SizeLevel level) {
        if (mVivoToolPicker == null) {
            Log.e(TAG, "failed to invoke setPen: picker is null");
            return;
        }

        Log.d(TAG, "invoke setPen: type=" +type + ", alpha=" + alpha + ", color=" + color + ", size level=" + level.ordinal());
        mVivoToolPicker.setPen(convertToPenType(type), alpha, color, convertToSizeLevel(level));
    }

    /**
     * Mirrors the four-argument setPen but calls the picker's setPenWithAnimator; the same
     * non-null level requirement applies.
     */
    public void setPenWithAnimator(int type, int alpha, int color, SizeLevel level) {
        if (mVivoToolPicker == null) {
            Log.e(TAG, "failed to invoke setPenWithAnimator: picker is null");
            return;
        }

        Log.d(TAG, "invoke setPenWithAnimator: type=" + type + ", alpha=" + alpha + ", color=" + color + ", size level=" + level.ordinal());
        mVivoToolPicker.setPenWithAnimator(convertToPenType(type), alpha, color, convertToSizeLevel(level));
    }

    /**
     * Builds a public Pen from the engine's pen, copying alpha into both alpha and maxAlpha and
     * copying color as is; a null engine pen gives null.
     */
    private Pen convertToPen(com.vivo.penengine.classic.entity.Pen pen) {
        if (pen == null) {
            return null;
        }

        Pen convertedPen = new Pen();
        convertedPen.setAlpha(pen.getAlpha());
        convertedPen.setMaxAlpha(pen.getAlpha());
        convertedPen.setColor(pen.getColor());
        SizeLevel level;
        // Any size level other than LEVEL_0 to LEVEL_3 falls through to LEVEL_4.
        if (pen.getSizeLevel() == com.vivo.penengine.classic.entity.Pen.SizeLevel.LEVEL_0) {
            level = SizeLevel.LEVEL_0;
        } else if (pen.getSizeLevel() == com.vivo.penengine.classic.entity.Pen.SizeLevel.LEVEL_1) {
            level = SizeLevel.LEVEL_1;
        } else if (pen.getSizeLevel() == com.vivo.penengine.classic.entity.Pen.SizeLevel.LEVEL_2) {
            level = SizeLevel.LEVEL_2;
        } else if (pen.getSizeLevel() == com.vivo.penengine.classic.entity.Pen.SizeLevel.LEVEL_3) {
            level = SizeLevel.LEVEL_3;
        } else {
            level = SizeLevel.LEVEL_4;
        }
        convertedPen.setSizeLevel(level);
        int type;
        // Turns the engine type back into the integer codes that setPen accepts. STROKE_ERASE and
        // any unlisted type land on 7 through the final else. For example, WATERCOLOR_PEN gives 4,
        // and setPen(4) converts 4 back to WATERCOLOR_PEN.
        if (pen.getType() == com.vivo.penengine.classic.entity.Pen.PenType.FOUNTAIN_PEN) {
            type = 2;
        } else if (pen.getType() == com.vivo.penengine.classic.entity.Pen.PenType.PENCIL) {
            type = 1;
        } else if (pen.getType() == com.vivo.penengine.classic.entity.Pen.PenType.WATERCOLOR_PEN) {
            type = 4;
        } else if (pen.getType() == com.vivo.penengine.classic.entity.Pen.PenType.MARK_PEN) {
            type = 3;
        } else if (pen.getType() == com.vivo.penengine.classic.entity.Pen.PenType.LASSO) {
            type = 5;
        } else if (pen.getType() == com.vivo.penengine.classic.entity.Pen.PenType.POINT_ERASE) {
            type = 6;
        } else if (pen.getType() == com.vivo.penengine.classic.entity.Pen.PenType.EASY_PEN) {
            type = 8;
        } else {
            type = 7;
        }
        convertedPen.setType(type);

        return convertedPen;
    }

    /**
     * Inverse of the code mapping in convertToPen for codes 1 to 8; any other integer returns
     * null, which the callers pass on to the picker.
     */
    private com.vivo.penengine.classic.entity.Pen.PenType convertToPenType(int type) {
        if (type == 2) {
            return com.vivo.penengine.classic.entity.Pen.PenType.FOUNTAIN_PEN;
        } else if (type == 1) {
            return com.vivo.penengine.classic.entity.Pen.PenType.PENCIL;
        } else if (type == 3) {
            return com.vivo.penengine.classic.entity.Pen.PenType.MARK_PEN;
        } else if (type == 4) {
            return com.vivo.penengine.classic.entity.Pen.PenType.WATERCOLOR_PEN;
        } else if (type == 5) {
            return com.vivo.penengine.classic.entity.Pen.PenType.LASSO;
        } else if (type == 6) {
            return com.vivo.penengine.classic.entity.Pen.PenType.POINT_ERASE;
        } else if (type == 7) {
            return com.vivo.penengine.classic.entity.Pen.PenType.STROKE_ERASE;
        } else if (type == 8) {
            return com.vivo.penengine.classic.entity.Pen.PenType.EASY_PEN;
        }
        return null;
    }

    /**
     * Identity mapping of the five public size levels onto the engine's; null or any unlisted
     * value returns null.
     */
    private com.vivo.penengine.classic.entity.Pen.SizeLevel convertToSizeLevel(
            SizeLevel level) {
        if (level == SizeLevel.LEVEL_0) {
            return com.vivo.penengine.classic.entity.Pen.SizeLevel.LEVEL_0;
        } else if (level == SizeLevel.LEVEL_1) {
            return com.vivo.penengine.classic.entity.Pen.SizeLevel.LEVEL_1;
        } else if (level == SizeLevel.LEVEL_2) {
            return com.vivo.penengine.classic.entity.Pen.SizeLevel.LEVEL_2;
        } else if (level == SizeLevel.LEVEL_3) {
            return com.vivo.penengine.classic.entity.Pen.SizeLevel.LEVEL_3;
        } else if (level == SizeLevel.LEVEL_4) {
            return com.vivo.penengine.classic.entity.Pen.SizeLevel.LEVEL_4;
        }

        return null;
    }

    /**
     * Null when the engine was unavailable or construction failed; every public method checks it
     * first and turns into a logged no-op in that case.
     */
    private VivoToolPicker mVivoToolPicker;

    /**
     * viewImpl must be non-null, since its underlying canvas view is fetched directly and handed
     * to the picker.
     */
    public void bindCanvasView(VivoCanvasViewImpl viewImpl) {
        if (mVivoToolPicker == null) {
            Log.e(TAG, "failed to invoke bindCanvasView: picker is null");
            return;
        }

        Log.d(TAG, "invoke bindCanvasView");
        mVivoToolPicker.bindCanvasView(viewImpl.getVivoCanvasView());
    }

    /**
     * Null or empty input returns before the picker check, so nothing is logged in that case.
     */
    public void disablePens(Set<PenType> types) {
        if (types == null || types.size() == 0) {
            return;
        }

        if (mVivoToolPicker == null) {
            Log.e(TAG, "failed to invoke disablePens: picker is null");
            return;
        }

        Log.d(TAG, "invoke disablePens");
        // Each public type is converted into a new set of engine types. Duplicates collapse in the
        // HashSet, and a type without a mapping is added as null.
        Set<com.vivo.penengine.classic.entity.Pen.PenType> tempSet = new HashSet<>();
        for (PenType type : types) {
            tempSet.add(convertToPenType(type));
        }
        mVivoToolPicker.disablePens(tempSet);
    }

    /**
     * Returns the picker's current pen translated by convertToPen, or null when the picker is
     * missing or the engine reports no pen.
     */
    public Pen getCurrentPen() {
        if (mVivoToolPicker == null) {
            Log.e(TAG, "failed to invoke getCurrentPen: picker is null");
            return null;
        }

        Log.d(TAG, "invoke getCurrentPen");
        return convertToPen(mVivoToolPicker.getCurrentPen());
    }

    /**
     * Converts the integer pen code to the engine type and returns the picker's int array
     * unchanged; returns null when the picker is missing.
     */
    public int[] getPenLocationOnScreen(int type) {
        if (mVivoToolPicker == null) {
            Log.e(TAG, "failed to invoke getPenLocationOnScreen: picker is null");
            return null;
        }

        Log.d(TAG, "invoke getPenLocationOnScreen: type=" + type);
        return mVivoToolPicker.getPenLocationOnScreen(convertToPenType(type));
    }

    /**
     * Hides the picker view; like show, this is a no-op with an error log when the picker was
     * never built.
     */
    public void hide() {
        if (mVivoToolPicker == null) {
            Log.e(TAG, "failed to invoke hide: picker is null");
            return;
        }

        Log.d(TAG, "invoke hide");
        mVivoToolPicker.hide();
    }

    /**
     * Reports false rather than throwing when the picker was never built, so callers cannot tell
     * "hidden" from "unavailable" through this method alone.
     */
    public boolean isShowing() {
        if (mVivoToolPicker == null) {
            Log.e(TAG, "failed to invoke isShowing: picker is null");
            return false;
        }

        Log.d(TAG, "invoke isShowing");
        return mVivoToolPicker.isShowing();
    }

    /**
     * Forwards the host's destroy callback to the picker.
     */
    public void onDestroy() {
        if (mVivoToolPicker == null) {
            Log.e(TAG, "failed to invoke onDestroy: picker is null");
            return;
        }

        Log.d(TAG, "invoke onDestroy");
        mVivoToolPicker.onDestroy();
    }

    /**
     * Forwards the host's resume callback to the picker.
     */
    public void onResume() {
        if (mVivoToolPicker == null) {
            Log.e(TAG, "failed to invoke onResume: picker is null");
            return;
        }

        Log.d(TAG, "invoke onResume");
        mVivoToolPicker.onResume();
    }

    public void setDynamicItem(int index, DynamicItemRes dynamicItemRes, OnDynamicItemClickListener listener) {
        if (mVivoToolPicker == null) {
            Log.e(TAG, "failed to invoke setDynamicItem: picker is null");
            return;
        }

        Log.d(TAG, "invoke setDynamicItem: index=" + index + ", dynamicItemRes=" + dynamicItemRes + ", listener=" + listener);

        // The public resource holder is copied field by field into a new engine DynamicItemRes
        // holding the normal, normal-pressed, night and night-pressed ids; a null holder is
        // forwarded as null.
        com.vivo.penengine.classic.entity.DynamicItemRes convertedDynamicItemRes = null;
        if (dynamicItemRes != null) {
            convertedDynamicItemRes = new com.vivo.penengine.classic.entity.DynamicItemRes();
            convertedDynamicItemRes.setNormalResId(dynamicItemRes.getNormalResId());
            convertedDynamicItemRes.setNormalPressResId(dynamicItemRes.getNormalPressResId());
            convertedDynamicItemRes.setNightResId(dynamicItemRes.getNightResId());
            convertedDynamicItemRes.setNightPressResId(dynamicItemRes.getNightPressResId());
        }
        // A non-null listener is wrapped in an engine listener that forwards each click to it; a
        // null listener is passed through, so the picker receives no callback object.
        if (listener == null) {
            mVivoToolPicker.setDynamicItem(index, convertedDynamicItemRes, null);
        } else {
            mVivoToolPicker.setDynamicItem(index, convertedDynamicItemRes, new VivoToolPicker.OnDynamicItemClickListener() {
                @Override
                public void onDynamicItemClick() {
                    listener.onDynamicItemClick();
                }
            });
        }
    }

    /**
     * Shows the picker view; like hide, this is a no-op with an error log when the picker was
     * never built.
     */
    public void show() {
        if (mVivoToolPicker == null) {
            Log.e(TAG, "failed to invoke show: picker is null");
            return;
        }

        Log.d(TAG, "invoke show");
        mVivoToolPicker.show();
    }

    /**
     * Callback for a dynamic item click, adapted onto the picker's own listener interface in
     * setDynamicItem.
     */
    public interface OnDynamicItemClickListener {
        void onDynamicItemClick();
    }
}
