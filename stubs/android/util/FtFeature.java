package android.util;

import android.os.SystemProperties;

/**
 * Stand-in for the vendor's device-feature query. A feature counts as supported only when the
 * system property of its name is "true" or "1"; an ordinary phone sets none, so none is supported.
 */
public class FtFeature {

    public static final String FEATURE_EAR_PHONE_MASK = "vivo.hardware.earphone.mask";

    public static boolean isFeatureSupport(String feature) {
        if (feature == null || feature.isEmpty()) {
            return false;
        }
        String value = SystemProperties.get(feature, "");
        return "true".equals(value) || "1".equals(value);
    }
}
