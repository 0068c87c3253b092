/*
 * Holds the tick model that the seek bars share: tickCount, the tickPositions table mapping each
 * index to a progress value, and currentTick. calcTickIndex rounds a progress value to the nearest
 * index. progressForPosition and setTickLevel read the table, rebuilding it first when it is null
 * or marked dirty. notifyTickChanged reports to gearChangeListener only when the tick differs from
 * the last one reported, unless forced. An accessibility delegate exposes the current tick's
 * description as state and moves one tick interval per scroll action.
 */
package com.torviria.widget.vgearseekbar;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VResUtils;

import java.util.ArrayList;
import java.util.List;

abstract class VBaseGearAdjuster extends VSeekbarColorEffect {

    /**
     * Built by buildTickPositions with length tickCount; read by tick index.
     */
    protected int[] tickPositions;
    protected int tickCount = 0;
    protected int currentTick = 0;
    /**
     * Indexed by tick and read as the accessibility state text; setTickContentDes replaces it.
     */
    protected List tickDescriptions = new ArrayList();
    /**
     * Follows the type of the latest accessibility event initialised: true only for a focus event.
     */
    protected boolean accessibilityFocused = false;
    // 是否是用户方触发
    protected boolean fromUser = false;
    /**
     * Set by measuring and by tick count or description count changes; cleared by
     * buildTickPositions.
     */
    protected boolean ticksDirty = false;
    /**
     * Set by setTickLevel and consumed by syncTickProgress on the next draw.
     */
    protected boolean levelChanged = false;
    /**
     * Starts at 30dp until the first build, then becomes a third of the pixel gap between ticks.
     */
    protected int tickSpacing = VResUtils.dp2Px(30);

    protected int lastTickIndex = -1;
    /**
     * setTickLevel resets this and pendingTick whenever the level changes.
     */
    protected boolean hasTouchPosition = false;
    protected int pendingTick = -1;
    /**
     * Starts at -1 so that the first notification always passes the duplicate check.
     */
    int lastNotifiedTick = -1;

