package com.vivo.penengine.easypicker.listener;

/**
 * Changes of the brush data (colours, current pen, eraser type, favourites) that the easy
 * picker's menus show.
 */
public interface BrushDataChangeListener {
    void onBrushColorChange();

    void onCurrentPenInfoChange();

    /**
     * @param penType the new pen type, -1 when none of the favourite brushes is current
     */
    void onCurrentPenTypeChange(int penType);

    void onEraserTypeChange();

    void onFavoriteBrushCountChange();

    /**
     * @param color the colour under the finger while it moves over the spectrum
     */
    void onSpectraColorSelecting(int color);
}
