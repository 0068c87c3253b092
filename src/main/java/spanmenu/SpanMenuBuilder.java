package spanmenu;

import attachcore.AttachOption;

/** The span's long-press menu itself, attached before its operations: whether it is offered. */
public class SpanMenuBuilder implements AttachOption {

    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
