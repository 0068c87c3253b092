/*
 * A percentage label sits next to a progress seek bar inflated from a layout resource. The label
 * is rewritten on every progress change. The raw progress value goes to an optional
 * AlphaChangedListener only when the user stops dragging, so one drag yields one callback.
 */
package com.vivo.doodle.toolpicker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torviria.widget.vgearseekbar.VBaseSeekbar;
import com.torviria.widget.vgearseekbar.VProgressSeekbarCompat;
import com.vivo.penengine.R;

import util.Logger;

public class AlphaProgressView extends LinearLayout {
    private final String tag = "AlphaProgressView";
    /**
     * Public so owning code can set or read progress directly.
     */
    public VProgressSeekbarCompat seekBar;
    public TextView percentText;
    private AlphaChangedListener alphaChangedListener;

    public AlphaProgressView(Context context) {
        this(context, null);
    }

    public AlphaProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlphaProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // LinearLayout skips onDraw by default; this turns drawing back on.
        setWillNotDraw(false);
        // With attachToRoot true, inflate returns the root, so layout is this view and the next
        // line clears its own background.
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.alpha_progress_layout, this, true);
        layout.setBackground(null);
        seekBar = (VProgressSeekbarCompat) layout.findViewById(R.id.alpha_seek_bar);
        seekBar.setAllowRefreshColorWhenAttach(true);
        seekBar.setVigourStyle(true);
        percentText = (TextView) layout.findViewById(R.id.alpha_text_view);
        seekBar.setOnSeekBarChangeListener(new VProgressSeekbarCompat.ProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(VProgressSeekbarCompat vProgressSeekbarCompat) {
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(VProgressSeekbarCompat vProgressSeekbarCompat, int progress, boolean fromUser) {
                ProgressBar progressBar = seekBar.getProgressBar();
                // Uses the bar's own maximum when it is a SeekBar or VBaseSeekbar, otherwise
                // assumes 100.
                int max = progressBar instanceof SeekBar || (progressBar instanceof VBaseSeekbar) ? progressBar.getMax() : 100;
                // The percentage is truncated toward zero: progress 128 with max 255 gives
                // 128/255*100 = 50.19, shown as 50%.
                int percent = (int) (vProgressSeekbarCompat.getProgress() * 1.0 / max * 100);
                percentText.setText(percent + "%");
            }

            @Override
            public void onStopTrackingTouch(VProgressSeekbarCompat vProgressSeekbarCompat) {
                // The listener is optional; with none set, the drag end is ignored and nothing is
                // logged.
                if (null != alphaChangedListener) {
                    alphaChangedListener.onAlphaChanged(vProgressSeekbarCompat.getProgress());
                    Logger.log(tag, "alpha: " + vProgressSeekbarCompat.getProgress());
                }
            }
        });
    }

    public void setOnAlphaChangedListener(AlphaChangedListener alphaChangedListener) {
        this.alphaChangedListener = alphaChangedListener;
    }

    public void setTextColor(int color) {
        percentText.setTextColor(color);
    }

    public interface AlphaChangedListener {
        void onAlphaChanged(int alpha);
    }
}
