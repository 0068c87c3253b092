package com.vivo.penengine.engine.draw.export;

import com.vivo.penengine.engine.draw.BaseOperationCallback;

/**
 * What the ExportHelper needs from its host (the draw module): the common operations only.
 */
public interface OnExportOperationCallback extends BaseOperationCallback {
}
