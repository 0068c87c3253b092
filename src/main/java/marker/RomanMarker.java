/*
 * Builds lower-case roman numerals by greedy subtraction through the value table, largest value
 * first; drawing, margin and text form come from SequenceMarker.
 */
package marker;

/** Numbers the items in lower-case roman numerals: i, ii, iii, iv ... */
public class RomanMarker extends SequenceMarker {

    private static final int[] VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
    private static final String[] NUMERALS = {"m", "cm", "d", "cd", "c", "xc", "l", "xl", "x", "ix", "v", "iv", "i"};

    public RomanMarker() {
        super(10, '0', 1, 0);
    }

    @Override
    public String getLabel(int index) {
        // Negative indexes clamp to 0, and index 0 gives i. For example, index 13 gives value 14:
        // x leaves 4, then iv, so the label is xiv.
        int value = Math.max(index, 0) + 1;
        StringBuilder label = new StringBuilder();
        for (int i = 0; i < VALUES.length; i++) {
            while (value >= VALUES[i]) {
                label.append(NUMERALS[i]);
                value -= VALUES[i];
            }
        }
        return label.toString();
    }
}
