package com.torviria.widget.responsive.grid.controller;

import com.torviria.widget.responsive.grid.option.BreakPointChangeListener;
import com.torviria.widget.responsive.grid.option.GridOp;

import java.util.ArrayList;
import java.util.List;

/**
 * 栅格布局规则
 */
public class GridRule {
    /**
     * addBreakPointListener keeps this free of equal duplicates, but setBreakPointListeners copies
     * its argument as-is, so duplicates and nulls can still enter.
     */
    private final ArrayList<BreakPointChangeListener> breakPointListeners;
    /**
     * Filled only by Builder.build, in level order min, small, medium, large, max, so index 0 is
     * min and index 4 is max.
     */
    private final ArrayList<GridOp> gridOps;
    //栅格规则辅助布局的adapter
    private String adapter;
    //栅格规则的计算是基于什么标准来的，默认是以整个窗口作为参考
    private String reference;
    //参与布局计算的componentId
    private int referenceComponentId;
    //是哪种断点规则
    public int breakPointType;
    //列容量
    public int columnSize;
    //占据列数
    public int spanSize;

    /**
     * 构造函数
     */
    public GridRule() {
        // Defaults: adapter "spring", reference "window", and breakPointType, columnSize and
        // spanSize all 1. referenceComponentId stays 0.
        gridOps = new ArrayList<>();
        breakPointListeners = new ArrayList<>();
        adapter = "spring";
        reference = "window";
        breakPointType = 1;
        columnSize = 1;
        spanSize = 1;
    }

    /**
     * Private, so ops can only be added through Builder.build.
     */
    private void addGridOp(GridOp gridOp) {
        gridOps.add(gridOp);
    }

    /**
     * Private. ArrayList.remove uses equals and removes only the first match.
     */
    private void removeBreakPointListener(BreakPointChangeListener breakPointListener) {
        breakPointListeners.remove(breakPointListener);
    }

    /**
     * 添加监听者
     *
     * @param breakPointListener 监听者
     */
    public void addBreakPointListener(BreakPointChangeListener breakPointListener) {
        // contains uses equals, so a listener equal to one already present is not added twice.
        if (!breakPointListeners.contains(breakPointListener)) {
            breakPointListeners.add(breakPointListener);
        }
    }

    /**
     * 设置监听者
     *
     * @param breakPointListeners 监听者集合
     */
    public void setBreakPointListeners(ArrayList<BreakPointChangeListener> breakPointListeners) {
        // Clears before copying. Passing this rule's own list, as returned by
        // getBreakPointListeners, leaves it empty. Passing null throws after the existing
        // listeners are already gone.
        this.breakPointListeners.clear();
        this.breakPointListeners.addAll(breakPointListeners);
    }

    /**
     * 获取栅格规则的辅助布局的adapter
     *
     * @return
     */
    public String getAdapter() {
        return adapter;
    }

    /**
     * 获取监听者
     *
     * @return
     */
    public ArrayList<BreakPointChangeListener> getBreakPointListeners() {
        // Returns the live internal list, so changes made through it change this rule.
        return breakPointListeners;
    }

    /**
     * 获取是哪种断点规则
     *
     * @return
     */
    public int getBreakPointType() {
        return breakPointType;
    }

    /**
     * 获取栅格规则列表
     *
     * @return
     */
    public ArrayList<GridOp> getGridOps() {
        // Returns the live internal list, not a copy.
        return gridOps;
    }

    /**
     * 获取一个项目占据了多宽的格子
     *
     * @return
     */
    public int getSpanSize() {
        return spanSize;
    }

    /**
     * 获取参考对象
     *
     * @return
     */
    public String getReference() {
        return reference;
    }

    /**
     * 获取参与布局计算的componentId
     *
     * @return
     */
    public int getReferenceComponentId() {
        return referenceComponentId;
    }

    /**
     * 获取列容量
     *
     * @return
     */
    public int getColumnSize() {
        return columnSize;
    }

    /**
     * 当断点规则发生变化时进行通知
     *
     * @param loadedChildGridOp 断点变化后的GridOp
     */
    public void notifyBreakPointChange(GridOp loadedChildGridOp) {
        // Iterates the live list, so a listener that adds or removes listeners during its callback
        // makes the loop throw ConcurrentModificationException.
        for (BreakPointChangeListener breakPointListener : breakPointListeners) {
            // Null entries can come in through setBreakPointListeners and are skipped here.
            if (breakPointListener != null) {
                breakPointListener.onBreakPointChange(loadedChildGridOp);
            }
        }
    }

