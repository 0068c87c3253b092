/*
 * Binds a category header row in a preference list and assigns card positions to its visible
 * children. A0 marks the row as an accessibility heading and runs S1, which sizes the content
 * layout, shows or hides the divider and fills the VListHeading. A0 then runs K1, which gives each
 * visible child a card type by position and copies spacing and radius values onto it. T1 reruns
 * that assignment and calls t0() only on children whose previous type differs from the new one.
 * The fields k, f and o keep the heading view, the widget view and the inflated layout id between
 * binds.
 */
package androidx.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.widget.listitem.VListHeading;

public class PreferenceCategory extends PreferenceGroup {

    /**
     * Only this constructor calls r directly. The shorter constructors chain into it, so every
     * instance reads its styled attributes here.
     */
    public PreferenceCategory(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        r(context, attrs, defStyleAttr, defStyleRes);
    }

    public PreferenceCategory(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PreferenceCategory(@NonNull Context context, @Nullable AttributeSet attrs) {
        // The default style comes from q_2.a with the library's preferenceCategoryStyle attribute
        // and the platform one as the alternative.
        this(context, attrs, q_2.a(context, R.attr.preferenceCategoryStyle, android.R.attr.preferenceCategoryStyle));
    }

    public PreferenceCategory(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Reads VPreference_vshowWidget into d, defaulting to false, after the superclass has
     * processed the same attributes. S1 uses d to choose between a custom widget or
     * setWidgetType(2), and setWidgetType(1).
     */
    @Override
    protected void r(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super.r(context, attrs, defStyleAttr, defStyleRes);
        final TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.VPreference, defStyleAttr, defStyleRes);
        d = typedArray.getBoolean(R.styleable.VPreference_vshowWidget, false);
        typedArray.recycle();
    }

    /**
     * A category always answers false here. v1 calls super.o0() directly rather than this
     * override.
     */
    @Override
    public boolean o0() {
        return false;
    }

    /**
     * Holds the visible child count recorded at the start of each K1 run.
     */
    private int O1 = 0;
    /**
     * Minimum heading height used in card groups: 38dp on pads and 40dp elsewhere, converted once
     * when the object is built.
     */
    private final int N1 = VPixelUtils.dp2Px(N0, VDeviceUtils.isPad() ? 38  : 40);

    /**
     * Lays out one bound row: content layout, divider, heading contents and, inside a card group,
     * heading spacing. It stores the heading in k, and the card-group block reads k.
     */
    private void S1(p_2 viewHolder) {
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d("vandroidxpreference_6.1.0.2_PreferenceCategory", j0() + " loadListItem holder=" + viewHolder.itemView + ",mShowDivider=" + g_4);
        }
        View divider = viewHolder.itemView.findViewById(R.id.preference_divider);
        View headLinearLayout = viewHolder.itemView.findViewById(R.id.preference_heading);
        LinearLayout contentLayout = viewHolder.itemView.findViewById(R.id.preference_category_content);
        if (contentLayout != null) {
            // The content layout collapses to zero minimum height and zero top padding only when
            // the setTitle and setSummary values are empty, S() is null and k0() is 0. In that
            // case the row also drops out of focus and accessibility; otherwise it gets 44dp
            // minimum height and 12dp top padding.
            if (TextUtils.isEmpty(j0())
                    && TextUtils.isEmpty(h0())
                    && S() == null
                    && k0() == 0
            ) {
                contentLayout.setMinimumHeight(0);
                contentLayout.setPadding(contentLayout.getPaddingLeft(), 0, contentLayout.getPaddingRight(), contentLayout.getPaddingBottom());
                viewHolder.itemView.setFocusable(false);
                viewHolder.itemView.setFocusableInTouchMode(false);
                viewHolder.itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            } else {
                contentLayout.setMinimumHeight(VPixelUtils.dp2Px(N0, 44));
                contentLayout.setPadding(contentLayout.getPaddingLeft(), VPixelUtils.dp2Px(N0, 12), contentLayout.getPaddingRight(), contentLayout.getPaddingBottom());
            }
        }
        if (divider != null) {
            // The divider's visibility follows g_4 here, but a card group hides it again further
            // down.
            divider.setVisibility(g_4 ? View.VISIBLE : View.GONE);
            if (g_4) {
                if (VDeviceUtils.isPad()) {//平板上两侧留白30dp，上下留白20dp
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) divider.getLayoutParams();
                    layoutParams.topMargin = VPixelUtils.dp2Px(N0, 20);
                    layoutParams.bottomMargin = VPixelUtils.dp2Px(N0, 20);
                    layoutParams.leftMargin = VPixelUtils.dp2Px(N0, 30);
                    layoutParams.rightMargin = VPixelUtils.dp2Px(N0, 30);
                    divider.setLayoutParams(layoutParams);
                }
                //海外rom6.0之前分割线顶格显示
                if (VReflectionUtils.isOverSeas() && VRomVersionUtils.getMergedRomVersion(N0) < 6) {
                    // This check runs after the pad margins. On a pad that matches it, the 20dp
                    // vertical margins stay and the horizontal margins reset to 0.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) divider.getLayoutParams();
                    layoutParams.leftMargin = VPixelUtils.dp2Px(N0, 0);
                    layoutParams.rightMargin = VPixelUtils.dp2Px(N0, 0);
                    divider.setLayoutParams(layoutParams);
                }
            }
            // The divider is never focusable or read by accessibility, whether it is shown or not.
            divider.setFocusable(false);
            divider.setFocusableInTouchMode(false);
            divider.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        if (headLinearLayout instanceof VListHeading) {
            // If the row's heading is not a VListHeading, k keeps what it held before, and the
            // card-group block below still uses it.
            this.k = (VListHeading) headLinearLayout;
            if (TextUtils.isEmpty(j0())
                    && h == false
                    && TextUtils.isEmpty(h0())
                    && d == false
                ) {
                //没有标题、副标题、加载状态和widget时，取消作为标题并隐藏heading
                this.k.setFocusable(false);
                this.k.setFocusableInTouchMode(false);
                this.k.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                ((VListHeading) headLinearLayout).setVisibility(View.GONE);
            } else {
                ((VListHeading) headLinearLayout).setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    this.k.setAccessibilityHeading(true);
                }
            }
            ((VListHeading) headLinearLayout).setTitle(j0());
            ((VListHeading) headLinearLayout).setLoadingVisible(h);
            ((VListHeading) headLinearLayout).setSummary(h0());
            // With d set, an existing f always wins. Otherwise the k0() layout is inflated only
            // when its id differs from the cached o. For example, a first bind with a nonzero k0()
            // inflates it and stores both o and f, and the next bind reuses f.
            if (d) {
                if (f != null) {
                    ((VListHeading) headLinearLayout).h(4, f);
                } else if (k0() != 0) {
                    if (o != k0()) {
                        o = k0();
                        f = LayoutInflater.from(O()).inflate(o, null);
                        ((VListHeading) headLinearLayout).h(4, f);
                    }
                } else {
                    ((VListHeading) headLinearLayout).setWidgetType(2);
                }
            } else {
                ((VListHeading) headLinearLayout).setWidgetType(1);
            }
            if (n != -1) {
                B(n);
            }
            // When c is set, the title colour comes from a theme-resolved colour resource instead
            // of the heading's own.
            if (c) {
                if (((VListHeading) headLinearLayout).getTitleView() != null) {
                    ((VListHeading) headLinearLayout).getTitleView().setTextColor(VResUtils.getColor(N0, VGlobalThemeUtils.getGlobalIdentifier(N0, o_2.c(), true, "vigour_preference_summary_ex_text_color", "color", "vivo")));
                }
            }
        } else {
            // Without a VListHeading, the plain android title TextView is passed to c together
            // with O().
            c(O(), (TextView) viewHolder.i(android.R.id.title));
        }
        //是否属于模块组
        if (o()) {
            // In a card group the divider is always hidden, whatever g_4 chose above.
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
            //无标题时，无需顶部间隔
            if (TextUtils.isEmpty(j0()) && k != null) {
                // The heading is made visible at a fixed height l0 even if it was hidden above for
                // lacking content.
                k.setVisibility(View.VISIBLE);
                k.setMinimumHeight(l0);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) k.getLayoutParams();
                layoutParams.height = l0;
                layoutParams.topMargin = 0;
                k.setLayoutParams(layoutParams);
            } else if (!TextUtils.isEmpty(j0()) && k != null) {//存在title时候，设置顶部间隔
                k.setMinimumHeight(N1);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) k.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.topMargin = m0;
                k.setLayoutParams(layoutParams);
            } else if (k != null) {
                k.setMinimumHeight(N1);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) k.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.topMargin = 0;
                k.setLayoutParams(layoutParams);
            }
            if (k != null) {
                // The heading's start and end margins become 10dp on pads and 4dp elsewhere.
                k.setMarginStartAndEnd(VDeviceUtils.isPad() ? VPixelUtils.dp2Px(N0, 10) : VPixelUtils.dp2Px(N0, 4));
            }
        }
    }

    /**
     * Order matters: the layout from S1 runs before K1 assigns card types, and y(-1) is applied
     * last.
     */
    @Override
    public void A0(@NonNull p_2 holder) {
        super.A0(holder);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            holder.itemView.setAccessibilityHeading(true);
        }
        S1(holder);
        K1(holder);
        y(-1);
    }

    /**
     * Does nothing outside a card group. I1() runs before any count is read, so J1() and H1(i)
     * reflect its result.
     */
    @Override
    public void K1(@Nullable p_2 holder) {
        if (o() == false) {
            if (VLogUtils.sIsDebugOn) {
                VLogUtils.d("vandroidxpreference_6.1.0.2_PreferenceCategory", j0() + " " + "initCardStyle" + " fail : " + "is not cardGroup");
            }
            return;
        }
        I1();
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d("vandroidxpreference_6.1.0.2_PreferenceCategory", j0() + " " + "initCardStyle" + " isCardGroup:" + o() + ",count=" + G1() + ",visibleCount=" + J1() + ",mListContentSAEMargin=" + l + ",mCardRadius=" + r0);
        }
        // Recorded even when no child is visible.
        O1 = J1();
        // An exception while assigning types is logged, and the value loop below still runs.
        try {
            //设置CardType，按可见数量计算
            if (J1() == 0 || o() == false) {
                return;
            }
            // Types by visible count: 1 child gets 1, 2 children get 2 and 3, and more get 2, then
            // 4s, then 3. For example, a count of 4 yields 2, 4, 4, 3.
            if (J1() == 1) {
                H1(0).y(1);
            } else if (J1() == 2) {
                H1(0).y(2);
                H1(1).y(3);
            } else {
                H1(0).y(2);
                for (int i = 1; i < J1() - 1; i++) {
                    H1(i).y(4);
                }
                H1(J1() - 1).y(3);
                if (VLogUtils.sIsDebugOn) {
                    for (int i = 0; i < J1(); i++) {
                        VLogUtils.d("vandroidxpreference_6.1.0.2_PreferenceCategory", H1(i).j0() + " " + "getCardType" + ":" + H1(i).f() + ",order=" + Y());
                    }
                }
            }
        } catch (Exception e) {
            Log.e("vandroidxpreference_6.1.0.2_PreferenceCategory", j0() + " initCardStyle assign cardType failed", e);
        }

        // Each non-null visible child receives l, q0 and r0. u and v are passed on only when
        // nonzero, so a zero leaves the child's own value in place.
        for (int i = 0; i < J1(); i++) {
            s_2 itemCard = H1(i);
            if (itemCard != null) {
                itemCard.l = l;
                itemCard.v(q0);
                itemCard.w(r0);
                if (u != 0) {
                    itemCard.t(u);
                }
                if (v != 0) {
                    itemCard.A(v);
                }
            }
        }
    }

    /**
     * 为了刷新卡片类型，刷新卡片内容和间隔
     */
    public void T1() {
        R1();
        K1(null);
        // The L1 loop runs under the object's lock. t0() fires only for children whose i() and f()
        // differ after K1, so unchanged cards are left alone.
        synchronized (this) {
            for (Preference preference : L1) {
                if (VLogUtils.sIsDebugOn) {
                    VLogUtils.d("vandroidxpreference_6.1.0.2_PreferenceCategory",  preference.j0() + " "+ "lastCardType" + " =  " + preference.i() + ",current=" + preference.f());
                }
                if (preference.i() != preference.f()) {
                    preference.t0();
                }
            }
        }
    }

    /**
     * 设置widget
     */
    public void U1(View widgetView) {
        // Setting the same view reference again does nothing. A different view, including null, is
        // stored in f and followed by t0().
        if (f != widgetView) {
            f = widgetView;
            t0();
        }
    }

    /**
     * Returns the negation of the superclass's o0, bypassing this class's override, which would
     * always yield true.
     */
    @Override
    public boolean v1() {
        return !super.o0();
    }
}
