/*
 * Draws a small X as two diagonal strokes across a 6 by 6 box, three pixels thick and styled
 * through the cross-button style class.
 */
package com.dorvevik.uploader.ui.control;

import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;

public class CrossButton extends Path {

    public CrossButton() {

        init();
    }

    private void init() {
        getElements().addAll(

                new MoveTo(0, 0),
                new LineTo(6, 6),
                new MoveTo(6, 0),
                new LineTo(0, 6)
        );

        setStrokeWidth(3);

        getStyleClass().add("cross-button");
    }
}