    /**
     * 设置栅格规则的辅助布局的adapter
     *
     * @param adapter 栅格规则的辅助布局的adapter
     */
    public void setAdapter(String adapter) {
        this.adapter = adapter;
    }

    /**
     * 设置是哪种断点规则
     *
     * @param breakPointType 断点规则，用于标识不同前缀。
     */
    public void setBreakPointType(int breakPointType) {
        this.breakPointType = breakPointType;
    }

    /**
     * 设置参照对象
     *
     * @param reference 参照对象（例如：window）
     */
    public void setReference(String reference) {
        this.reference = reference;
    }

    /**
     * 设置参与布局计算的componentId
     *
     * @param referenceComponentId componentId
     */
    public void setReferenceComponentId(int referenceComponentId) {
        this.referenceComponentId = referenceComponentId;
    }

    /**
     * 返回一个描述当前网格规则的字符串表示
     *
     * @return 返回字符串，表示当前网格规则
     */
    @Override
    public String toString() {
        // The counter advances only for non-null ops, so the labels have no gaps. For example, ops
        // [a, null, b] print as gridOp0 and gridOp1.
        StringBuffer result = new StringBuffer();
        int i = 0;
        result.append("GridRule{");
        for (GridOp gridOp : gridOps) {
            if (gridOp != null) {
                result.append("gridOp");
                result.append(i);
                result.append("=");
                result.append(gridOp.toString());
                result.append("\n");
                i++;
            }
        }
        // reference and adapter can be null after their setters, and are then left out of the
        // text.
        if (reference != null) {
            result.append(", reference=");
            result.append(reference.toString());
            result.append("\n");
        }
        if (adapter != null) {
            result.append(", adapter=");
            result.append(adapter.toString());
            result.append("\n");
        }
        result.append('}');

        return result.toString();
    }

    /**
     * 构造者
     */
    public static class Builder {
        /**
         * 栅格布局规则
         */
        GridRule gridRule;

        /**
         * gridOp的构造者
         */
        GridOp.Builder minOpBuilder;
        GridOp.Builder smallOpBuilder;
        GridOp.Builder mediumOpBuilder;
        GridOp.Builder largeOpBuilder;
        GridOp.Builder maxOpBuilder;

        /**
         * 构造函数，断点级别依次为min/small/medium/large/max
         */
        public Builder() {
            // The five op builders get levels 1, 2, 4, 8 and 16 for min, small, medium, large and
            // max. Levels 2, 4 and 8 are the ones VGridRecyclerView maps to horizontal columns.
            gridRule = new GridRule();
            minOpBuilder = new GridOp.Builder(1);
            smallOpBuilder = new GridOp.Builder(2);
            mediumOpBuilder = new GridOp.Builder(4);
            largeOpBuilder = new GridOp.Builder(8);
            maxOpBuilder = new GridOp.Builder(16);
        }

        /**
         * 调用gridOp构造者中的{@link GridOp.Builder#childColumn(float)}函数，设置当前gridOp布局下，子控件占据的列数
         *
         * @param small  当布局在small状态时，子控件占据的列数
         * @param medium 当布局在medium状态时，子控件占据的列数
         * @param large  当布局在large状态时，子控件占据的列数
         * @return GridRule.Builder
         */
        public Builder childColumn(float small, float medium, float large) {
            // The three-argument setters touch only small, medium and large; min and max are left
            // as they were.
            smallOpBuilder.childColumn(small);
            mediumOpBuilder.childColumn(medium);
            largeOpBuilder.childColumn(large);
            return this;
        }

        /**
         * 调用gridOp构造者中的{@link GridOp.Builder#childGutter(int)}函数，设置子控件的间隔
         *
         * @param small  当布局在small状态时，子控件的间隔
         * @param medium 当布局在medium状态时，子控件的间隔
         * @param large  当布局在large状态时，子控件的间隔
         * @return GridRule.Builder
         */
        public Builder childGutter(int small, int medium, int large) {
            smallOpBuilder.childGutter(small);
            mediumOpBuilder.childGutter(medium);
            largeOpBuilder.childGutter(large);
            return this;
        }

        /**
         * 调用gridOp构造者中的{@link GridOp.Builder#childSpan(float)}函数，设置该布局下，子控件占据多少格
         *
         * @param small  当布局在small状态时，该布局下，子控件占据多少格
          @param medium 当布局在medium状态时，该布局下，子控件占据多少格
          @param large  当布局在large状态时，该布局下，子控件占据多少格
         * @return GridRule.Builder
         */
        public Builder childSpan(float small, float medium, float large) {
            smallOpBuilder.childSpan(small);
            mediumOpBuilder.childSpan(medium);
            largeOpBuilder.childSpan(large);
            return this;
        }

