package nc;

import model.SelectableItem;

/**
 * A selectable row of the cloud notes and recycle bin lists; its data is the note card.
 */
public class AnimViewBean extends SelectableItem {

    public AnimViewBean(Object data) {
        super(data);
    }
}
