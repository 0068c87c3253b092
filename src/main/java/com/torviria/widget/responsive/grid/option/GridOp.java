/*
 * Holds the grid settings for a grid layout and its child views: breakpoint data, the per-child
 * pair settings, the child span settings and an optional GridLayout. The nested Builder creates a
 * BreakPoint from a width plus a fresh GridPair and GridChild, and each of its chained methods
 * forwards one value to a setter on one of those three objects. build() passes the same three
 * instances to the three-argument constructor, so gridLayout stays null until withSize or
 * withIndex supplies one. toString prints only the parts that are not null.
 */
package com.torviria.widget.responsive.grid.option;

import java.util.List;

import grid.GridLayout;

/**
 * 封装了栅格布局及其子view所需要设置的各种栅格属性
 */
public class GridOp {

    /**
     * 栅格断点配置数据，包括列数、边间距等
     */
    private BreakPoint breakPoint;

    /**
     *  栅格容器内children的配置信息，包括所占列数，偏移量等
     */
    private GridPair gridPair;

    /**
     * 栅格子容器的配置信息，里面存放栅格容器内容占列数span的信息
     */
    private GridChild gridChild;

    /**
     * 栅格布局
     */
    private GridLayout gridLayout;

    /**
     * Leaves gridLayout null; Builder.build uses this form, so a layout must be attached later
     * through withSize or withIndex.
     */
    public GridOp(BreakPoint breakPoint, GridPair gridPair, GridChild gridChild) {
        this.breakPoint = breakPoint;
        this.gridPair = gridPair;
        this.gridChild = gridChild;
    }

    /**
     * Stores all four references as given, with no copies and no null checks.
     */
    public GridOp(BreakPoint breakPoint, GridLayout gridLayout, GridPair gridPair, GridChild gridChild) {
        this.breakPoint = breakPoint;
        this.gridLayout = gridLayout;
        this.gridPair = gridPair;
        this.gridChild = gridChild;
    }

    /**
     * 获取栅格容器断点配置数据BreakPoint
     */
    public BreakPoint getBreakPoint() {
        return breakPoint;
    }

    /**
     *  获取栅格子容器的配置信息，里面存放栅格容器内容占列数span的信息
     */
    public GridChild getGridChild() {
        return gridChild;
    }

    /**
     *  获取栅格布局
     */
    public GridLayout getGridLayout() {
        return gridLayout;
    }

    /**
     *  获取GridPair
     */
    public GridPair getGridPair() {
        return gridPair;
    }

    /**
     * 设置BreakPoint
     */
    public void setBreakPoint(BreakPoint breakPoint) {
        this.breakPoint = breakPoint;
    }

    /**
     * Mutates and returns this same instance rather than a new one, so it can be chained straight
     * after build(); it stores width into index and height into size, and replaces any earlier
     * gridLayout.
     */
    public GridOp withSize(int width, int height, GridLayout gridLayout) {
        this.index = width;
        this.size = height;
        this.gridLayout = gridLayout;
        return this;
    }

    /**
     * Also mutates this instance; size keeps whatever withSize last stored, or 0 if withSize was
     * never called.
     */
    public GridOp withIndex(int index, GridLayout gridLayout) {
        this.index = index;
        this.gridLayout = gridLayout;
        return this;
    }


    @Override
    public String toString() {
        // Each part is written only when non-null, followed by a newline, and every part after
        // breakPoint starts with ", "; with only gridPair set the result is "GridOp{,
        // GridPair=...\n}", and with nothing set it is "GridOp{}".
        final StringBuffer sb = new StringBuffer("GridOp{");
        if(null != breakPoint){
            sb.append("BreakPoint=");
            sb.append(breakPoint.toString());
            sb.append("\n");
        }

        if(null != gridLayout){
            sb.append(", GridLayout=");
            sb.append(gridLayout.toString());
            sb.append("\n");
        }

        if(null != gridPair){
            sb.append(", GridPair=");
            sb.append(gridPair.toString());
            sb.append("\n");
        }
        if(null != gridChild){
            sb.append(", GridPair=");
            sb.append(gridChild.toString());
            sb.append("\n");
        }
        sb.append('}');
        return sb.toString();
    }

