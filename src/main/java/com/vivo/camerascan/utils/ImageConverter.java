/*
 * Copies an android.media.Image into a FrameData holder, reusing a caller-supplied byte array when
 * one is given. fillFrame copies the plane 0 bytes as they are. fillFrameNv21 goes through
 * yuv420ToNv21, which packs the Y plane row by row and follows it with interleaved V and U samples
 * in NV21 order. Both return null for a null image and create a FrameData when none is passed.
 */
package com.vivo.camerascan.utils;

import android.graphics.ImageFormat;
import android.media.Image;

import com.vivo.camerascan.presenter.FrameFilter.FrameData;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ImageConverter {

    public static FrameData fillFrame(FrameData frame, Image image, byte[] cacheBuffer) {
        if (image == null) return null;
        if (frame == null) frame = new FrameData();

        Image.Plane[] plane = image.getPlanes();
        int width = image.getWidth();
        int height = image.getHeight();
        int stride = plane[0].getRowStride();
        ByteBuffer buffer = plane[0].getBuffer();
        byte[] data = cacheBuffer;
        if (data == null) {
            int bpp = ImageFormat.getBitsPerPixel(image.getFormat());
            // Size comes from the format's bits per pixel, e.g. 1920x1080 at 12 bits gives 2073600
            // * 12 / 8 = 3110400 bytes.
            data = new byte[width * height * bpp / 8];
        }
        // Copies everything remaining in plane 0, row padding included, so the array must hold at
        // least buffer.remaining() bytes.
        buffer.get(data, 0, buffer.remaining());
        frame.width = width;
        frame.height = height;
        frame.format = image.getFormat();
        // The stride is kept so consumers can step over row padding in the raw copy.
        frame.stride = stride;
        frame.data = data;

        return frame;
    }

    public static FrameData fillFrameNv21(FrameData frame, Image image, byte[] cacheBuffer) {
        if (image == null) return null;
        if (frame == null) frame = new FrameData();

        Image.Plane[] plane = image.getPlanes();
        int width = image.getWidth();
        int height = image.getHeight();
        int stride = plane[0].getRowStride();
        byte[] data = cacheBuffer;
        if (data == null) {
            int bpp = ImageFormat.getBitsPerPixel(image.getFormat());
            data = new byte[width * height * bpp / 8];
        }
        frame.width = width;
        frame.height = height;
        frame.format = image.getFormat();
        frame.stride = stride;
        frame.data = yuv420ToNv21(image, data);

        return frame;
    }

    private static byte[] yuv420ToNv21(Image image, byte[] outputBuffer) {
        int width = image.getWidth();
        int height = image.getHeight();
        int ySize = width * height;
        int uvSize = width * height / 4;

        ByteBuffer yBuffer = image.getPlanes()[0].getBuffer(); // Y
        ByteBuffer uBuffer = image.getPlanes()[1].getBuffer(); // U
        ByteBuffer vBuffer = image.getPlanes()[2].getBuffer(); // V

        int rowStride = image.getPlanes()[0].getRowStride();
        int pos = 0;

        // When rows carry no padding, the whole Y plane is copied in one call.
        if (rowStride == width) { // likely
            yBuffer.get(outputBuffer, 0, ySize);
            pos += ySize;
        } else {
            // Starts one stride before zero so the first increment lands on row 0; each pass then
            // copies width bytes from a padded row, e.g. width 640 and stride 704 read at 0, 704,
            // 1408.
            int yBufferPos = -rowStride; // not an actual position
            for (; pos < ySize; pos += width) {
                yBufferPos += rowStride;
                ((Buffer) yBuffer).position(yBufferPos);
                yBuffer.get(outputBuffer, pos, width);
            }
        }

        rowStride = image.getPlanes()[2].getRowStride();
        int pixelStride = image.getPlanes()[2].getPixelStride();

        // Chroma is half size in both directions and V is written before U, as NV21 requires. The
        // same offset indexes both planes, computed from the V plane's row and pixel strides.
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                // With pixelStride 2 and rowStride 640, row 1 col 3 reads offset 3 * 2 + 640 =
                // 646.
                int vuPos = col * pixelStride + row * rowStride;
                outputBuffer[pos++] = vBuffer.get(vuPos);
                outputBuffer[pos++] = uBuffer.get(vuPos);
            }
        }

        return outputBuffer;
    }
}
