package uiutils;

/**
 * Stand-in for the widget SDK's screen-corner level (the ROM's rounded-corner setting, 0 to 3):
 * picks the value given for the current level. An ordinary phone has no such setting, so its
 * level is 0.
 */
public final class ScreenLevelResolver {
    private static int level = 0;

    private ScreenLevelResolver() {
    }

    public static int pickByLevel(int level0, int level1, int level2, int level3) {
        switch (level) {
            case 1:
                return level1;
            case 2:
                return level2;
            case 3:
                return level3;
            default:
                return level0;
        }
    }
}
