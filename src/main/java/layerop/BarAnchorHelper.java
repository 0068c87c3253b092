package layerop;

import com.android.notes.handwritten.data.bean.HandwrittenElement;
import com.android.notes.handwritten.data.bean.HandwrittenNote;

/**
 * Where a layer is put back on a page: its data, its state in the note and its place among the
 * note's layers.
 */
public class BarAnchorHelper {
    private final HandwrittenElement layerData;
    private final HandwrittenNote.MultiLayerState layerInfo;
    private final int insertIndex;

    public BarAnchorHelper(HandwrittenElement layerData, HandwrittenNote.MultiLayerState layerInfo, int insertIndex) {
        this.layerData = layerData;
        this.layerInfo = layerInfo;
        this.insertIndex = insertIndex;
    }

    public HandwrittenElement getLayerData() {
        return layerData;
    }

    public HandwrittenNote.MultiLayerState getLayerInfo() {
        return layerInfo;
    }

    public int getInsertIndex() {
        return insertIndex;
    }
}
