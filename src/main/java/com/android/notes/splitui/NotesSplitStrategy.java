/*
 * Decides whether notes respond with a split layout and at what proportion. Pads take the
 * superclass response check and per-model proportions for tablet device info. Other devices depend
 * on the regulate flag, which gives 1.5 for a fixed set of type values. Every other case returns
 * the superclass proportion.
 */
package com.android.notes.splitui;

import android.text.TextUtils;

import com.android.notes.utils.DeviceUtils3;
import com.vivo.responsivecore.a_2;
import com.vivo.rxui.view.splitview.impl.c_2;

public class NotesSplitStrategy extends c_2 {

  private static final float PORTRAIT_SPLIT_PROPORTION_PAD_1 = 1.5f;
  private static final float PORTRAIT_SPLIT_PROPORTION_PAD_2 = 1.811f;
  private static final float PORTRAIT_SPLIT_PROPORTION_PAD_3 = 1.811f;
  private static final float LANDSCAPE_SPLIT_PROPORTION_PAD_1 = 1.959f;
  private static final float LANDSCAPE_SPLIT_PROPORTION_PAD_2 = 1.963f;
  private static final float LANDSCAPE_SPLIT_PROPORTION_PAD_3 = 1.963f;

  public static boolean isSupportRegulate() {
    return DeviceUtils3.isRegulateSupported();
  }

  @Override
  public boolean checkResponse(a_2 deviceInfo2) {
    // Pads use the superclass check; other devices respond only when regulate support is reported.
    boolean isSupportRegulate;
    if (DeviceUtils3.isPad()) {
      isSupportRegulate = super.checkResponse(deviceInfo2);
    } else {
      isSupportRegulate = isSupportRegulate();
    }
    return isSupportRegulate;
  }

  @Override
  public float getSplitProportion(a_2 deviceInfo2) {
    // A pad whose device info type is not "tablet" skips this block and returns the superclass
    // proportion.
    if (DeviceUtils3.isPad()) {
      if (TextUtils.equals(deviceInfo2.b(), "tablet")) {
        int type = deviceInfo2.a();
        // Types 1, 2, 4, 8, 15 and 32 skip the switch and use the portrait values below; 16 and
        // 240 get landscape values; any other type goes to the superclass.
        if (type != 1 && type != 2 && type != 4 && type != 8 && type != 15 && type != 32) {
          switch (type) {
            default:
              return super.getSplitProportion(deviceInfo2);
            case 16:
            case 240:
              if (DeviceUtils3.isFirstPadModel()) {
                return LANDSCAPE_SPLIT_PROPORTION_PAD_1;
              }
              if (DeviceUtils3.isSecondPadModel() || DeviceUtils3.isThirdPadModel()) {
                return LANDSCAPE_SPLIT_PROPORTION_PAD_3;
              }
              // The result of the fourth-model check is discarded, so that model and any other
              // model get the same value as the second and third.
              DeviceUtils3.isFourthPadModel();
              return LANDSCAPE_SPLIT_PROPORTION_PAD_3;
          }
        }
        if (DeviceUtils3.isFirstPadModel()) {
          return 1.5f;
        }
        if (DeviceUtils3.isSecondPadModel() || DeviceUtils3.isThirdPadModel()) {
          return PORTRAIT_SPLIT_PROPORTION_PAD_3;
        }
        DeviceUtils3.isFourthPadModel();
        return PORTRAIT_SPLIT_PROPORTION_PAD_3;
      }
    } else if (DeviceUtils3.isRegulateSupported()) {
      // On non-pads with regulate support, these types get 1.5; any other type falls through to
      // the superclass.
      int type = deviceInfo2.a();
      if (type == 1 || type == 2 || type == 3 || type == 4 || type == 8 || type == 16 || type == 32 ||
              type == 64 || type == 128 || type == 240 || type == 15) {
        return 1.5f;
      }
    }
    return super.getSplitProportion(deviceInfo2);
  }
}
