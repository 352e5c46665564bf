/*
 * Builds a label whose graphic is a CrossButton placed to the right of its text, with fixed
 * padding and gap. Subclasses add styling through addStyleClass and react to the cross through
 * setOnClose.
 */
package com.dorvevik.uploader.ui.control;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;

/**
 * A label with a close button shown to the right of its text.
 */
public abstract class Span extends Label {

	private CrossButton button;

	public Span() {
		this("");
	}

	public Span(String name) {
		this(name, new CrossButton());
	}

	public Span(String name, CrossButton button) {
		super(name);
		this.button = button;
		init();
	}

	private void init() {
		setPadding(new Insets(4, 6, 4, 6));
		setGraphic(button);
		setContentDisplay(ContentDisplay.RIGHT);
		setGraphicTextGap(6);
	}

	public void addStyleClass(String styleClass) {
		getStyleClass().add(styleClass);
	}

	/**
	 * Adds an event filter for mouse release on the button, so eh runs before the button's own
	 * handlers. Each call adds another filter rather than replacing the earlier one.
	 */
	public void setOnClose(EventHandler<MouseEvent> eh) {
		button.addEventFilter(MouseEvent.MOUSE_RELEASED, eh);
	}
}
