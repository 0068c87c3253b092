package p7;

import android.text.TextUtils;

import com.android.notes.handwritten.data.NoteSaver;
import com.android.notes.handwritten.data.bean.HandwrittenNote;
import com.android.notes.handwritten.data.bean.NoteHandwrittenBean;

import java.util.List;

/**
 * The editor's operations on its notebook's layers: a layer renamed on a page, and the notebook's
 * record saved with its layers.
 */
public class PageOperator {
    private final NoteSaver noteSaver;
    private final NoteHandwrittenBean noteBean;
    private final HandwrittenNote note;
    private final RenameCallback renameCallback;

    public PageOperator(NoteSaver noteSaver, NoteHandwrittenBean noteBean, HandwrittenNote note,
            RenameCallback renameCallback) {
        this.noteSaver = noteSaver;
        this.noteBean = noteBean;
        this.note = note;
        this.renameCallback = renameCallback;
    }

    /**
     * Gives the layer layerId the new name, asked on page pageGuid. It fails for an empty name, a
     * name another layer has, or a layer the notebook lacks; the callback hears either.
     */
    public void renameLayer(String layerId, String newName, String pageGuid) {
        List<HandwrittenNote.MultiLayerState> layers = note.getMultilayerStates();
        HandwrittenNote.MultiLayerState layer = null;
        boolean nameTaken = false;
        String name = newName == null ? "" : newName.trim();
        if (layers != null) {
            for (HandwrittenNote.MultiLayerState each : layers) {
                if (each.getMultiLayerId().equals(layerId)) {
                    layer = each;
                } else if (name.equals(each.getMultiLayerName())) {
                    nameTaken = true;
                }
            }
        }
        boolean success = layer != null && !TextUtils.isEmpty(name) && !nameTaken;
        if (success) {
            layer.setMultiLayerName(name);
        }
        renameCallback.onRenameResult(success, pageGuid, pageGuid);
    }

    /** Saves the notebook's record, its layers with it. */
    public void O() {
        noteSaver.saveNoteRecord(noteBean, note);
    }

    public interface RenameCallback {
        /** pageGuid: the page to show the layers again; renamedPageGuid: the page the rename was asked on. */
        void onRenameResult(boolean success, String pageGuid, String renamedPageGuid);
    }
}
