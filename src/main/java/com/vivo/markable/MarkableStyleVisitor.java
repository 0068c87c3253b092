/*
 * Describes a visitor that swaps span style classes on an Editable. toggle switches the style at a
 * given nesting index between source and target classes, and replace rewrites all styles in one
 * pass. builder() collects toggle and replace rules and a count before build().
 */
package com.vivo.markable;

import android.text.Editable;

import com.vivo.markable.spanvisitor.ReplaceStyleVisitor;
import com.vivo.markable.spanvisitor.ToggleStyleVisitor;

import java.util.List;

/**
 * 用于按样式id访问和操作
 */
public interface MarkableStyleVisitor {
    static Builder builder(){
        return new MarkableStyleVisitorImpl.StyleVisitorBuilderImpl();
    };

    /**
     * @return 支停count个样式访问
     */
    int getCount();

    /**
     * @return 可以切换的样式（包括toggleTo）
     */
    List<Class> getToggleSources();

    /**
     * 可切换到的目标样式
     * @return 可以切换的样式（包括toggleFrom）
     */
    List<Class> getToggleTargets();

    /**
     * 切换样式
     * @param index 0更内层、更接近文本，count-1更外层，更靠近视觉边框
     */
    void toggle(int index, Editable editable);

    /**
     * 把所有样式都替换一遍
     */
    void replace(Editable editable);

    interface Builder {
        Builder toggle(Class toggleFrom, Class[] toggleTargets, ToggleStyleVisitor visitor);
        Builder replaceAlways(Class source, ReplaceStyleVisitor visitor);
        Builder count(int count);

        MarkableStyleVisitor build();
    }
}
