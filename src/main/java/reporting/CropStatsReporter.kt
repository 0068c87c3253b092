package reporting

import com.android.notes.utils.NoteLogger

/**
 * Counts how the user crops a picture: the first crop made, and each adjustment finished.
 */
object CropStatsReporter {
    private const val TAG = "CropStatsReporter"
    private var adjustments = 0

    @JvmStatic
    fun reportFirstCrop() {
        adjustments = 0
        NoteLogger.d(TAG, "first crop")
    }

    @JvmStatic
    fun finishAdjust() {
        adjustments++
        NoteLogger.d(TAG, "crop adjusted, $adjustments so far")
    }
}
