/*
 * Reports popup and tips events: dismissed without action, tips closed, or suggestion ignored.
 */
package com.vivo.penengine.engine.draw.smart.spell.callback;

public interface OnWindowOperateCallback {

    void onSuggestWordPopupDismissWithoutOperate();

    void onTipsDismiss();

    void onSuggestWordIgnore();
}