    public VBaseGearAdjuster(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VBaseGearAdjuster(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VBaseGearAdjuster(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Adds 0.5 before truncating to round to the nearest tick, then clamps to 0 through tickCount
     * - 1. For example, min 0, max 100 and 3 ticks give interval 50, so 74 gives (int)(1.48+0.5) =
     * 1 and 76 gives 2.
     */
    protected int calcTickIndex(int progress) {
        float interval = (getMax() - getMinCompat()) / (float) (tickCount - 1);
        int tick = (int) ((progress - getMinCompat()) / interval + 0.5f);
        if (tick >= tickCount - 1) {
            tick = tickCount - 1;
        } else if (tick < 0) {
            tick = 0;
        }
        return tick;
    }

    /**
     * 该方法会生成tickPositions
     */
    protected int progressForPosition(int x) {
        if (tickPositions == null || ticksDirty) {
            buildTickPositions();
        }
        // x is rounded as a progress value, not a pixel. currentTick takes the result, and that
        // tick's progress is returned.
        int tick = calcTickIndex(x);
        if (tick != currentTick) {
            currentTick = tick;
        }
        return tickPositions[tick];
    }

    /**
     * Entry i always ends as min + i * ((max - min) / (tickCount - 1)) using integer division, because
     * the pixel-based value is replaced whenever it differs. For example, max 100, min 0 and 4
     * ticks give 0, 33, 66, 99. A tickCount of 1 makes that division throw ArithmeticException.
     * tickSpacing becomes one third of the pixel gap between ticks.
     */
    protected void buildTickPositions() {
        if (tickCount <= 0) {
            return;
        }
        // This local shadows the field and holds the number of gaps, one less than the tick count.
        int tickCount = this.tickCount - 1;
        float interval = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) tickCount;
        // For example, 300 px of content and 4 ticks give an interval of 100 and a tickSpacing of
        // 33.
        tickSpacing = (int) (interval * 1.f / 3);
        int tickRange = getWidth() - getPaddingLeft() - getPaddingRight();
        int progressRange = getMax() - getMinCompat();
        tickPositions = new int[this.tickCount];
        tickPositions[0] = getMinCompat();
        int singleProgressRange = progressRange / tickCount;
        for (int i = 0; i < this.tickCount; i++) {
            int position = (int) (i * interval * (progressRange / (float) tickRange));
            tickPositions[i] = getMinCompat() + position;
            if (position != i * singleProgressRange) {
                tickPositions[i] = getMinCompat() + i * singleProgressRange;
            }
        }
        ticksDirty = false;
    }

    /**
     * 档位变化时通知监听器
     *
     * @param fromUser
     */
    protected void notifyTickChanged(boolean fromUser, boolean forceCallback) {
        // forceCallback skips the duplicate check. lastNotifiedTick is updated even without a
        // listener, so a listener attached later is not told about a tick that was already
        // recorded.
        if (!forceCallback) {
            if (currentTick == lastNotifiedTick) {
                return;
            }
        }
        if (gearChangeListener != null) {
            gearChangeListener.onProgressChanged(this, getProgress(), fromUser);
        }
        lastNotifiedTick = currentTick;
    }

    /**
     * Empty in this class; BaseAbsSeekbar overrides both hooks to set isTracking and call the
     * listener.
     */
    void startTrackingTouch() {

    }

    void stopTrackingTouch() {

    }

    protected void initAccessibilityDelegate() {
        // Each call installs a new delegate in place of the old one; setTickCount calls this.
        ViewCompat.setAccessibilityDelegate(this, new AccessibilityDelegateCompat() {

            @Override
            public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
                return super.dispatchPopulateAccessibilityEvent(host, event);
            }

            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                super.onInitializeAccessibilityEvent(host, event);
                if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                    accessibilityFocused = true;
                } else {
                    accessibilityFocused = false;
                }
            }

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (isEnabled()) {
                    info.setClassName("");
                    info.setContentDescription("");
                    // Falls back to the tick index as text when there are fewer descriptions than
                    // currentTick + 1.
                    if (tickDescriptions != null && tickDescriptions.size() > currentTick) {
                        info.setStateDescription((CharSequence) tickDescriptions.get(currentTick));
                    } else {
                        info.setStateDescription("" + currentTick);
                        VLogUtils.w("VBaseGearAdjuster_vseekbar_6.1.0.3", "mTickContentDes is null or mTickContentDes Array out of bounds");
                    }
                    // The shared builder is cleared first. The hint becomes the optional
                    // broadcastComponentName and a comma, followed by the slide-thumb string.
                    stringBuilder.setLength(0);
                    if (!TextUtils.isEmpty(broadcastComponentName)) {
                        stringBuilder.append(broadcastComponentName).append(",");

                    }
                    stringBuilder.append(VResUtils.getString(themeContext, R.string.torviria_seekbar_string_slide_thumb_rom13_5));
                    info.setHintText(stringBuilder.toString());
                    final int progress = getProgress();
                    // A scroll action is offered only when progress can still move that way, and
                    // the removals below drop it again at either end.
                    if (progress > getMinCompat()) {
                        info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SCROLL_BACKWARD);
                    }
                    if (progress < getMax()) {
                        info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SCROLL_FORWARD);
                    }
                    if (progress >= getMax()) {
                        info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SCROLL_FORWARD);
                    }
                    if (progress <= getMinCompat()) {
                        info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SCROLL_BACKWARD);
                    }
                }
                // Set-progress is added even when the view is disabled.
                info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SET_PROGRESS);
            }

            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                // Super gets the first chance at every action. Scroll actions at the matching end
                // of the range are refused before any step is taken.
                if (super.performAccessibilityAction(host, action, args)) {
                    return true;
                }
                if (!isEnabled()) {
                    return false;
                }

                if (getProgress() <= getMinCompat() && action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD) {
                    return false;
                }
                if (getProgress() >= getMax() && action == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD) {
                    return false;
                }
                if (action == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD || action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD) {
                    if (!canAdjustProgress()) {
                        return false;
                    }
                    // One step is one tick interval and never less than 1. For example, min 0, max
                    // 100 and 5 ticks give 25.
                    int delta = Math.max(1, Math.round((getMax() - getMinCompat()) / (float) (tickCount - 1)));
                    if (action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD) {
                        delta = -delta;
                    }
                    // With useAllCallbackForAccessibility the step is wrapped in start and stop
                    // tracking callbacks like a drag, and stop runs only when the step succeeds.
                    if (useAllCallbackForAccessibility) {
                        startTrackingTouch();
                    }
                    // Cleared so that gear devices snap the stepped value to a tick.
                    fromUser = false;
                    if (setProgressInternal(getProgress() + delta, true, true)) {
                        if (useAllCallbackForAccessibility) {
                            stopTrackingTouch();
                        }
                        onEmptyHook();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void setTickLevel(int tickPosition, boolean visible) {
        // Ignored with fewer than two ticks, and out-of-range indexes are clamped.
        if (tickCount <= 1) {
            return;
        }

        if (tickPosition >= tickCount - 1) {
            tickPosition = tickCount - 1;
        } else if (tickPosition < 0) {
            tickPosition = 0;
        }

        // Only on a real change: visible moves the progress at once, and levelChanged makes the
        // next draw apply it again through syncTickProgress. visible also forces the listener
        // call, so setCurrentTickLevel notifies only on a new tick.
        if (currentTick != tickPosition) {
            if (visible) {
                if (tickPositions == null || ticksDirty) {
                    buildTickPositions();
                }
                setProgress(tickPositions[tickPosition], false);
            }
            hasTouchPosition = false;
            pendingTick = -1;
            levelChanged = true;
            invalidate();
        }
        currentTick = tickPosition;
        notifyTickChanged(false, visible);
    }

    @Override
    public int getTickCount() {
        return tickCount;
    }

    @Override
    public void setCurrentTickLevel(int currentTick) {
        setTickLevel(currentTick, false);
    }

    //List集合内要展示的String
    @Override
    public void setTickContentDes(List list) {
        // Lists shorter than tickCount are rejected. A longer list raises tickCount to its size
        // and marks positions for rebuild, without reinstalling the accessibility delegate.
        if (list.size() < tickCount) {
            throw new IllegalArgumentException("contentDes list的size必须大于等于设置tickcount");
        }
        tickDescriptions = list;
        if (tickCount != list.size()) {
            ticksDirty = true;
        }
        tickCount = list.size();
    }


}
