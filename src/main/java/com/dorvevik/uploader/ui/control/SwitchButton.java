/*
 * Draws a toggle switch as the button's graphic: a coloured rounded track, a white cover track
 * stacked over it, and a knob on top. Changes to the selected property drive the animations.
 * Turning on slides the knob right by radius and shrinks the cover to nothing, which reveals the
 * coloured track; turning off reverses both. The size fields must be set before initialize runs,
 * because it builds every shape from them.
 */
package com.dorvevik.uploader.ui.control;

import com.dorvevik.uploader.ui.statics.PixelBackgrounds;
import com.dorvevik.uploader.ui.statics.PixelEffects;

import javafx.animation.ScaleTransition;
import javafx.animation.TranslateTransition;
import javafx.application.Platform;
import javafx.scene.Group;
import javafx.scene.control.ToggleButton;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

public class SwitchButton extends ToggleButton {

	private Group shape;
	private Rectangle rect;
	private Rectangle rectHide;
	private Circle circle;
	private double scale = 1.0;
	private double stroke = 1.0;
	private double radius = 15;
	private double height = 15;
	private double width = 30;
	private Color rectColorSelected = Color.web("#3b9dff");
	private Color rectColorStroke = Color.web("#afb0af");

	public SwitchButton() {
		initialize();
	}

	/**
	 * Derives every dimension from width; for example, width 60 gives radius and height 30,
	 * keeping the arcs equal to the track height.
	 */
	public SwitchButton(double width) {
		this.radius = width / 2;
		this.height = width / 2;
		this.width = width;
		this.stroke = width / 60;
		initialize();
	}

	public SwitchButton(String text) {
		super(text);
		initialize();
	}

	private void initialize() {

		rect = new Rectangle(0, 0, width, height);
		rect.setStroke(rectColorStroke);
		rect.setStrokeWidth(1);
		// An arc equal to radius, which equals the height in every constructor, turns both ends of
		// the track into half circles.
		rect.setArcHeight(radius);
		rect.setArcWidth(radius);
		rect.setFill(rectColorSelected);

		// White cover drawn over rect; scaling it to 0 uncovers the coloured fill beneath.
		rectHide = new Rectangle(0, 0, width, height);
		rectHide.setStroke(rectColorStroke);
		rectHide.setStrokeWidth(1);
		rectHide.setArcHeight(radius);
		rectHide.setArcWidth(radius);
		rectHide.setFill(Color.WHITE);

		// Knob is centred at radius/2 on both axes with a radius one less than that, so it sits
		// inside the left end; radius 15 gives centre 7.5 and knob radius 6.5.
		circle = new Circle(radius / 2, radius / 2, radius / 2 - 1);
		circle.setStroke(Color.web("#e3e3e3"));
		circle.setStrokeWidth(1);
		circle.setFill(Color.WHITE);
		circle.setEffect(PixelEffects.dropShadow);

		shape = new Group(rect, rectHide, circle);
		shape.setLayoutX(1);
		shape.setLayoutY(1);

		setBackground(PixelBackgrounds.bgWhiteEmptyEmpty);
		setGraphicTextGap(10);

		setGraphic(shape);
		setPrefHeight(height);
		// The transitions are created once and reused by every toggle, with separate objects for
		// the on and off directions.
		TranslateTransition translateOn = new TranslateTransition(Duration.millis(200), circle);
		TranslateTransition translateOff = new TranslateTransition(Duration.millis(200), circle);
		ScaleTransition scaleOn = new ScaleTransition(new Duration(400), rectHide);
		ScaleTransition scaleOff = new ScaleTransition(new Duration(300), rectHide);

		selectedProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				Platform.runLater(() -> {
					circle.setStroke(rectColorStroke);
					// Translation is relative to the knob's layout position; a shift of radius 15
					// on a 30-wide track moves its centre from 7.5 to 22.5.
					translateOn.setToX(radius);
					translateOn.play();
					scaleOn.setFromX(1);
					scaleOn.setFromY(1);
					scaleOn.setToX(0);
					scaleOn.setToY(0);
					scaleOn.setCycleCount(1);
					scaleOn.play();
					rectHide.setStroke(rectColorSelected);
					rect.setStroke(rectColorSelected);
				});
			} else {
				Platform.runLater(() -> {
					circle.setStroke(Color.web("#e3e3e3"));
					translateOff.setToX(0);
					translateOff.play();

					scaleOff.setFromX(0.0);
					scaleOff.setFromY(0.0);
					scaleOff.setToX(1.0);
					scaleOff.setToY(1.0);
					scaleOff.setCycleCount(1);
					scaleOff.play();
					rectHide.setStroke(rectColorStroke);
					rect.setStroke(rectColorStroke);
				});
			}
		});

		circle.setOnMousePressed(event -> {

		});

		circle.setOnMouseDragged(event -> {

		});

	}

	/**
	 * Refills the track at once; later toggles read the field, so the selected strokes also follow
	 * the new colour from then on.
	 */
	public void setGraphicColor(Color color) {
		this.rectColorSelected = color;
		rect.setFill(this.rectColorSelected);
	}

	/**
	 * Scales track, cover and knob together, since all three belong to one group.
	 */
	public void setGraphicScale(double scale) {
		this.scale = scale;
		shape.setScaleX(scale);
		shape.setScaleY(scale);
	}

}
