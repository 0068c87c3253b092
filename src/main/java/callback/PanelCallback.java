package callback;

import android.app.Activity;
import android.content.res.Configuration;
import android.widget.ImageView;
import android.widget.TextView;

import responsive.WindowInfo;

/** What the panel manager and the responsive layout call on a writing panel. */
public interface PanelCallback {
    void toggleCommandFrame();

    boolean isPanelShowing();

    boolean isHeightAnimating();

    Activity getResponsiveSubject();

    ImageView getTitleImageView();

    TextView getTitleTextView();

    void onScreenStateChanged(Configuration newConfig, WindowInfo windowInfo, boolean post);

    void setScreenState(WindowInfo state);
}