        /**
         * 调用gridOp构造者中的{@link GridOp.Builder#column(int)}函数，设置该gridOp布局总列数
         *
         * @param small  当布局在small状态时，该gridOp布局总列数
         * @param medium 当布局在medium状态时，该gridOp布局总列数
         * @param large  当布局在large状态时，该gridOp布局总列数
         * @return GridRule.Builder
         */
        public Builder column(int small, int medium, int large) {
            smallOpBuilder.column(small);
            mediumOpBuilder.column(medium);
            largeOpBuilder.column(large);
            return this;
        }

        /**
         * 调用gridOp构造者中的{@link GridOp.Builder#columnValue(int)}函数，将当前值设置为列数
         *
         * @param small  当布局在small状态时，当前值将被设置为列数
         * @param medium 当布局在medium状态时，当前值将被设置为列数
         * @param large  当布局在large状态时，当前值将被设置为列数
         * @return GridRule.Builder
         */
        public Builder columnValue(int small, int medium, int large) {
            smallOpBuilder.columnValue(small);
            mediumOpBuilder.columnValue(medium);
            largeOpBuilder.columnValue(large);
            return this;
        }

        /**
         * 调用gridOp构造者中的{@link GridOp.Builder#gutter(int)}函数，设置该布局下的装饰
         *
         * @param small  当布局在small状态时，该布局下的装饰
         * @param medium 当布局在medium状态时，该布局下的装饰
         * @param large  当布局在large状态时，该布局下的装饰
         * @return GridRule.Builder
         */
        public Builder gutter(int small, int medium, int large) {
            smallOpBuilder.gutter(small);
            mediumOpBuilder.gutter(medium);
            largeOpBuilder.gutter(large);
            return this;
        }

        /**
         * 调用gridOp构造者中的{@link GridOp.Builder#heightLevels(java.util.List)}函数，设置当前布局高度可以使用的高度规格
         *
         * @param small  当布局在small状态时，当前布局高度可以使用的高度规格
         * @param medium 当布局在medium状态时，当前布局高度可以使用的高度规格
         * @param large  当布局在large状态时，当前布局高度可以使用的高度规格
         * @return GridRule.Builder
         */
        public Builder heightLevels(
                List<Integer> small,
                List<Integer> medium,
                List<Integer> large) {
            smallOpBuilder.heightLevels(small);
            mediumOpBuilder.heightLevels(medium);
            largeOpBuilder.heightLevels(large);
            return this;
        }

        /**
         * 调用gridOp构造者中的{@link GridOp.Builder#heightValues(java.util.List)}函数，设置使用该属性指定的值作为高度
         *
         * @param small  当布局在small状态时，使用该属性指定的值作为高度
         * @param medium 当布局在medium状态时，使用该属性指定的值作为高度
         * @param large  当布局在large状态时，使用该属性指定的值作为高度
         * @return GridRule.Builder
         */
        public Builder heightValues(
                List<Integer> small,
                List<Integer> medium,
                List<Integer> large) {
            smallOpBuilder.heightValues(small);
            mediumOpBuilder.heightValues(medium);
            largeOpBuilder.heightValues(large);
            return this;
        }

        /**
         * 调用gridOp构造者中的{@link GridOp.Builder#span(float)}函数，为该断点下的视图添加网格布局，指定宽度（列）
         *
         * @param span 使用该属性指定的值作为跨度
         * @return GridRule.Builder
         */
        public Builder largeOp(float span) {
            // Sets only the span for the large level; offset and order are left unchanged.
            largeOpBuilder.span(span);
            return this;
        }

        /**
         * 调用gridOp构造者中的{@link GridOp.Builder#levelValue(int)}函数，将当前值设置为levelType
         *
         * @param small  当布局在small状态时，将当前值设置为levelType
         * @param medium 当布局在medium状态时，将当前值设置为levelType
         * @param large  当布局在large状态时，将当前值设置为levelType
         * @return GridRule.Builder
         */
        public Builder levelValue(int small, int medium, int large) {
            smallOpBuilder.levelValue(small);
            mediumOpBuilder.levelValue(medium);
            largeOpBuilder.levelValue(large);
            return this;
        }

        /**
         * 调用gridOp构造者中的{@link GridOp.Builder#margin(int)}函数，设置网格容器（视图）外部的间隔
         *
         * @param small  当布局在small状态时，网格容器（视图）外部的间隔
         * @param medium 当布局在medium状态时，网格容器（视图）外部的间隔
         * @param large  当布局在large状态时，网格容器（视图）外部的间隔
         * @return GridRule.Builder
         */
        public Builder margin(int small, int medium, int large) {
            smallOpBuilder.margin(small);
            mediumOpBuilder.margin(medium);
            largeOpBuilder.margin(large);
            return this;
        }

