package util;

/**
 * The density conversions and toasts under this package's name; see
 * {@link com.android.notes.utils.DensityUtils}.
 */
public class DensityUtils extends com.android.notes.utils.DensityUtils {
}
