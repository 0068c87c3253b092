package contract;

/** Told when a finger goes down on an element of the page, moves it, and is lifted. */
public interface TouchMoveListener {
    void onDown();

    void onMove();

    void onUp();
}
