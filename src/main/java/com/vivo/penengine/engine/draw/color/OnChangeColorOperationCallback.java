package com.vivo.penengine.engine.draw.color;

import com.vivo.penengine.engine.draw.BaseOperationCallback;
import java.util.Set;

/**
 * What the ChangeColorHelper needs from its host (the draw module).
 */
public interface OnChangeColorOperationCallback extends BaseOperationCallback {
    Set<Integer> getLassoColorSet();

    void changeLassoColor(int id);

    void redrawOnlyLasso();
}
