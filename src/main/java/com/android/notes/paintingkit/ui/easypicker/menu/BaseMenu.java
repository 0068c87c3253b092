package com.android.notes.paintingkit.ui.easypicker.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.notes.paintingkit.ui.easypicker.listener.MenuListener;
import com.android.notes.paintingkit.ui.easypicker.toolview.BaseToolView;

import java.util.ArrayList;
import java.util.List;

/**
 * One ring of the easy picker: its tool views, which it creates, keeps up to date with the pens
 * and places where the picker's geometry put them (each tool's base point and angle).
 */
public abstract class BaseMenu {
    protected final Context context;
    protected final List<BaseToolView> tools = new ArrayList<>();
    protected MenuListener menuListener;
    protected boolean nightMode;

    protected BaseMenu(Context context) {
        this.context = context;
    }

    public List<BaseToolView> getTools() {
        return tools;
    }

    public void setMenuListener(MenuListener listener) {
        menuListener = listener;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        for (BaseToolView tool : tools) {
            tool.setNightMode(nightMode);
            tool.updateNightIcon();
        }
    }

    /** Reads the pens' state the menu shows. */
    public void initData() {
    }

    /** Creates the tool views once; later calls keep them. */
    public void initTools() {
        if (tools.isEmpty()) {
            createTools();
            for (BaseToolView tool : tools) {
                tool.registerSelf();
            }
        }
        refreshTools();
    }

    protected abstract void createTools();

    /** Brings every tool's icon and selection up to date. */
    public void refreshTools() {
        for (BaseToolView tool : tools) {
            tool.updateIcon();
            tool.setNightMode(nightMode);
            tool.updateNightIcon();
        }
    }

    /** Puts each tool at its base point, turned to its angle. */
    public void layoutTools() {
        for (BaseToolView tool : tools) {
            layoutTool(tool);
        }
    }

    protected static void layoutTool(BaseToolView tool) {
        int width = Math.round(tool.getToolWidth());
        int height = Math.round(tool.getToolHeight());
        ViewGroup.LayoutParams params = tool.getLayoutParams();
        if (params == null || params.width != width || params.height != height) {
            tool.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        }
        tool.setTranslationX(tool.getToolBaseX() - width / 2f);
        tool.setTranslationY(tool.getToolBaseY() - height / 2f);
    }

    protected void onToolClick(View view, Runnable action) {
        view.setOnClickListener(v -> {
            if (menuListener != null) {
                action.run();
            }
        });
    }

    public void release() {
        for (BaseToolView tool : tools) {
            tool.setOnClickListener(null);
        }
        tools.clear();
    }
}
