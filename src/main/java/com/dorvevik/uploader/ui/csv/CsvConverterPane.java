/*
 * Shows a pop-up panel with source and destination combo boxes, a hidden progress indicator, and
 * open and hide links, using fade and height animations. Height is animated through
 * writableHeight, whose setter moves layoutY together with the height so that the bottom edge
 * stays at bottomEdge. When visible becomes true, the edge is reset, the panel is centred in the
 * scene, a theme background is applied and the height grows to HEIGHT_DEFAULT. hide moves the edge
 * to 0, collapses the height, then clears visible. The open link picks a file starting from the
 * last used directory and remembers that file's parent.
 */
package com.dorvevik.uploader.ui.csv;

import com.dorvevik.uploader.configuration.PixelConfig;
import com.dorvevik.uploader.configuration.PixelTheme;
import com.dorvevik.uploader.ui.AnchorPanes;
import com.dorvevik.uploader.ui.pane.ProgressIndicatorPane;
import com.dorvevik.uploader.ui.statics.PixelBackgrounds;
import com.dorvevik.uploader.ui.statics.PixelEffects;

import java.io.File;
import java.util.List;

import javafx.animation.FadeTransition;
import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.value.WritableValue;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.util.Duration;

/**
 * A panel whose bottom edge stays at bottomEdge while its height animates, so it grows or
 * shrinks from that edge.
 */
public class CsvConverterPane extends AnchorPane {
	
	/**
	 * Both the full height and the initial edge, so a fully shown panel spans y 0 to 100.
	 */
	private static final double HEIGHT_DEFAULT = 100;
	
	private WritableValue<Double> writableHeight;
	private double bottomEdge;
	
	private ComboBox cbSrc = new ComboBox();
	private ComboBox cbDst = new ComboBox();
	private Hyperlink open;
	private Hyperlink hide;
	private ProgressIndicatorPane ps;
	
	private List<String> csvList;
	
	public CsvConverterPane() {
		
		cbSrc.getItems().add("Pond5");
		cbDst.getItems().add("Vimeo");
		cbSrc.getSelectionModel().selectFirst();
		cbDst.getSelectionModel().selectFirst();
		
		open = new Hyperlink("Open and convert");
		hide = new Hyperlink("Hide");
		
		open.getStyleClass().add("hyperlink-csv");
		hide.getStyleClass().add("hyperlink-csv");
		ps = new ProgressIndicatorPane();
		ps.setVisible(false);
		ps.setSize(30, 30);
		
		cbSrc.setPrefWidth(150);
		cbDst.setPrefWidth(150);
		
		init();
	}
	
	public void setCsvList(List<String> csvList) {
		this.csvList = csvList;
	}
	