        /**
         * 调用gridOp构造者中的{@link GridOp.Builder#span(float)}函数，为该断点下的视图添加网格布局，指定宽度（列）
         *
         * @param span 使用该属性指定的值作为跨度
         * @return GridRule.Builder
         */
        public Builder maxOp(float span) {
            maxOpBuilder.span(span);
            return this;
        }

        /**
         * 调用gridOp构造者中的{@link GridOp.Builder#span(float)}函数，为该断点下的视图添加网格布局，指定宽度（列）
         *
         * @param span 使用该属性指定的值作为跨度
         * @return GridRule.Builder
         */
        public Builder mediumOp(float span) {
            mediumOpBuilder.span(span);
            return this;
        }

        /**
         * 调用gridOp构造者中的{@link GridOp.Builder#span(float)}函数，为该断点下的视图添加网格布局，指定宽度（列）
         *
         * @param span 使用该属性指定的值作为跨度
         * @return GridRule.Builder
         */
        public Builder minOp(float span) {
            minOpBuilder.span(span);
            return this;
        }

        /**
         * 调用gridOp构造者中的{@link GridOp.Builder#span(float)}函数，为该断点下的视图添加网格布局，指定宽度（列）
         *
         * @param span 使用该属性指定的值作为跨度
         * @return GridRule.Builder
         */
        public Builder smallOp(float span) {
            smallOpBuilder.span(span);
            return this;
        }

        /**
         * 调用gridOp构造者中的{@link GridOp.Builder#span(float)}函数，为该断点下的视图添加网格布局，指定宽度（列）
         * 调用gridOp构造者中的{@link GridOp.Builder#offset(int)}函数，为该断点下的视图添加网格布局，指定偏移量
         *
         * @param span    使用该属性指定的值作为跨度
         * @param offsets 设置控件偏移量
         * @return GridRule.Builder
         */
        public Builder largeOp(float span, int offsets) {
            // The chained calls all apply to the same large-level builder.
            largeOpBuilder.span(span).offset(offsets);
            return this;
        }

        /**
         * 调用gridOp构造者中的{@link GridOp.Builder#span(float)}函数，为该断点下的视图添加网格布局，指定宽度（列）
         * 调用gridOp构造者中的{@link GridOp.Builder#offset(int)}函数，为该断点下的视图添加网格布局，指定偏移量
         *
         * @param span    使用该属性指定的值作为跨度
         * @param offsets 设置控件偏移量
         * @return GridRule.Builder
         */
        public Builder maxOp(float span, int offsets) {
            maxOpBuilder.span(span).offset(offsets);
            return this;
        }

        /**
         * 调用gridOp构造者中的{@link GridOp.Builder#span(float)}函数，为该断点下的视图添加网格布局，指定宽度（列）
         * 调用gridOp构造者中的{@link GridOp.Builder#offset(int)}函数，为该断点下的视图添加网格布局，指定偏移量
         *
         * @param span    使用该属性指定的值作为跨度
         * @param offsets 设置控件偏移量
         * @return GridRule.Builder
         */
        public Builder mediumOp(float span, int offsets) {
            mediumOpBuilder.span(span).offset(offsets);
            return this;
        }

        /**
         * 调用gridOp构造者中的{@link GridOp.Builder#span(float)}函数，为该断点下的视图添加网格布局，指定宽度（列）
         * 调用gridOp构造者中的{@link GridOp.Builder#offset(int)}函数，为该断点下的视图添加网格布局，指定偏移量
         *
         * @param span    使用该属性指定的值作为跨度
         * @param offsets 设置控件偏移量
         * @return GridRule.Builder
         */
        public Builder minOp(float span, int offsets) {
            minOpBuilder.span(span).offset(offsets);
            return this;
        }

        /**
         * 调用gridOp构造者中的{@link GridOp.Builder#span(float)}函数，为该断点下的视图添加网格布局，指定宽度（列）
         * 调用gridOp构造者中的{@link GridOp.Builder#offset(int)}函数，为该断点下的视图添加网格布局，指定偏移量
         *
         * @param span    使用该属性指定的值作为跨度
         * @param offsets 设置控件偏移量
         * @return GridRule.Builder
         */
        public Builder smallOp(float span, int offsets) {
            smallOpBuilder.span(span).offset(offsets);
            return this;
        }

