/*
 * Shows one CsvTemplate as a non-collapsible titled pane, titled with its stock, with a thick
 * vertical bar on the left. A boolean property is bound both ways to the template's enable
 * property. A double click, setEnable or setDisable therefore flips the template, and changes made
 * on the template flip the item. The enabled state drives the bar colour and a style class. A
 * separate selected flag and its style class are set by callers through the protected methods.
 */
package com.dorvevik.uploader.ui.csv;

import com.dorvevik.uploader.csv.CsvTemplate;
import com.dorvevik.uploader.ui.AnchorPanes;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Insets;
import javafx.scene.control.TitledPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;

public class CsvExportItem extends AnchorPane {
	
	private TitledPane titledPane;
	private CsvTemplate csvTemplate;
	private boolean isSelected;
	
	private SimpleBooleanProperty isEnabled = new SimpleBooleanProperty();
		
	public CsvExportItem(CsvTemplate csvTemplate) {
		
		this.csvTemplate = csvTemplate;
		
		setPrefWidth(250);
		
		Path line = new Path();
		line.getElements().addAll(new MoveTo(0, 3), new LineTo(0, 29));
		line.setStrokeWidth(4);
		line.setStroke(CsvPane.sbColor);
		// This binding overrides the stroke set above: enabled templates use CsvPane.sbColor, and
		// disabled ones use white at 10% opacity.
		line.strokeProperty().bind(
				Bindings.when(csvTemplate.enableProperty()).then(CsvPane.sbColor).otherwise(new Color(1.0,1.0,1.0,0.1))
		);
		
		VBox box = new VBox();
		box.setSpacing(4);
		box.setPadding(new Insets(6, 14, 6, 14));
		
		titledPane = new TitledPane();
		titledPane.setContent(box);
		titledPane.setCollapsible(false);
		titledPane.setExpanded(false);
		titledPane.setText(csvTemplate.getStock());
		
		AnchorPanes.align(titledPane, 0.0);
		getChildren().add(titledPane);
		getChildren().add(line);
		
		// Copies the template's current value into isEnabled before the listener is added, which
		// is why the initial style is applied separately below.
		Bindings.bindBidirectional(isEnabled, csvTemplate.enableProperty());
		
		line.addEventFilter(MouseEvent.MOUSE_PRESSED, event -> {
			if (event.getClickCount() == 2) {
				isEnabled.set(! isEnabled.get());
				event.consume();
			}
		});
		
		// As a filter on the item, it sees presses on every child before they do. Consuming a
		// double click keeps the titled pane from handling it.
		addEventFilter(MouseEvent.MOUSE_PRESSED, event -> {
			// Only the second press of a multi-click toggles; a third quick press has click count
			// 3 and is ignored.
			if (event.getClickCount() == 2) {
				isEnabled.set(! isEnabled.get());
				event.consume();
			}
		});
		
		// Keeps the style class in step with every change, including those arriving from the
		// template through the binding.
		isEnabled.addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				titledPane.getStyleClass().add("titled-pane-enabled");
			} else {
				titledPane.getStyleClass().remove("titled-pane-enabled");
			}
		});
		
		// Needed because the listener only sees later changes.
		if (isEnabled.get()) {
			titledPane.getStyleClass().add("titled-pane-enabled");
		}

	}
	
	protected ReadOnlyBooleanProperty getFocusProperty() {
		return titledPane.focusedProperty();
	}
	
	/**
	 * Adds the class on each call, so two calls add it twice, while one remove in
	 * setTitledPaneUnSelected drops only one occurrence.
	 */
	protected void setTitledPaneSelected() {
		isSelected = true;
		titledPane.getStyleClass().add("titled-pane-selected");
	}
	
	protected void setTitledPaneUnSelected() {
		isSelected = false;
		titledPane.getStyleClass().remove("titled-pane-selected");
	}
	
	protected boolean isSelected() {
		return isSelected;
	}
	
	protected void setEnable() {
		isEnabled.set(true);
	}
	
	protected void setDisable() {
		isEnabled.set(false);
	}
	
	protected boolean isEnable() {
		return isEnabled.get();
	}
	
	/**
	 * Collapsible is switched on only around the expanded change and then off again, so users
	 * still cannot toggle the pane from its title.
	 */
	protected void setExpanded() {
		titledPane.setCollapsible(true);
		titledPane.setExpanded(true);
		titledPane.setCollapsible(false);
	}
	
	protected void setCollapsed() {
		titledPane.setCollapsible(true);
		titledPane.setExpanded(false);
		titledPane.setCollapsible(false);
	}
	
	protected CsvTemplate getCsvTemplate() {
		return csvTemplate;
	}
	
}
