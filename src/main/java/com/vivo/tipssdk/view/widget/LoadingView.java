/*
 * Relative layout that takes a progress bar and label from its inflated children. Once inflation
 * finishes, it pushes the bar down by a device-specific top margin. setProgress forwards values to
 * the bar.
 */
package com.vivo.tipssdk.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.tipssdk.R;

import utils.DeviceUtils;

public class LoadingView extends RelativeLayout {
    private TextView loadText;
    private ProgressBar progressBar;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain both ids, and the progress view must carry RelativeLayout
        // params. Otherwise the lookup or cast below fails during inflation.
        loadText = (TextView) this.findViewById(R.id.load_text);
        progressBar = (ProgressBar) this.findViewById(R.id.progress);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        params.topMargin = DeviceUtils.getLoadingTopMargin(getContext());
        progressBar.setLayoutParams(params);
    }

    public void setProgress(int progress) {
        // Calls made before inflation finishes are dropped, because progressBar is still null
        // then.
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }
}
