package search;

/**
 * The to-do type (0 open, 1 finished) that the search last showed, for the to-do tab to take on
 * when it shows again; -1 while the search has shown none.
 */
public class SearchSwitch {
    private int lastType = -1;

    public int getLastType() {
        return lastType;
    }

    public static class Holder {
        private static final SearchSwitch INSTANCE = new SearchSwitch();

        public static SearchSwitch getInstance() {
            return INSTANCE;
        }
    }
}
