package scene;

/**
 * What a shorthand widget view is told when its scene (shorthand or voice input) changes. The views
 * take one through setCallback/setChangedSceneCallback; they flip their scenes through their parent
 * ViewFlipper and call it with nothing.
 */
public interface ChangedSceneCallback {
}
