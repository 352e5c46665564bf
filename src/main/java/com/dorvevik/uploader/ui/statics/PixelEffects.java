/*
 * Drop shadows shared across the interface, graded from light to heavy by opacity, blur radius and
 * offset.
 */
package com.dorvevik.uploader.ui.statics;

import javafx.scene.effect.BlurType;
import javafx.scene.effect.DropShadow;
import javafx.scene.paint.Color;

public final class PixelEffects {

    /**
     * Arguments are blur type, colour, radius, spread, then x and y offset: a 3-pixel Gaussian
     * blur cast 1 pixel down.
     */
    public static final DropShadow dropShadow = new DropShadow(BlurType.GAUSSIAN, Color.rgb(0, 0, 0, 0.3), 3, 0, 0, 1);
    public static final DropShadow dropShadowListView = new DropShadow(BlurType.GAUSSIAN, Color.rgb(0, 0, 0, 0.3), 8, 0, 0, 2);
    public static final DropShadow dropShadowMessage = new DropShadow(BlurType.GAUSSIAN, Color.rgb(0, 0, 0, 0.4), 12, 0, 0, 3);
    /**
     * The x offset of -3 casts this shadow to the left instead of downward.
     */
    public static final DropShadow dropShadowSettings = new DropShadow(BlurType.GAUSSIAN, Color.rgb(0, 0, 0, 0.4), 15, 0, -3, 0);
    public static final DropShadow dropShadowToolTip = new DropShadow(BlurType.GAUSSIAN, Color.rgb(0, 0, 0, 0.5), 10, 0, 0, 2);

    /**
     * Private so no instance is ever made.
     */
    private PixelEffects() {
    }
}
