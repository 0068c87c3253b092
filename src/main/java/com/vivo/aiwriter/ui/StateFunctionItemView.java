/*
 * A list item for one FunctionData entry, built from a function layout, a loading layout and an
 * error layout with retry text. Clicks on the function layout or the retry text go to a
 * BaseResponse listener together with the data. onFinishInflate inflates the item's own layout
 * into itself and binds every child, so setFunctionName must not be called before inflation
 * finishes. The state field picks which child layout counts as current: 2 means loading, 3 means
 * error and any other value means the function layout.
 */
package com.vivo.aiwriter.ui;

import com.vivo.aiwriter.R;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import model.FunctionData;

import com.torviria.widget.components.progress.VProgressBar;
import com.vivo.aiwriter.util.FontUtils;

import support.BaseResponse;

public class StateFunctionItemView extends LinearLayout implements View.OnClickListener {

    public FunctionData data;
    /**
     * May be null, in which case clicks are ignored.
     */
    public BaseResponse clickListener;

    public View functionLayout;
    public View loadingLayout;
    public VProgressBar progressBar;
    public TextView progressText;
    public View errorLayout;
    public TextView retryText;
    public TextView nameText;
    public TextView errorMessageText;
    public TextView loadingText;

    public final PathInterpolator standardInterpolator = new PathInterpolator(
            0.25f, 0.1f, 0.25f, 1.0f);
    public final PathInterpolator emphasizedInterpolator = new PathInterpolator(
            0.25f, 0.17f, 0.25f, 1.0f);
    public final PathInterpolator fadeInterpolator = new PathInterpolator(
            0.25f, 0.1f, 0.25f, 1.0f);

    public StateFunctionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateFunctionItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Defaults to 1, which getCurrentStateView treats as the function layout.
     */
    public int state = 1;

    public void setData(FunctionData data) {
        this.data = data;
    }

    public void setFunctionName(String functionName) {
        // nameText is null until onFinishInflate binds it.
        nameText.setText(functionName);
    }

    public void setFunctionViewClickListener(BaseResponse listener) {
        this.clickListener = listener;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Attaches the item layout to this view after any XML children are inflated, so all child
        // lookups below depend on this call.
        View.inflate(getContext(), R.layout.state_function_item_view, this);

        this.functionLayout = this.findViewById(R.id.recommend_item_function_layout);
        this.loadingLayout = this.findViewById(R.id.recommend_item_loading_layout);
        this.progressBar = findViewById(R.id.progress);
        this.progressText = findViewById(R.id.progress_text);
        this.errorLayout = this.findViewById(R.id.recommend_item_error_layout);
        this.retryText = findViewById(R.id.recommend_retry_text);
        this.nameText = findViewById(R.id.recommend_item_name);
        this.errorMessageText = findViewById(R.id.recommend_item_error_msg);
        this.loadingText = this.findViewById(R.id.recommend_item_loading_text);

        // setForceDarkAllowed exists only from API 29, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            progressText.setForceDarkAllowed(false);
        }

        FontUtils.applyFontToView(this.getContext(), this.nameText, FontUtils.FontWeight.LEGACY_W600);
        this.functionLayout.setOnClickListener(this);
        this.retryText.setOnClickListener(this);

        this.loadingText.setText(getResources().getString(R.string.ai_recommend_data_loading));

        // Gives the function layout a fresh background drawable whose colour follows the pressed
        // state.
        com.torviria.widget.vclickdrawable.c_2 can = getBackgroundDrawable();
        this.functionLayout.setBackground(can);
    }

    private View getCurrentStateView() {
        switch (this.state) {
            case 2: {
                return this.loadingLayout;
            }
            case 3: {
                return this.errorLayout;
            }
            default: {
                return this.functionLayout;
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Both the entry and the retry text report through the same callback, and the listener can
        // tell them apart by v.
        if (v == this.functionLayout || v == this.retryText) {

            if (this.clickListener != null) {
                this.clickListener.onFunctionClick(v, this.data);
            }

        }

    }

    private com.torviria.widget.vclickdrawable.c_2 getBackgroundDrawable() {
        com.torviria.widget.vclickdrawable.c_2 vClickDrawable = new com.torviria.widget.vclickdrawable.c_2(this.getContext());

        // A ColorStateList matches the first state set that fits, so pressed is listed before
        // not-pressed.
        int[][] statesg = new int[][]{
                new int[]{android.R.attr.state_pressed}, // 按压状态
                new int[]{-android.R.attr.state_pressed} // 普通状态
        };

        int[] colorsg = new int[]{
                ContextCompat.getColor(this.getContext(), R.color.ai_recommend_item_background),
                ContextCompat.getColor(this.getContext(), R.color.ai_creation_panel_background)
        };

        // Pressed maps to the item background colour and every other state to the panel background
        // colour.
        ColorStateList colorStateListg = new ColorStateList(statesg, colorsg);

        vClickDrawable.O(colorStateListg);
        return vClickDrawable;
    }

}//end class
