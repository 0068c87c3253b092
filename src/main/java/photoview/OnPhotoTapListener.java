package photoview;

/**
 * Told of a single tap on a photo.
 */
public interface OnPhotoTapListener {
    void onTap();
}
