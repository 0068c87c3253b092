/*
 * A mutable set of start values for a side view, filled through chained setters that each return
 * this and read directly as package fields by the start strategy. No setter checks its value; a
 * field left unset keeps the Java default (0, false or null). toString shows only some of the
 * fields.
 */
package com.vivo.rxui.view.sideview;

/**
 * What a side view's start strategy decides from: the show type, the state and sizes the view has
 * and what the user last chose.
 */
public class SideInitParam {
    /**
     * DefaultSideStrategy treats 1 as a side docked beside the content and 2 as a side of the
     * whole width.
     */
    int showType;
    int lastShowType;
    boolean enableSlide;
    boolean edit;
    boolean stateChanged;
    /**
     * DefaultSideStrategy reads 0 as the user having closed the side, so a show type 1 side whose
     * state was never set starts hidden.
     */
    int saveCompressState;
    int currentState;
    /**
     * A share of the window width, used only above 0, for a supply side on a phone: 0.5 on a 1080
     * pixel window gives 540.
     */
    float phoneSupplySideWidthProp;
    /**
     * Returned unchanged as the side width in portrait when neither a dragged width nor the phone
     * share applies; the landscape width plays the same part in landscape.
     */
    int portraitSideWidth;
    int landscapeSideWidth;
    boolean autoSwitchNavigation;
    SideSizeDimensionConfig sizeDimensionConfig;
    /**
     * When set, a dragged width above 0 for the device takes the place of the other widths; null
     * skips it.
     */
    SideDynamicState sideDynamicState;
    /**
     * Makes DefaultSideStrategy answer with the supply states 2 and 3 instead of 1 and 0.
     */
    boolean contentSide;
    SideView parentSideView;
    boolean isContentSideView;
    boolean supplySuspended;

    public SideInitParam setShowType(int showType) {
        this.showType = showType;
        return this;
    }

    /**
     * Sets the same field as setShowType.
     */
    public SideInitParam setSideShowType(int sideShowType) {
        return setShowType(sideShowType);
    }

    public SideInitParam setLastShowType(int lastShowType) {
        this.lastShowType = lastShowType;
        return this;
    }

    public SideInitParam setEnableSlide(boolean enableSlide) {
        this.enableSlide = enableSlide;
        return this;
    }

    public SideInitParam setEdit(boolean edit) {
        this.edit = edit;
        return this;
    }

    public SideInitParam setStateChanged(boolean stateChanged) {
        this.stateChanged = stateChanged;
        return this;
    }

    public SideInitParam setSaveCompressState(int saveCompressState) {
        this.saveCompressState = saveCompressState;
        return this;
    }

    public SideInitParam setCurrentState(int currentState) {
        this.currentState = currentState;
        return this;
    }

    public SideInitParam setPhoneSupplySideWidthProp(float phoneSupplySideWidthProp) {
        this.phoneSupplySideWidthProp = phoneSupplySideWidthProp;
        return this;
    }

    public SideInitParam setPortraitSideWidth(int portraitSideWidth) {
        this.portraitSideWidth = portraitSideWidth;
        return this;
    }

    public SideInitParam setLandscapeSideWidth(int landscapeSideWidth) {
        this.landscapeSideWidth = landscapeSideWidth;
        return this;
    }

    public SideInitParam setAutoSwitchNavigation(boolean autoSwitchNavigation) {
        this.autoSwitchNavigation = autoSwitchNavigation;
        return this;
    }

    public SideInitParam setSizeDimensionConfig(SideSizeDimensionConfig sizeDimensionConfig) {
        this.sizeDimensionConfig = sizeDimensionConfig;
        return this;
    }

    public SideInitParam setSideDynamicState(SideDynamicState sideDynamicState) {
        this.sideDynamicState = sideDynamicState;
        return this;
    }

    public SideInitParam setContentSide(boolean contentSide) {
        this.contentSide = contentSide;
        return this;
    }

    public SideInitParam setParentSideView(SideView parentSideView) {
        this.parentSideView = parentSideView;
        return this;
    }

    public SideInitParam setIsContentSideView(boolean isContentSideView) {
        this.isContentSideView = isContentSideView;
        return this;
    }

    public SideInitParam setSupplySuspended(boolean supplySuspended) {
        this.supplySuspended = supplySuspended;
        return this;
    }

    @Override
    public String toString() {
        return "SideInitParam{showType=" + showType + ", lastShowType=" + lastShowType + ", edit=" + edit
                + ", stateChanged=" + stateChanged + ", saveCompressState=" + saveCompressState
                + ", currentState=" + currentState + ", contentSide=" + contentSide + "}";
    }
}
