package utils;

/** The panel's command-frame animation helper (BasePanel.getAnimationHelper); a panel has none. */
public class AnimationHelper {
}