	private void init() {
		
		Insets insets = new Insets(0, 0, 0, 0);
		setPadding(insets);
		setEffect(PixelEffects.dropShadowListView);
		setBackground(new Background(new BackgroundFill(Color.rgb(255, 255, 255, 1.0), CornerRadii.EMPTY, insets)));
		
		// Starting with layoutY at the edge and a height of 0 leaves the panel collapsed onto y
		// 100 before the first show.
		bottomEdge = HEIGHT_DEFAULT;
		setLayoutY(bottomEdge);
		setPrefHeight(0);
		writableHeight = new WritableValue<Double>() {
			@Override
			public Double getValue() {
				// The Timeline takes this current laid-out height as its start value.
				return getHeight();
			}
			@Override
			public void setValue(Double value) {
				// For example, bottomEdge 100 and value 40 give layoutY 60, so the panel spans 60
				// to 100.
				setLayoutY(bottomEdge - value);
				setPrefHeight(value);
			}
		};
		
		BorderPane pane = new BorderPane();
		pane.setBackground(PixelBackgrounds.bgTransparent);
		
		// top pane
		HBox box = new HBox();
		box.getChildren().addAll(cbSrc, cbDst);
		box.setAlignment(Pos.CENTER);
		box.setSpacing(5);
		pane.setTop(box);
		
		// center pane
		HBox box1 = new HBox();
		box1.getChildren().add(ps);
		box1.setAlignment(Pos.CENTER);
		pane.setCenter(box1);
		
		// bottom pane
		HBox box2 = new HBox();
		box2.getChildren().addAll(open, new Label(" | "), hide);
		box2.setAlignment(Pos.CENTER);
		box2.setSpacing(5);
		pane.setBottom(box2);
		
		getChildren().add(pane);
		AnchorPanes.align(pane, 10.0, 10.0, 10.0, 0.0);
		hide.setOnAction(event -> {
			hide();
		});
		
		visibleProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				// Hiding moved the edge to 0; the panel grows from its first edge again.
				bottomEdge = HEIGHT_DEFAULT;
				this.toFront();
				// Needs a parent already in a scene. With scene width 800 and panel width 300,
				// layoutX becomes 250.
				this.setLayoutX(this.getParent().getScene().getWidth()/2-(this.getWidth()/2));
				if (PixelConfig.getInstance().getColorTheme() == PixelTheme.BLACK) {
					this.setStyle("-fx-background-color: #111112;");
				} else {
					this.setStyle("-fx-background-color: white;");
				}
				// Runs on the FX thread after this listener returns, building fresh animations on
				// each show.
				Platform.runLater(() -> {
					FadeTransition fade = new FadeTransition(new Duration(500), this);
					fade.setFromValue(0.0);
					fade.setToValue(1.0);
					
					Timeline tt = new Timeline();
					// Height eases to 100 over 200 ms while the fade lasts 500 ms, so the panel
					// reaches full size before it is fully opaque.
					tt.getKeyFrames().addAll(new KeyFrame(Duration.millis(200),
						new KeyValue(writableHeight, HEIGHT_DEFAULT, Interpolator.EASE_OUT)));
						
					fade.play();
					tt.play();
				});
			}
		});
		
		open.setOnAction(event -> {
			// Each combo box has a single item, selected in the constructor.
			String srcStock = (String)cbSrc.getValue();
			String dstStock = (String)cbDst.getValue();
			FileChooser fc = new FileChooser();
			File f = new File(PixelConfig.getInstance().getLastSaveFileDir());
			if (! f.canRead()) {
				f = new File(PixelConfig.getInstance().getHomeDir());
			}
			fc.setInitialDirectory(f);
			fc.setTitle("Import CSV files.");
			// Returns null when the dialog is cancelled, and then nothing changes.
			File csv = fc.showOpenDialog(getScene().getWindow());
			if (csv != null) {
				ps.setVisible(true);
				// The next dialog opens in the directory of this file.
				PixelConfig.getInstance().setLastSaveFileDir(csv.getParent());
			}
		});
		
	}
	
	/**
	 * Only sets visible; the visible listener performs the animation, so setVisible(true) has the
	 * same effect.
	 */
	public void show() {
		setVisible(true);
	}
	
	public void hide() {
		// Moving the edge to 0 makes the collapse keep the bottom edge at y 0; the next show
		// restores it.
		bottomEdge = 0;
		Platform.runLater(() -> {
			FadeTransition fade = new FadeTransition(new Duration(200), this);
			fade.setFromValue(1.0);
			fade.setToValue(0.0);
			
			// No interpolator is given, so the height collapses linearly. With bottomEdge 0,
			// layoutY becomes minus the height; at height 50 the panel spans -50 to 0.
			Timeline tt = new Timeline(
					new KeyFrame(Duration.millis(200), new KeyValue(writableHeight, 0.0))
			);
			
			// Visibility is cleared only after the height reaches 0. The visible listener reacts
			// only to true, so this does not start the show animation.
			tt.setOnFinished(event -> {
				Platform.runLater(() -> setVisible(false));
			});

			fade.play();
			tt.play();
		});
	}

}
