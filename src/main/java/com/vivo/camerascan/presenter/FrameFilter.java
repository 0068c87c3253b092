package com.vivo.camerascan.presenter;

/**
 * 帧数据过滤分析器接口，实现该接口的过滤器需要根据帧数据分析结果决定是否对图像快照进行保存
 */
public interface FrameFilter {
    class FrameData {
        public byte[] data; //原始数据

        public int format; //原始数据共享内存格式
        public int width; //图像宽度
        public int height; //图像行数高度
        /**
         * Row stride; the legacy preview path sets it equal to width.
         */
        public int stride;
    }

    /**
     * 接收帧数据并进行分析处理
     * @param frameData - 帧数据描述
     * @return 如果返回 true, 则意味着当前帧需要保存
     */
    boolean accept(FrameData frameData);
}
