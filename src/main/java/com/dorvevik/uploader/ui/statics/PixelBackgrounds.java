/*
 * Backgrounds shared by many nodes, so each fill is built once at class load; the class holds only
 * constants and cannot be instantiated.
 */
package com.dorvevik.uploader.ui.statics;

import javafx.geometry.Insets;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.paint.Color;

public final class PixelBackgrounds {

    /**
     * Square corners and no insets, so the fill covers the whole region.
     */
    public static final Background bgTransparent = new Background(new BackgroundFill(Color.TRANSPARENT, CornerRadii.EMPTY, Insets.EMPTY));
    public static final Background bgWhiteEmptyEmpty = new Background(new BackgroundFill(Color.WHITE, CornerRadii.EMPTY, Insets.EMPTY));
    /**
     * The selection strip of an item whose metadata was saved.
     */
    public static final Background selectPaneSavedBg = new Background(new BackgroundFill(Color.rgb(60, 179, 113, 0.6), CornerRadii.EMPTY, Insets.EMPTY));

    /**
     * Private so the class serves only as a holder of constants.
     */
    private PixelBackgrounds() {
    }
}
