package s7;

/**
 * Hears the notebook's paper change: its style (type), line distance and background colour, and
 * whether the paper is unbounded; or only its background.
 */
public interface PaperStyleListener {

    void onPaperStyleChange(int type, int distance, int color, boolean isUnbounded);

    void onPaperBgChange(int type, int distance, int color);
}
