package com.android.notes.handwritten.data.bean;

import java.io.Serializable;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An element placed on a handwritten page, with its data: one layer of the page.
 */
public class HandwrittenElement implements Serializable, Cloneable {
    private CopyOnWriteArrayList<HandwrittenDataBean> dataList = new CopyOnWriteArrayList<>();
    /** The layer's id; its state (name, order, visibility) is the note's MultiLayerState of that id. */
    private String id = UUID.randomUUID().toString();
    /** Changed since its thumbnail was last rendered. */
    private transient boolean dirty;
    /** Left out when the page's layers are saved (a layer not shown on this page). */
    private transient boolean skipSave;

    public HandwrittenElement() {
    }

    public HandwrittenElement(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isSkipSave() {
        return skipSave;
    }

    public void setSkipSave(boolean skipSave) {
        this.skipSave = skipSave;
    }

    /** A copy under the same id, with a list of its own. */
    @Override
    public HandwrittenElement clone() {
        HandwrittenElement copy = new HandwrittenElement(id);
        copy.dataList.addAll(dataList);
        copy.dirty = dirty;
        copy.skipSave = skipSave;
        return copy;
    }

    public CopyOnWriteArrayList<HandwrittenDataBean> getDataList() {
        return dataList;
    }
}
