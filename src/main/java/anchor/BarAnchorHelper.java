package anchor;

/**
 * Asked by a transfer span after its summary changed: onRefresh with the span, then refresh, so
 * the note showing it redraws.
 */
public interface BarAnchorHelper {

    void onRefresh(Object span);

    void refresh();
}
