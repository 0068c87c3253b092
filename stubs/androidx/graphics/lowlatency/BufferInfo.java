package androidx.graphics.lowlatency;

/** Stand-in for the low-latency graphics library's buffer size (the library is not served). */
public class BufferInfo {

    private final int width;
    private final int height;

    BufferInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
