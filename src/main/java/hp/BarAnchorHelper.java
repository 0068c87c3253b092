package hp;

import kp.DdsLogger;

/**
 * Builds log text in which sensitive values (device ids, open ids, addresses) appear masked: each
 * call appends the masked value and then the next label.
 */
public final class BarAnchorHelper {
    private BarAnchorHelper() {
    }

    public static StringBuilder append(String value, StringBuilder builder, String next) {
        return builder.append(DdsLogger.mask(value)).append(next);
    }

    public static StringBuilder appendWithSuffix(String value, StringBuilder builder, String next) {
        return append(value, builder, next);
    }

    public static String buildFlagMessage(String value, StringBuilder builder, String next) {
        return append(value, builder, next).toString();
    }
}
