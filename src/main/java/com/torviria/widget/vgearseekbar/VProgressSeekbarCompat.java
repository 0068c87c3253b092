/*
 * Presents one view over two possible inner bars from the base class: a gear seekbar (vSeekbar)
 * or, failing that, a platform SeekBar (nativeSeekBar). It also takes part in the responsive grid.
 * The listener setters adapt each inner bar's callbacks to this class's own interfaces, always
 * passing this wrapper as the source rather than the inner bar. The constructors hand the grid
 * layout attributes to the shared GridRuleManager, and getGridRule reads them back under the same
 * view key. The remaining configuration setters forward to vSeekbar when it exists and otherwise
 * do nothing.
 */
package com.torviria.widget.vgearseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import gridrule.GridRuleManager;
import com.torviria.core.utils.VLogUtils;
import com.torviria.widget.responsive.grid.controller.GridRule;
import com.torviria.widget.responsive.grid.controller.GridRuleProvider;

/**
 * Implements GridRuleProvider by keying every grid call on this view itself, so parsing and lookup
 * both go through getView.
 */
public class VProgressSeekbarCompat extends VSeekbarBaseCompat implements GridRuleProvider {

    public VProgressSeekbarCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers this view's grid attributes with GridRuleManager, passing zero for both
        // default style values; getGridRule later looks them up by this same view.
        gridAttrParse(attrs, 0, 0);
    }

    public VProgressSeekbarCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Same registration as above, except that the caller's defStyleAttr is passed through
        // while defStyleRes stays zero.
        gridAttrParse(attrs, defStyleAttr, 0);
    }

    @Override
    @Deprecated
    public void setToastListener(TextFormatter listener) {
        // A null formatter is ignored, so this cannot clear an earlier one. Without a gear seekbar
        // the call has no effect.
        if (listener == null) return;
        if (hasSeekbar()) {
            vSeekbar.setToastListener(listener);
        }
    }

    @Deprecated
    public void setOnSeekBarChangeListener(ProgressChangeListener listener) {
        // Uses the gear bar when hasSeekbar() is true and otherwise the platform SeekBar, so only
        // one of them ever receives the listener.
        if (hasSeekbar()) {
            // Each callback replaces the inner bar argument with this wrapper. The null check sits
            // inside the callbacks, so passing null still installs a wrapper, and that wrapper
            // replaces any earlier listener with one that does nothing.
            vSeekbar.setOnSeekBarChangeListener(new GearChangeListener() {
                @Override
                public void onProgressChanged(VBaseSeekbar seekBar, int progress, boolean fromUser) {
                    if (listener != null) {
                        listener.onProgressChanged(VProgressSeekbarCompat.this, progress, fromUser);
                    }
                }

                @Override
                public void onStopTrackingTouch(VBaseSeekbar seekBar) {
                    if (listener != null) {
                        listener.onStopTrackingTouch(VProgressSeekbarCompat.this);
                    }
                }

                @Override
                public void onStartTrackingTouch(VBaseSeekbar seekBar) {
                    if (listener != null) {
                        listener.onStartTrackingTouch(VProgressSeekbarCompat.this);
                    }
                }
            });
        } else {
            // If neither bar exists, the listener is dropped silently, with no log.
            if (nativeSeekBar != null) {
                nativeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (listener != null) {
                            listener.onProgressChanged(VProgressSeekbarCompat.this, progress, fromUser);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        if (listener != null) {
                            listener.onStartTrackingTouch(VProgressSeekbarCompat.this);
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (listener != null) {
                            listener.onStopTrackingTouch(VProgressSeekbarCompat.this);
                        }
                    }
                });
            }
        }
    }

    public void setOnSeekBarChangeListener(SpeedDefaults listener) {
        // Unlike the overload above, this tests vSeekbar directly rather than hasSeekbar(), and it
        // logs an error when neither bar exists.
        if (vSeekbar != null) {
            vSeekbar.setOnSeekBarChangeListener(new GearChangeListener() {
                @Override
                public void onProgressChanged(VBaseSeekbar seekBar, int progress, boolean fromUser) {
                    if (listener != null) {
                        listener.onProgressChanged(VProgressSeekbarCompat.this, progress, fromUser);
                    }
                }

                @Override
                public void onStopTrackingTouch(VBaseSeekbar seekBar) {
                    if (listener != null) {
                        listener.onStopTrackingTouch(VProgressSeekbarCompat.this);
                    }
                }

                @Override
                public void onStartTrackingTouch(VBaseSeekbar seekBar) {
                    if (listener != null) {
                        listener.onStartTrackingTouch(VProgressSeekbarCompat.this);
                    }
                }
            });
        } else {
            if (nativeSeekBar != null) {
                nativeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (listener != null) {
                            listener.onProgressChanged(VProgressSeekbarCompat.this, progress, fromUser);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        if (listener != null) {
                            listener.onStartTrackingTouch(VProgressSeekbarCompat.this);
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (listener != null) {
                            listener.onStopTrackingTouch(VProgressSeekbarCompat.this);
                        }
                    }
                });
            } else {
                VLogUtils.e("_VProgressSeekbarCompat_vseekbar_6.1.0.3", "mBaseSeekbar is null and mSeekbar is null ");
            }
        }
    }

    /**
     * Callbacks for the ProgressChangeListener overload; each one receives this wrapper, never the
     * inner SeekBar or gear bar.
     */
    public interface ProgressChangeListener {
        void onProgressChanged(VProgressSeekbarCompat seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(VProgressSeekbarCompat seekBar);

        void onStopTrackingTouch(VProgressSeekbarCompat seekBar);
    }

    /**
     * Maps a progress value to a string; setToastListener hands it unchanged to the gear seekbar.
     */
    public interface TextFormatter {
        String getText(int progress);
    }

    public void setGridRuleEnabled(boolean enable) {
        // Uses full width and content height for the container, for example MATCH_PARENT by
        // WRAP_CONTENT.
        setGridRuleWithSize(enable, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * @param width  width of the child container
     * @param height height of the child container
     */
    public void setGridRuleWithSize(boolean enable, int width, int height) {
        // Delegates to the base class's initSeekbar with a fixed final false flag; that method
        // decides what enabling changes.
        initSeekbar(enable, width, height, false);
    }

    @Override
    public GridRule getGridRule() {
        // Looks up the rule by this view, the same key gridAttrParse passed at construction.
        return GridRuleManager.getInstance().getGridRule(getView());
    }

    public View getView() {
        // Returns the wrapper itself, which serves as the key for every GridRuleManager call in
        // this class.
        return VProgressSeekbarCompat.this;
    }

    public void gridAttrParse(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        GridRuleManager.getInstance().parseGridAttr(getView(), attrs, defStyleAttr, defStyleRes);
    }

    public void setAccessibilityUpdateTime(long updateTime) {
        // Only a progress bar of type BaseVigourSeekbar accepts this. Any other bar, or null,
        // makes the call a no-op.
        if (getProgressBar() instanceof BaseVigourSeekbar) {
            ((BaseVigourSeekbar) getProgressBar()).setAccessibilityUpdateTime(updateTime);
        }
    }

    @Override
    public void setCalculateMode(int calcMode) {
        // Forwarded only to the gear bar. When the platform SeekBar is in use, this setter and the
        // ones below have no effect and report nothing.
        if (vSeekbar != null) {
            vSeekbar.setCalculateMode(calcMode);
        }
    }

    @Override
    public void setMinSlidingValue(int minSlidingValue) {
        if (vSeekbar != null) {
            vSeekbar.setMinSlidingValue(minSlidingValue);
        }
    }

    @Override
    public void setNeedMinSlidingValue(boolean need) {
        if (vSeekbar != null) {
            vSeekbar.setNeedMinSlidingValue(need);
        }
    }

    @Override
    public void setTickProgress(int[] tickProgresses) {
        if (vSeekbar != null) {
            vSeekbar.setTickProgress(tickProgresses);
        }
    }

    @Override
    public void setUseAllCallbackForAccessibility(boolean useAllCallbackForAccessibility) {
        if (vSeekbar != null) {
            vSeekbar.setUseAllCallbackForAccessibility(useAllCallbackForAccessibility);
        }
    }
}
