/*
 * Stacks upload rows in one VBox inside an anchor pane; rows are added and removed by reference,
 * and count() reports how many are shown.
 */
package com.dorvevik.uploader.ui.pane.upload;

import com.dorvevik.uploader.ui.AnchorPanes;

import javafx.geometry.Pos;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

/**
 * 
 * Used to display UploadItems
 */
public class UploadPane extends AnchorPane {
	
	private static int instanceCount = 1;
	
	/**
	 * The root which will contain all items
	 */
	private VBox root;
	
	public UploadPane() {
		super();
		
		// instanceCount starts at 1 and grows with each construction, so the first pane gets the
		// odd style class, the second the even one, and so on in turn.
		if((instanceCount & 1) == 0) {
			getStyleClass().add("pixel-item-indicators-even");
		} else {
			getStyleClass().add("pixel-item-indicators-odd");
		}
		instanceCount++;
		
		AnchorPanes.align(this, 0.0);
		
		root = new VBox();
    	root.setAlignment(Pos.CENTER_LEFT);
		AnchorPanes.align(root, 0.0);
		getChildren().add(root);
	}
	
	public void addIndicator(UploadItem item) {
		root.getChildren().add(item);
	}
	
	public void removeIndicator(UploadItem item) {
		root.getChildren().remove(item);
	}
	
	public int count() {
		return root.getChildren().size();
	}
	
}
