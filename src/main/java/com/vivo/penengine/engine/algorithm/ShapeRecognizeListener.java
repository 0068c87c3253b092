package com.vivo.penengine.engine.algorithm;

import com.vivo.penengine.engine.entity.ShapeData;

/**
 * 形状识别结果回调
 */
public interface ShapeRecognizeListener {
    /**
     * @param shapeData 识别结果，未识别出形状时为 null
     * @return 是否采用该形状
     */
    boolean onShapeRecognized(ShapeData shapeData);
}
