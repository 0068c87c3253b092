/*
 * Chooses and applies legacy Camera.Parameters settings: preview frame rate, preview and picture
 * sizes, torch and focus mode. Each setter matches what the camera lists as supported against an
 * ordered preference. The parameters object is changed only when the pick differs from the current
 * value, and the change takes effect only once the caller hands the parameters back to the camera.
 * Size selection goes through findClosestSize, falling back to the camera's default size when
 * nothing is chosen.
 */
package com.vivo.camerascan.utils;

import android.graphics.Point;
import android.hardware.Camera;

import com.android.notes.utils.NoteLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraConfigUtils {

  /**
   * desiredValues is in order of preference, and the first one that is supported wins. A null
   * supported list, or no match, returns null, which callers treat as leave unchanged.
   */
  private static String findSettableValue(String name, Collection<String> supportedValues, String... desiredValues) {
    if (supportedValues != null) {
      for (String desiredValue : desiredValues) {
        if (supportedValues.contains(desiredValue)) {
            NoteLog.info("CameraConfigurationUtils","[findSettableValue] Can set " + name + " to: " + desiredValue);
          return desiredValue;
        }
      }
    }
      NoteLog.info("CameraConfigurationUtils","[findSettableValue] No supported values match");
    return null;
  }

  /**
   * minFPS and maxFPS are in frames per second, while ranges are in thousandths, hence the
   * multiply by 1000.
   */
  public static void setBestPreviewFps(Camera.Parameters parameters, int minFPS, int maxFPS) {
    List<int[]> suppprtedPreviewFpsRanges = parameters.getSupportedPreviewFpsRange();
    if (suppprtedPreviewFpsRanges != null && !suppprtedPreviewFpsRanges.isEmpty()) {
      int[] suitableFPSRange = null;
      for (int[] fpsRange : suppprtedPreviewFpsRanges) {
        int thisMin = fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
        int thisMax = fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
          NoteLog.info("CameraConfigurationUtils", "setBestPreviewFPS.thisMin = " + thisMin + ", thisMax = "
          + thisMax + ", minFPS = " + minFPS + ", maxFPS = " + maxFPS);
        // Only ranges fully inside the bounds qualify, and among those the highest maximum wins,
        // the first on ties. With 10..30, [7000,30000] is excluded and [15000,30000] beats a later
        // [30000,30000].
        if (thisMin >= minFPS * 1000 && thisMax <= maxFPS * 1000) {
          if (suitableFPSRange == null || suitableFPSRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] < thisMax) {
            suitableFPSRange = fpsRange;
          }
        }
      }
      if (suitableFPSRange != null) {
        int[] currentFpsRange = new int[2];
        parameters.getPreviewFpsRange(currentFpsRange);
          NoteLog.info("CameraConfigurationUtils", "setBestPreviewFPS.currentFpsRange[0] = " + currentFpsRange[0]
          + ", currentFpsRange[1] = " + currentFpsRange[1] + ", suitableFPSRange[0] = " + suitableFPSRange[0]
          + ", suitableFPSRange[1] = " + suitableFPSRange[1]);
        // Setting is skipped when the chosen range is already current, and nothing changes when no
        // range fits.
        if (!Arrays.equals(currentFpsRange, suitableFPSRange)) {
          parameters.setPreviewFpsRange(suitableFPSRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX], suitableFPSRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }
      }
    }
  }
  public static Point findBestPreviewSize(Camera.Parameters parameters, Point screenResolution) {
    List<Camera.Size> rawSupportedSizes = parameters.getSupportedPreviewSizes();
    // With no supported list, the camera's current preview size is used; having neither is an
    // error.
    if (rawSupportedSizes == null) {
      Camera.Size defaultSize = parameters.getPreviewSize();
      if (defaultSize == null) {
        throw new IllegalStateException("[findBestPreviewSizeValue] Parameters contained no preview size!");
      }
        NoteLog.warn("CameraConfigurationUtils", "[findBestPreviewSizeValue] No supported preview sizes; using default;");
      return new Point(defaultSize.width, defaultSize.height);
    }
    // Passing the screen enables the exact-match shortcut, and the 0 target ratio is replaced by
    // the screen's ratio.
    Point bestSize = findClosestSize(rawSupportedSizes, screenResolution, 0);

    // A null result happens, for example, when the supported list is empty.
    if (bestSize == null) {
        NoteLog.info("CameraConfigurationUtils", "[findBestPreviewSizeValue] can not find best size,use default!");
      Camera.Size defaultSize = parameters.getPreviewSize();
      if (defaultSize == null) {
        throw new IllegalStateException("[findBestPreviewSizeValue]  Parameters contained no preview size!");
      }
      return new Point(defaultSize.width, defaultSize.height);
    }

    return bestSize;
  }
    private static Point findClosestSize(List<Camera.Size> rawSupportedSizes, Point screenResolution, double targetRatio) {
       // The list is copied so sorting never reorders the camera's own list.
       List<Camera.Size> sizes = new ArrayList<Camera.Size>(rawSupportedSizes);
        // largest sizes first
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size a, Camera.Size b) {
                int aPixels = a.height * a.width;
                int bPixels = b.height * b.width;
                return Integer.compare(bPixels, aPixels);
            }

        });
      if (screenResolution != null) {
        targetRatio = (double) screenResolution.x / (double) screenResolution.y;
      }
      // ratios are compared as short side over long side
      if (targetRatio >= 1) targetRatio = 1 / targetRatio;
      Point bestSize = null;
      double diff = Double.POSITIVE_INFINITY;
      for (Camera.Size supportedPreviewSize : sizes) {
        int realWidth = supportedPreviewSize.width;
        int realHeight = supportedPreviewSize.height;
        boolean bigEnough = realWidth > realHeight ? true : false;
        int maybeFlippedWidth = bigEnough ? realHeight : realWidth;
        int maybeFlippedHeight = bigEnough ? realWidth : realHeight;
         // With a 1080x1920 screen, a 1920x1080 size flips to match and returns Point(1920,1080).
         // The Point keeps the camera's own orientation.
         if (screenResolution != null && maybeFlippedWidth == screenResolution.x && maybeFlippedHeight == screenResolution.y) {
           return new Point(realWidth, realHeight);
         }

        double screenRatio = (double) maybeFlippedWidth / (double) maybeFlippedHeight;
        double newDiff = Math.abs(screenRatio - targetRatio);
        if (newDiff < diff) {
          bestSize = new Point(realWidth, realHeight);
          diff = newDiff;
        }
      }
      return bestSize;
    }
  public static Point findBestPictureSize(Camera.Parameters parameters, Point screenResolution) {
    List<Camera.Size> rawSupportedSizes = parameters.getSupportedPictureSizes();
    if (rawSupportedSizes == null) {
      Camera.Size defaultSize = parameters.getPictureSize();
      if (defaultSize == null) {
        throw new IllegalStateException("[findBestPictureSizeValue] Parameters contained no picture size!");
      }
      NoteLog.warn("CameraConfigurationUtils", "[findBestPictureSizeValue] No supported picture sizes; using default;");
      return new Point(defaultSize.width, defaultSize.height);
    }
    // screenResolution must not be null here; a 1080x1920 screen gives 0.5625.
    double screenAspectRatio = (double) screenResolution.x / (double) screenResolution.y;
    // A null screen disables the exact-match shortcut, so the largest picture with the closest
    // ratio is returned.
    Point bestSize = findClosestSize(rawSupportedSizes, null, screenAspectRatio);
    if (bestSize == null) {
        NoteLog.info("CameraConfigurationUtils", "[findBestPictureSizeValue] can not find best size,use default!");
      Camera.Size defaultSize = parameters.getPictureSize();
      if (defaultSize == null) {
        throw new IllegalStateException("[findBestPictureSizeValue]  Parameters contained no picture size!");
      }
      return new Point(defaultSize.width, defaultSize.height);
    }
    return bestSize;
  }
  public static void setTorch(Camera.Parameters parameters, boolean on) {
    List<String> supportedFlashModes = parameters.getSupportedFlashModes();
    String flashMode;
    if (on) {
      // Torch is preferred over plain flash-on when lighting is requested.
      flashMode = findSettableValue("flash mode", supportedFlashModes,Camera.Parameters.FLASH_MODE_TORCH,Camera.Parameters.FLASH_MODE_ON);
    } else {
      flashMode = findSettableValue("flash mode", supportedFlashModes,Camera.Parameters.FLASH_MODE_OFF);
    }
    if (flashMode != null) {
      if (flashMode.equals(parameters.getFlashMode())) {
          NoteLog.debug("CameraConfigurationUtils", "[setTorch]  Flash mode already set to " + flashMode);
      } else {
          NoteLog.debug("CameraConfigurationUtils", "[setTorch]  Setting flash mode to " + flashMode);
        parameters.setFlashMode(flashMode);
      }
    }
  }


    public static void setFocusMode(Camera.Parameters parameters, boolean useAutoFocus) {
      List<String> supportedFocusModes = parameters.getSupportedFocusModes();
      String focusMode;

        if (useAutoFocus) {
          focusMode = findSettableValue("focus mode", supportedFocusModes, Camera.Parameters.FOCUS_MODE_AUTO);
        } else {
          // Without forced auto focus, continuous picture is tried first, then continuous video,
          // then auto.
          focusMode = findSettableValue("focus mode", supportedFocusModes,
                  Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
                  Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
                  Camera.Parameters.FOCUS_MODE_AUTO);
        }
        // Macro, then EDOF, is the fallback when none of the first choices is supported.
        if (focusMode == null) {
            focusMode = findSettableValue("focus mode", supportedFocusModes,Camera.Parameters.FOCUS_MODE_MACRO,
                    Camera.Parameters.FOCUS_MODE_EDOF);

        }

      if (focusMode != null) {
        if (focusMode.equals(parameters.getFocusMode())) {
        } else {
          parameters.setFocusMode(focusMode);
        }
      } else {
          NoteLog.info("CameraConfiguration", "Cannot set Focus mode: autoFocus is " +
                          useAutoFocus);
      }
    }
}