    /**
     * Each Builder owns one BreakPoint, GridPair and GridChild, and build() hands over those same
     * objects, so calling a Builder method after build() also changes the GridOp already built,
     * and a second build() shares them with the first.
     */
    public static class Builder {

        /**
         * 断点配置信息
         */
        BreakPoint breakPoint;

        /**
         * 栅格容器内children的配置信息，包括所占列数，偏移量等
         */
        GridPair gridPair;

        /**
         *  栅格子容器的配置信息，里面存放栅格容器内容占列数span的信息
         */
        GridChild gridChild;

        /**
         * The width goes only into the BreakPoint constructor; GridPair and GridChild start with
         * whatever their no-argument constructors set.
         */
        public Builder(int width) {
            breakPoint = new BreakPoint(width);
            gridPair = new GridPair();
            gridChild = new GridChild();
        }

        /**
         *  适配器
         */
        public Builder adapter(String type) {
            breakPoint.setAdapter(type);
            return this;
        }

        /**
         * 断点类型
         */
        public Builder breakPointType(int breakPointType){
            breakPoint.setBreakPointType(breakPointType);
            return this;
        }

        /**
         * Returns a GridOp whose gridLayout is null.
         */
        public GridOp build() {
            return new GridOp(breakPoint, gridPair, gridChild);
        }

        /**
         * 栅格容器内所有child均分列数
         */
        public Builder childColumn(float childColumn) {
            // This method and the two below write to gridChild, the settings shared by all
            // children, unlike span and offset, which go to gridPair.
            this.gridChild.setChildColumn(childColumn);
            return this;
        }

        /**
         * 子View水平外边距
         */
        public Builder childGutter(int childGutter){
            this.gridChild.setChildGutter(childGutter);
            return this;
        }

        /**
         *  栅格容器内所有child的span
         */
        public Builder childSpan(float childSpan) {
            this.gridChild.setChildSpan(childSpan);
            return this;
        }

        /**
         * 设置栅格列数
         */
        public Builder column(int column){
            // column and columnValue are forwarded to two separate BreakPoint setters; nothing
            // here keeps them consistent with each other.
            breakPoint.setColumn(column);
            return this;
        }

        /**
         * 栅格容器的实际列数
         */
        public Builder columnValue(int columnValue){
            breakPoint.setColumnValue(columnValue);
            return this;
        }

        /**
         * 列間距
         */
        public Builder gutter(int gutter){
            breakPoint.setGutter(gutter);
            return this;
        }

        /**
         * 高度挡位
         */
        public Builder heightLevels(List<Integer> heightLevels){
            // The list is passed on as given, with no null or size check here.
            this.breakPoint.setHeightLevels(heightLevels);
            return this;
        }

        /**
         * 存储高度法对应的挡位高度值
         */
        public Builder heightValues(List<Integer> heightValues){
            this.breakPoint.setHeightValues(heightValues);
            return this;
        }

        /**
         * 设置高度法断点位
         */
        public Builder levelValue(int levelValue){
            breakPoint.setLevelValue(levelValue);
            return this;
        }

        /**
         *  页面边距
         */
        public Builder margin(int margin){
            breakPoint.setMargin(margin);
            return this;
        }

        /**
         * 栅格容器内child的偏移量
         */
        public Builder offset(int offset){
            // Writes to gridPair, the same object that order, span and setFixedWidth update.
            this.gridPair.setOffset(offset);;
            return this;
        }

        /**
         * 栅格容器内child的移动偏移
         */
        public Builder order(int order){
            this.gridPair.setOrder(order);
            return this;
        }

        /**
         *  位置参考类型
         */
        public Builder reference(String reference){
            breakPoint.setReference(reference);
            return this;
        }

        /**
         * 参考控件ID
         */
        public Builder referenceComponentId(int referenceComponentId){
            breakPoint.setReferenceComponentId(referenceComponentId);
            return this;
        }

        /**
         * 是否固定宽度
         */
        public Builder setFixedWidth( boolean isFixedWidth){
            this.gridPair.setFixedWidth(isFixedWidth);
            return this;
        }

        /**
         *  栅格容器内child个体横跨列数
         */
        public Builder span( float span){
            this.gridPair.setSpan(span);
            return this;
        }
    }

    /**
     * size and index are written only by withSize and withIndex and start at 0.
     */
    private int size;

    private int index;
}
