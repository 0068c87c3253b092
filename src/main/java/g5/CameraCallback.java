package g5;

/**
 * Told the result of a photo asked of another device's camera: the photo's path (which this device
 * reads through the distributed file system), or the failure code (104 cancelled, 106 the camera
 * failed, 110 the camera is busy); then that the remote camera closed.
 */
public interface CameraCallback {
    void onCameraResult(boolean isSuccess, String fullPath, int errorCode);

    void onCameraDismissed();
}
