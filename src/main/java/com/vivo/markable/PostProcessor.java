/*
 * Hook passed to Builder.afterRender that receives a rendered Editable to modify.
 */
package com.vivo.markable;

import android.text.Editable;

public interface PostProcessor {
    void process(Editable child);
}