        /**
         * 调用gridOp构造者中的{@link GridOp.Builder#span(float)}函数，为该断点下的视图添加网格布局，指定宽度（列）
         * 调用gridOp构造者中的{@link GridOp.Builder#offset(int) }函数，为该断点下的视图添加网格布局，指定偏移量
         * 调用gridOp构造者中的{@link GridOp.Builder#order(int)}函数，为该断点下的视图添加网格布局，指定顺序
         *
         * @param span    使用该属性指定的值作为跨度
         * @param offsets 设置控件偏移量
         * @param order   设置控件顺序
         * @return GridRule.Builder
         */
        public Builder largeOp(float span, int offsets, int order) {
            // span, offset and order are set in one chain on the large-level builder.
            largeOpBuilder.span(span).offset(offsets).order(order);
            return this;
        }

        /**
         * 调用gridOp构造者中的{@link GridOp.Builder#span(float)}函数，为该断点下的视图添加网格布局，指定宽度（列）
         * 调用gridOp构造者中的{@link GridOp.Builder#offset(int) }函数，为该断点下的视图添加网格布局，指定偏移量
         * 调用gridOp构造者中的{@link GridOp.Builder#order(int)}函数，为该断点下的视图添加网格布局，指定顺序
         *
         * @param span    使用该属性指定的值作为跨度
         * @param offsets 设置控件偏移量
         * @param order   设置控件顺序
         * @return GridRule.Builder
         */
        public Builder maxOp(float span, int offsets, int order) {
            maxOpBuilder.span(span).offset(offsets).order(order);
            return this;
        }

        /**
         * 调用gridOp构造者中的{@link GridOp.Builder#span(float)}函数，为该断点下的视图添加网格布局，指定宽度（列）
         * 调用gridOp构造者中的{@link GridOp.Builder#offset(int) }函数，为该断点下的视图添加网格布局，指定偏移量
         * 调用gridOp构造者中的{@link GridOp.Builder#order(int)}函数，为该断点下的视图添加网格布局，指定顺序
         *
         * @param span    使用该属性指定的值作为跨度
         * @param offsets 设置控件偏移量
         * @param order   设置控件顺序
         * @return GridRule.Builder
         */
        public Builder mediumOp(float span, int offsets, int order) {
            mediumOpBuilder.span(span).offset(offsets).order(order);
            return this;
        }

        /**
         * 调用gridOp构造者中的{@link GridOp.Builder#span(float)}函数，为该断点下的视图添加网格布局，指定宽度（列）
         * 调用gridOp构造者中的{@link GridOp.Builder#offset(int) }函数，为该断点下的视图添加网格布局，指定偏移量
         * 调用gridOp构造者中的{@link GridOp.Builder#order(int)}函数，为该断点下的视图添加网格布局，指定顺序
         *
         * @param span    使用该属性指定的值作为跨度
         * @param offsets 设置控件偏移量
         * @param order   设置控件顺序
         * @return GridRule.Builder
         */
        public Builder minOp(float span, int offsets, int order) {
            minOpBuilder.span(span).offset(offsets).order(order);
            return this;
        }

        /**
         * 调用gridOp构造者中的{@link GridOp.Builder#span(float)}函数，为该断点下的视图添加网格布局，指定宽度（列）
         * 调用gridOp构造者中的{@link GridOp.Builder#offset(int) }函数，为该断点下的视图添加网格布局，指定偏移量
         * 调用gridOp构造者中的{@link GridOp.Builder#order(int)}函数，为该断点下的视图添加网格布局，指定顺序
         *
         * @param span    使用该属性指定的值作为跨度
         * @param offsets 设置控件偏移量
         * @param order   设置控件顺序
         * @return GridRule.Builder
         */
        public Builder smallOp(float span, int offsets, int order) {
            smallOpBuilder.span(span).offset(offsets).order(order);
            return this;
        }

        /**
         * 调用gridOp构造者中的{@link GridOp.Builder#childColumn(float)}函数，设置当前gridOp布局下，子控件占据的列数
         *
         * @param min    当布局在min状态时，子控件占据的列数
         * @param small  当布局在small状态时，子控件占据的列数
         * @param medium 当布局在medium状态时，子控件占据的列数
         * @param large  当布局在large状态时，子控件占据的列数
         * @param max    当布局在max状态时，子控件占据的列数
         * @return GridRule.Builder
         */
        public Builder childColumn(float min, float small, float medium, float large, float max) {
            // The five-argument setters cover every level, from min to max in order.
            minOpBuilder.childColumn(min);
            smallOpBuilder.childColumn(small);
            mediumOpBuilder.childColumn(medium);
            largeOpBuilder.childColumn(large);
            maxOpBuilder.childColumn(max);
            return this;
        }

