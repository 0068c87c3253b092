package scroll;

/**
 * The panel's nested scroll area that a tap on the input box can fold or unfold.
 */
public interface NestedScrollViewToggleListener {
    boolean isToggling();

    boolean canToggle();

    void toggle();
}
