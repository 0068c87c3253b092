/*
 * Base two-state preference that holds switch button views and state flags for subclasses, and
 * decides whether the whole row takes clicks. A1 sets J1 from s or from the live
 * accessibility-services state. It then passes J1 to h1 on j. When J1 holds, c is set and f() is
 * -1, it also swaps j's background for a theme-resolved drawable. B1 is an empty hook.
 */
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.torviria.widget.components.switches.VMoveBoolButton;

import accessibility.AccessibilityState;

public class TwoStateCompat extends Preference implements e_2 {
    protected VLoadingMoveBoolButton E1;
    protected boolean G1;
    protected CharSequence H1;
    protected CharSequence I1;
    protected boolean M1 = true;
    protected boolean N1 = true;
    protected View O1;
    protected StringBuilder K1;
    protected VMoveBoolButton L1;
    protected boolean J1;
    protected int F1 = -1;

    public TwoStateCompat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoStateCompat(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TwoStateCompat(Context context, AttributeSet attrs,
                             int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void B1(View view) {

    }
    /**
     * 用户强制设置onItem点击或者开启了无障碍服务时，J1为true，整个item可点击
     */
    public void A1() {
        // The accessibility state is read here and, when debug logging is on, again for the log
        // line.
        J1 = s || AccessibilityState.readAccessibilityServicesStatus(N0);
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d("vandroidxpreference_6.1.0.2_VTwoStatePreference", j0() + "," + "refreshAccessState" + " mTempItemClick=" + J1 + ",mIsItemClick=" + s + ",readAccessibilityServicesStatus=" + AccessibilityState.readAccessibilityServicesStatus(N0));
        }

        // When j is null, neither branch runs, so A1 only updates J1.
        if (!J1 && this.j != null) {
            h1(this.j, false);
        } else {
            if (J1 && this.j != null) {
                h1(this.j, true);
                if (c  && f() == -1) {
                    this.j.setBackground(VResUtils.getDrawable(N0, VGlobalThemeUtils.getGlobalIdentifier(N0, com.torviria.widget.vclickdrawable.R.color.torviria_vclickdrawable_background_rom13_5, true, "vigour_preference_unround_light", "drawable", "vivo")));
                }
            }
        }
    }
}