        /**
         * 调用gridOp构造者中的{@link GridOp.Builder#childGutter(int)}函数，设置子控件的间隔
         *
         * @param min    当布局在min状态时，子控件的间隔
         * @param small  当布局在small状态时，子控件的间隔
         * @param medium 当布局在medium状态时，子控件的间隔
         * @param large  当布局在large状态时，子控件的间隔
         * @param max    当布局在max状态时，子控件的间隔
         * @return GridRule.Builder
         */
        public Builder childGutter(int min, int small, int medium, int large, int max) {
            minOpBuilder.childGutter(min);
            smallOpBuilder.childGutter(small);
            mediumOpBuilder.childGutter(medium);
            largeOpBuilder.childGutter(large);
            maxOpBuilder.childGutter(max);
            return this;
        }

        /**
         * 调用gridOp构造者中的{@link GridOp.Builder#childSpan(float)}函数，设置该布局下，子控件占据多少格
         *
         * @param min    当布局在min状态时，该布局下，子控件占据多少格
         * @param small  当布局在small状态时，该布局下，子控件占据多少格
         * @param medium 当布局在medium状态时，该布局下，子控件占据多少格
         * @param large  当布局在large状态时，该布局下，子控件占据多少格
         * @param max    当布局在max状态时，该布局下，子控件占据多少格
         * @return GridRule.Builder
         */
        public Builder childSpan(float min, float small, float medium, float large, float max) {
            minOpBuilder.childSpan(min);
            smallOpBuilder.childSpan(small);
            mediumOpBuilder.childSpan(medium);
            largeOpBuilder.childSpan(large);
            maxOpBuilder.childSpan(max);
            return this;
        }

        /**
         * 调用gridOp构造者中的{@link GridOp.Builder#column(int)}函数，设置该gridOp布局总列数
         *
         * @param min    当布局在min状态时，该gridOp布局总列数
         * @param small  当布局在small状态时，该gridOp布局总列数
         * @param medium 当布局在medium状态时，该gridOp布局总列数
         * @param large  当布局在large状态时，该gridOp布局总列数
         * @param max    当布局在max状态时，该gridOp布局总列数
         * @return GridRule.Builder
         */
        public Builder column(int min, int small, int medium, int large, int max) {
            minOpBuilder.column(min);
            smallOpBuilder.column(small);
            mediumOpBuilder.column(medium);
            largeOpBuilder.column(large);
            maxOpBuilder.column(max);
            return this;
        }

        /**
         * 调用gridOp构造者中的{@link GridOp.Builder#columnValue(int)}函数，将当前值设置为列数
         *
         * @param min    当布局在min状态时，当前值将被设置为列数
         * @param small  当布局在small状态时，当前值将被设置为列数
         * @param medium 当布局在medium状态时，当前值将被设置为列数
         * @param large  当布局在large状态时，当前值将被设置为列数
         * @param max    当布局在max状态时，当前值将被设置为列数
         * @return GridRule.Builder
         */
        public Builder columnValue(int min, int small, int medium, int large, int max) {
            minOpBuilder.columnValue(min);
            smallOpBuilder.columnValue(small);
            mediumOpBuilder.columnValue(medium);
            largeOpBuilder.columnValue(large);
            maxOpBuilder.columnValue(max);
            return this;
        }

        /**
         * 调用gridOp构造者中的{@link GridOp.Builder#gutter(int)}函数，设置该布局下的装饰
         *
         * @param min    当布局在min状态时，该布局下的装饰
         * @param small  当布局在small状态时，该布局下的装饰
         * @param medium 当布局在medium状态时，该布局下的装饰
         * @param large  当布局在large状态时，该布局下的装饰
         * @param max    当布局在max状态时，该布局下的装饰
         * @return GridRule.Builder
         */
        public Builder gutter(int min, int small, int medium, int large, int max) {
            minOpBuilder.gutter(min);
            smallOpBuilder.gutter(small);
            mediumOpBuilder.gutter(medium);
            largeOpBuilder.gutter(large);
            maxOpBuilder.gutter(max);
            return this;
        }

        /**
         * 调用gridOp构造者中的{@link GridOp.Builder#heightLevels(java.util.List)}函数，设置当前布局高度可以使用的高度规格
         *
         * @param min    当布局在min状态时，当前布局高度可以使用的高度规格
         * @param small  当布局在small状态时，当前布局高度可以使用的高度规格
         * @param medium 当布局在medium状态时，当前布局高度可以使用的高度规格
         * @param large  当布局在large状态时，当前布局高度可以使用的高度规格
         * @param max    当布局在max状态时，当前布局高度可以使用的高度规格
         * @return GridRule.Builder
         */
        public Builder heightLevels(
                List<Integer> min,
                List<Integer> small,
                List<Integer> medium,
                List<Integer> large,
                List<Integer> max) {
            minOpBuilder.heightLevels(min);
            smallOpBuilder.heightLevels(small);
            mediumOpBuilder.heightLevels(medium);
            largeOpBuilder.heightLevels(large);
            maxOpBuilder.heightLevels(max);
            return this;
        }

