package mc;

import wc.ItemActionListener;

/**
 * Types shared by the recycle-bin pages.
 */
public class SpeedDefaults {

    /**
     * The two buttons of a recycle-bin row: the first restores the row, the second deletes it
     * for good. The calls carry no row; the page knows which row was touched.
     */
    public interface RecycleActionHandler extends ItemActionListener {
        void onFirstButtonClick();

        void onSecondButtonClick();
    }
}
