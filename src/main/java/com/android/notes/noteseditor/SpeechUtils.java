/*
 * Collects the device and app identifiers that SpeechHelper passes to the speech SDK at start-up.
 * Each property getter reads a fixed list of system properties in order and returns the first
 * non-empty value, or "" if all are empty. The app version uses a fixed string when package info
 * cannot be read.
 */
package com.android.notes.noteseditor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.Logger;

public class SpeechUtils {

	public static String getAppVersion(Context context) {
		PackageInfo packageInfo = getPackageInfo2(context);
		// Both a failed lookup (null PackageInfo) and a null versionName lead to the fixed value
		// below.
		String appVersion = packageInfo != null ? packageInfo.versionName : null;

		if (appVersion == null) {
			appVersion = "6.3.0.0"; // 兜底值
		}
		return appVersion;
	}

	/**
	 * Any exception from the package lookup is logged with its trace and turned into null.
	 */
	private static PackageInfo getPackageInfo2(Context context) {
		PackageInfo packageInfo = null;
		try {
			PackageManager pm = context.getPackageManager();
			packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			Logger.errorWithTrace("SpeechUtils", "getPackageInfo", e);
		}
		return packageInfo;
	}

	public static String getDeviceModel() {
		String deviceModel = NotesUtils.getSystemProperty("ro.vivo.market.name", "");
		// The first non-empty property wins. Example: if the first two are empty and the third is
		// set, that value is returned and the rest are never read.
		if (deviceModel == null || deviceModel.equals("")) {
			deviceModel = NotesUtils.getSystemProperty("ro.vivo.coop.model", "");
			if (deviceModel == null || deviceModel.equals("")) {
				deviceModel = NotesUtils.getSystemProperty("ro.vivo.product.release.name", "");
				if (deviceModel == null || deviceModel.equals("")) {
					deviceModel = NotesUtils.getSystemProperty("ro.vivo.product.release.model",
							"");
					if (deviceModel == null || deviceModel.equals("")) {
						deviceModel = NotesUtils.getSystemProperty("ro.product.model",
								"");
						if (deviceModel == null || deviceModel.equals("")) {
							deviceModel = "";
						}
					}
				}
			}
		}
		return deviceModel;
	}

	public static String getOsVersion() {
		// Same fallback chain as getDeviceModel, over version properties.
		String osVersion = NotesUtils.getSystemProperty("ro.build.version.bbk", "");
		if (osVersion == null || osVersion.equals("")) {
			osVersion = NotesUtils.getSystemProperty("ro.vivo.product.version", "");
			if (osVersion == null || osVersion.equals("")) {
				osVersion = NotesUtils.getSystemProperty("ro.build.netaccess.version", "");
				if (osVersion == null || osVersion.equals("")) {
					osVersion = NotesUtils.getSystemProperty("ro.build.software.version", "");
					if (osVersion == null || osVersion.equals("")) {
						osVersion = "";
					}
				}
			}
		}
		return osVersion;
	}

	public static String getProductName() {
		// Same fallback chain, over product-name properties.
		String productName = NotesUtils.getSystemProperty("ro.product.model.bbk", "");
		if (productName == null || productName.equals("")) {
			productName = NotesUtils.getSystemProperty("ro.product.device", "");
			if (productName == null || productName.equals("")) {
				productName = NotesUtils.getSystemProperty("ro.product.name", "");
				if (productName == null || productName.equals("")) {
					productName = NotesUtils.getSystemProperty("ro.vivo.product.model", "");
					if (productName == null || productName.equals("")) {
						productName = "";
					}
				}
			}
		}
		return productName;
	}

	public static int getPreviewSdkInt() {
		// The platform's preview SDK number, not SDK_INT. initSdk passes it as a string to
		// withAnVer.
		return Build.VERSION.PREVIEW_SDK_INT;
	}

}
