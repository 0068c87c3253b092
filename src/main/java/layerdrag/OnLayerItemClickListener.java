package layerdrag;

/** What the layer panel tells its host: close it, add a layer, a layer dragged to a new place. */
public interface OnLayerItemClickListener {
    void onCancel();

    void onAddLayer();

    void onLayerMoved(int fromPosition, int toPosition);
}
