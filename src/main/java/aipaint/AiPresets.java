package aipaint;

/**
 * The AI painting's picture sizes, by their place in the size list: 1:1 (1024x1024), 4:3, 3:4,
 * 16:9 and 9:16.
 */
public final class AiPresets {
    public static final String[] SIZE_NAMES = {"1:1", "4:3", "3:4", "16:9", "9:16"};

    private AiPresets() {
    }
}
