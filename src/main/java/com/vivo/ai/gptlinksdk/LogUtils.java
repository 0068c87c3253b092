/*
 * Forwards log calls to VLog under tags prefixed with "VivoGPTLink-". The debug and verbose
 * methods and printStackTrace(Throwable) log only when enableDebug returns true. It returns false,
 * so they do nothing, while the info, warn and error methods always log.
 */
package com.vivo.ai.gptlinksdk;

import vivo.util.VLog;

public class LogUtils {

  private static final String TAG_PREFIX = "VivoGPTLink-";

  public static boolean enableDebug() {
    return false;
  }

  public static String buildTag(String prefix, String tag) {
    return prefix + tag;
  }

  public static void d(String tag, String msg) {
    if (enableDebug()) {
      VLog.d(buildTag(TAG_PREFIX, tag), msg);
    }
  }

  public static void v(String tag, String msg) {
    if (enableDebug()) {
      VLog.v(buildTag(TAG_PREFIX, tag), msg);
    }
  }

  public static void i(String tag, String msg) {
    VLog.i(buildTag(TAG_PREFIX, tag), msg);
  }

  public static void e(String tag, String msg) {
    VLog.e(buildTag(TAG_PREFIX, tag), msg);
  }

  public static void w(String tag, String msg) {
    VLog.w(buildTag(TAG_PREFIX, tag), msg);
  }

  public static void e(String tag, String msg, Throwable tr) {
    VLog.e(buildTag(TAG_PREFIX, tag), msg, tr);
  }

  public static void w(String tag, String msg, Throwable tr) {
    VLog.w(buildTag(TAG_PREFIX, tag), msg, tr);
  }

  public static void d(String tag, String msg, Object... args) {
    if (enableDebug()) {
      // The message is formatted only when debug is enabled, so disabled calls skip the
      // String.format cost.
      VLog.d(buildTag(TAG_PREFIX, tag), String.format(msg, args));
    }
  }

  public static String getStackTraceString(Throwable t) {
    return VLog.getStackTraceString(t);
  }

  public static void printStackTrace(Throwable t) {
    if (enableDebug()) {
      if (t != null) {
        t.printStackTrace();
      }
    }
  }

  public static void d(String tag, String msg, Throwable tr) {
    if (enableDebug()) {
      VLog.d(buildTag(TAG_PREFIX, tag), msg, tr);
    }
  }

  public static void printStackTrace(String tag, int depth) {
    StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
    // Skips the first three array entries and numbers output from 1. With depth 2, entries 3 and 4
    // are logged as "1:" and "2:", and the loop stops early on a shorter stack. Each frame is
    // logged at error level, whatever the debug setting.
    for (int i = 3; i < stacks.length && i < 3 + depth; i++) {
      VLog.e(buildTag(TAG_PREFIX, tag), (i - 2) + ": " + stacks[i]);
    }
  }
}
