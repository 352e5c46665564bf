/*
 * A closable label that keeps its text and, on close, removes itself from a FlowPane parent; under
 * any other parent the close event is left unconsumed.
 */
package com.dorvevik.uploader.ui.control;

import javafx.scene.Parent;
import javafx.scene.layout.FlowPane;

public class Filter extends Span {

    private String name;


    public Filter(String text) {
        super(text);

        this.name = text;

        setOnClose(event -> {
            final Parent parent = getParent();
            if (parent instanceof FlowPane) {
                ((FlowPane) parent).getChildren().remove(this);
                event.consume();
            }
        });

        addStyleClass("filter");
    }
}
