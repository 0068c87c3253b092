package widget;

import android.view.View;

import model.PanelConfig;

/** Binds a panel's configuration to the view it shows. */
public interface ItemBinder {
    void bind(View currentView, PanelConfig param);
}
