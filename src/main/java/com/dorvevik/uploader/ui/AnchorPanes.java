/*
 * Static helpers that set all four AnchorPane anchors of a node; the one-value form with 0
 * stretches the node to fill its AnchorPane parent.
 */
package com.dorvevik.uploader.ui;

import javafx.scene.Node;
import javafx.scene.layout.AnchorPane;

public final class AnchorPanes {

    public static void align(Node node, Double value) {
        align(node, value, value, value, value);
    }

    /**
     * Arguments go in the order right, left, top, bottom, not clockwise.
     */
    public static void align(Node node, Double right, Double left, Double top, Double bottom) {
        AnchorPane.setRightAnchor(node, right);
        AnchorPane.setLeftAnchor(node, left);
        AnchorPane.setTopAnchor(node, top);
        AnchorPane.setBottomAnchor(node, bottom);
    }
}
