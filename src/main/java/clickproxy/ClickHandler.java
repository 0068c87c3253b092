package clickproxy;

import android.view.View;

/**
 * The click target a page's data binding hands to its views: a click goes to the listener the
 * page set (none before it is set).
 */
public class ClickHandler implements View.OnClickListener {
    private View.OnClickListener listener;

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onClick(view);
        }
    }
}
