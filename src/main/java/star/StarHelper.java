/*
 * Writes the star state of each given document to the shared document repository by its path,
 * mirrors it in the item's flag (1 starred, 0 not), then tells the listener once for the whole
 * batch.
 */
package star;

import docstore.DocumentRepository;
import model.DocumentItem;

/**
 * Stars or unstars documents in the app's record of them.
 */
public class StarHelper {

    /** Told when stars changed. */
    public interface Listener {
        void onDataChanged();
    }

    private Listener listener;

    public StarHelper(Listener listener) {
        this.listener = listener;
    }

    public void setStarred(boolean star, DocumentItem... items) {
        for (DocumentItem item : items) {
            DocumentRepository.getInstance().setStarred(item.getPath(), star);
            item.setFlag(star ? 1 : 0);
        }
        if (listener != null) {
            listener.onDataChanged();
        }
    }

    /**
     * After release, setStarred still writes stars but tells nobody.
     */
    public void release() {
        listener = null;
    }
}
