package com.vivo.widget.hover.scene;

/**
 * A single, stand-alone target: the highlight is centred on the view.
 */
public class SingleScene extends HoverScene {
}