        /**
         * 调用gridOp构造者中的{@link GridOp.Builder#heightValues(java.util.List)}函数，设置使用该属性指定的值作为高度
         *
         * @param min    当布局在min状态时，使用该属性指定的值作为高度
         * @param small  当布局在small状态时，使用该属性指定的值作为高度
         * @param medium 当布局在medium状态时，使用该属性指定的值作为高度
         * @param large  当布局在large状态时，使用该属性指定的值作为高度
         * @param max    当布局在max状态时，使用该属性指定的值作为高度
         * @return GridRule.Builder
         */
        public Builder heightValues(
                List<Integer> min,
                List<Integer> small,
                List<Integer> medium,
                List<Integer> large,
                List<Integer> max) {
            minOpBuilder.heightValues(min);
            smallOpBuilder.heightValues(small);
            mediumOpBuilder.heightValues(medium);
            largeOpBuilder.heightValues(large);
            maxOpBuilder.heightValues(max);
            return this;
        }

        /**
         * 调用gridOp构造者中的{@link GridOp.Builder#levelValue(int)}函数，将当前值设置为levelType
         *
         * @param min    当布局在min状态时，将当前值设置为levelType
         * @param small  当布局在small状态时，将当前值设置为levelType
         * @param medium 当布局在medium状态时，将当前值设置为levelType
         * @param large  当布局在large状态时，将当前值设置为levelType
         * @param max    当布局在max状态时，将当前值设置为levelType
         * @return GridRule.Builder
         */
        public Builder levelValue(int min, int small, int medium, int large, int max) {
            minOpBuilder.levelValue(min);
            smallOpBuilder.levelValue(small);
            mediumOpBuilder.levelValue(medium);
            largeOpBuilder.levelValue(large);
            maxOpBuilder.levelValue(max);
            return this;
        }

        /**
         * 调用gridOp构造者中的{@link GridOp.Builder#margin(int)}函数，设置网格容器（视图）外部的间隔
         *
         * @param min    当布局在min状态时，网格容器（视图）外部的间隔
         * @param small  当布局在small状态时，网格容器（视图）外部的间隔
         * @param medium 当布局在medium状态时，网格容器（视图）外部的间隔
         * @param large  当布局在large状态时，网格容器（视图）外部的间隔
         * @param max    当布局在max状态时，网格容器（视图）外部的间隔
         * @return GridRule.Builder
         */
        public Builder margin(int min, int small, int medium, int large, int max) {
            minOpBuilder.margin(min);
            smallOpBuilder.margin(small);
            mediumOpBuilder.margin(medium);
            largeOpBuilder.margin(large);
            maxOpBuilder.margin(max);
            return this;
        }

        /**
         * 设置栅格的规则的辅助布局的adapter，适配器
         *
         * @param adapterName 设置栅格的规则的辅助布局的adapter，适配器
         * @return GridRule.Builder
         */
        public Builder adapter(String adapterName) {
            // Stored on the rule and on every op builder, so rule and ops agree. It must be called
            // before build for the ops to get it.
            gridRule.setAdapter(adapterName);
            minOpBuilder.adapter(adapterName);
            smallOpBuilder.adapter(adapterName);
            mediumOpBuilder.adapter(adapterName);
            largeOpBuilder.adapter(adapterName);
            maxOpBuilder.adapter(adapterName);
            return this;
        }

        /**
         * 添加监听者
         *
         * @param breakPointChangeListener 监听者
         * @return GridRule.Builder
         */
        public Builder addBreakPointChangeListener(BreakPointChangeListener breakPointChangeListener) {
            // Goes straight to the rule, so it takes effect even after build, since build returns
            // this same rule object.
            gridRule.addBreakPointListener(breakPointChangeListener);
            return this;
        }

        /**
         * 设置是哪种断点规则
         *
         * @param breakPointType 断点规则，用于标识不同前缀。
         * @return GridRule.Builder
         */
        public Builder breakPointType(int breakPointType) {
            // Written to the rule and to every level's op builder. Only builders that have not
            // been built yet pass it on to ops.
            gridRule.setBreakPointType(breakPointType);
            minOpBuilder.breakPointType(breakPointType);
            smallOpBuilder.breakPointType(breakPointType);
            mediumOpBuilder.breakPointType(breakPointType);
            largeOpBuilder.breakPointType(breakPointType);
            maxOpBuilder.breakPointType(breakPointType);
            return this;
        }

