/*
 * Frame filter that processes a frame into a numbered buffer, returning buffer usage.
 */
package com.vivo.camerascan.presenter;

public interface FrameProcessor extends FrameFilter{
    public class FrameDataCamera2 extends FrameData{
    }
    public int[] process(FrameData in, int bufferId);
}
