/*
 * An AnchorPane subtype that adds no behaviour of its own.
 */
package com.dorvevik.uploader.ui.control;

import javafx.scene.layout.AnchorPane;

public class FindReplaceView extends AnchorPane {}