        /**
         * 构建GridRule
         *
         * @return 生成一个GridRule对象
         */
        public GridRule build() {
            // Each call appends five new ops to the same rule and returns that same rule. Calling
            // build twice leaves ten ops in it.
            gridRule.addGridOp(minOpBuilder.build());
            gridRule.addGridOp(smallOpBuilder.build());
            gridRule.addGridOp(mediumOpBuilder.build());
            gridRule.addGridOp(largeOpBuilder.build());
            gridRule.addGridOp(maxOpBuilder.build());
            return gridRule;
        }

        /**
         * 设置固定宽度，作用于所有断点下的gridOp
         *
         * @param fixedWidth 是否启用固定宽度模式。
         * @return GridRule.Builder 返回当前的Builder对象，以便进行链式调用。
         */
        public Builder fixedWidth(boolean fixedWidth) {
            // The rule has no fixed-width field, so this only reaches the op builders. The
            // per-level setters write the same builders, so whichever call comes last wins for
            // that level.
            minOpBuilder.setFixedWidth(fixedWidth);
            smallOpBuilder.setFixedWidth(fixedWidth);
            mediumOpBuilder.setFixedWidth(fixedWidth);
            largeOpBuilder.setFixedWidth(fixedWidth);
            maxOpBuilder.setFixedWidth(fixedWidth);
            return this;
        }

        /**
         * large规则下,是否保持固定宽度
         *
         * @param fixedWidth 是否保持固定宽度
         * @return GridRule.Builder 返回当前的Builder对象，以便进行链式调用。
         */
        public Builder largeFixedWidth(boolean fixedWidth) {
            // Affects only the large level. It is overwritten if fixedWidth is called afterwards.
            largeOpBuilder.setFixedWidth(fixedWidth);
            return this;
        }

        /**
         * medium规则下,是否保持固定宽度
         *
         * @param fixedWidth 是否保持固定宽度
         * @return GridRule.Builder 返回当前的Builder对象，以便进行链式调用。
         */
        public Builder mediumFixedWidth(boolean fixedWidth) {
            // Affects only the medium level. A later fixedWidth call replaces it.
            mediumOpBuilder.setFixedWidth(fixedWidth);
            return this;
        }

        /**
         * 设置栅格规则计算的参照对象
         *
         * @param reference 参照对象（例如：window）
         * @return GridRule.Builder 返回当前的Builder对象，以便进行链式调用。
         */
        public Builder reference(String reference) {
            // Copied to the rule and to all five op builders. Ops built earlier do not see later
            // changes.
            gridRule.setReference(reference);
            minOpBuilder.reference(reference);
            smallOpBuilder.reference(reference);
            mediumOpBuilder.reference(reference);
            largeOpBuilder.reference(reference);
            maxOpBuilder.reference(reference);
            return this;
        }

        /**
         * 参与布局计算的componentId
         *
         * @param componentId 参与布局计算的componentId
         * @return GridRule.Builder 返回当前的Builder对象，以便进行链式调用。
         */
        public Builder referenceComponentId(int componentId) {
            // Propagated to the rule and every op builder, as with reference.
            gridRule.setReferenceComponentId(componentId);
            minOpBuilder.referenceComponentId(componentId);
            smallOpBuilder.referenceComponentId(componentId);
            mediumOpBuilder.referenceComponentId(componentId);
            largeOpBuilder.referenceComponentId(componentId);
            maxOpBuilder.referenceComponentId(componentId);
            return this;
        }

        /**
         * 移除监听者
         *
         * @param breakPointChangeListener 监听者
         * @return GridRule.Builder
         */
        public Builder removeBreakPointChangeListener(BreakPointChangeListener breakPointChangeListener) {
            // Removal uses equals and drops only the first matching entry. It acts on the rule
            // directly, even after build.
            gridRule.removeBreakPointListener(breakPointChangeListener);
            return this;
        }

        /**
         * small规则下,是否保持固定宽度
         *
         * @param fixedWidth 是否保持固定宽度
         * @return GridRule.Builder 返回当前的Builder对象，以便进行链式调用。
         */
        public Builder smallFixedWidth(boolean fixedWidth) {
            // Affects only the small level. A later fixedWidth call replaces it.
            smallOpBuilder.setFixedWidth(fixedWidth);
            return this;
        }

    }
}
