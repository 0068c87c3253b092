package anim;

/**
 * Told when the to-do list's item animations start and when they have all finished.
 */
public interface AnimListener {
    void onAnimationStarted();

    void onAnimationFinished();
}
