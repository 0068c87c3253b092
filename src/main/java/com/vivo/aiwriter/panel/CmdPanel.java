/*
 * Shows the command configurations as a grid panel on top of BasePanel. It changes the input hint
 * as the panel state changes and rebuilds the grid layout when the configuration or the column
 * count changes. Moving to state 0 scrolls back to the first item. Neither constructor delegates
 * to the other, so each one creates the chat-type bean, both lists and the id map itself. The
 * panel reports itself as not interactive.
 */
package com.vivo.aiwriter.panel;

import com.vivo.aiwriter.R;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

import com.vivo.aiwriter.bean.CmdConfigBean;
import com.vivo.aiwriter.bean.ConfigBean;

import util.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CmdPanel extends BasePanel<CmdConfigBean, ConfigBean> {
    /**
     * A fresh default ConfigBean; this same instance is what getChatTypeConfigBean hands out.
     */
    public ConfigBean chatTypeConfigBean;
    public List cmdConfigList;
    public List selectedConfigList;
    public Map configByIdMap;

    @Override
    public ConfigBean getSelectedConfigBean() {
        return this.selectedConfigBean;
    }

    /**
     * Any field added here must also be set in the three-argument constructor, since the two do
     * not share code.
     */
    public CmdPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.chatTypeConfigBean = new ConfigBean();
        this.cmdConfigList = new ArrayList();
        this.selectedConfigList = new ArrayList();
        this.configByIdMap = new HashMap();
    }

    public CmdPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.chatTypeConfigBean = new ConfigBean();
        this.cmdConfigList = new ArrayList();
        this.selectedConfigList = new ArrayList();
        this.configByIdMap = new HashMap();
    }

    private void setSelectPosition(ConfigBean config) {

    }

    @Override
    public void onPanelStateChanged(int state) {
        // State 1 shows the panel hint and state 4 shows the keep-asking hint; every other state
        // leaves the current hint in place.
        if (state != 1) {
            if (state == 4) {
                this.inputBox.setHint(R.string.ai_cmd_keep_asking);
            }
        } else {
            this.inputBox.setHint(R.string.ai_cmd_panel_hint);
        }

    }

    @Override
    public void onPanelReady() {
    }

    // Wide screens get 3 columns in landscape and 4 otherwise; narrow screens get 2
    public final GridLayoutManager createLayoutManager(boolean calculateColumn) {
        // When calculateColumn is false, panelItemColumn is used as it stands and the screen is
        // not consulted.
        if (calculateColumn) {
            // 430dp is converted to px at runtime. Example: a 1080px-wide screen at density 3
            // gives 1290px > 1080, so 2 columns.
            if (screenState.screenWidth > DensityUtils.dpToPx(this.getContext(), 430)) {
                if (screenState.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    this.panelItemColumn = 3;
                } else {
                    this.panelItemColumn = 4;
                }
            } else {
                this.panelItemColumn = 2;
            }
        }

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this.getContext(), this.panelItemColumn);
        // Every item spans one column, so each row holds exactly panelItemColumn items.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        return gridLayoutManager;
    }

    @Override
    public ConfigBean getChatTypeConfigBean() {
        return this.chatTypeConfigBean;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Passes true so the column count is worked out again from the screen state after super
        // has handled the change.
        this.recyclerView.setLayoutManager(this.createLayoutManager(true));
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public void setPanelItemColumn(int itemColumn) {
        super.setPanelItemColumn(itemColumn);
        // Passes false so the column count just given is kept rather than recomputed from the
        // screen width.
        this.recyclerView.setLayoutManager(this.createLayoutManager(false));
    }

    @Override
    public void setPanelState(int newState) {
        super.setPanelState(newState);
        // Entering state 0 resets the list to its first item.
        if (newState == 0) {
            scrollToPosition(0);
        }
    }

    @Override
    public void setShowFooterView(boolean showFooterView) {
    }

}
