/*
 * Builds one row of an upload list: a caller-supplied progress indicator and a percentage label on
 * the left, the item name in the center, and a cancel link on the right. The link stays hidden
 * until the pointer moves over the row itself and hides again when the pointer leaves. Callers
 * bind the percentage text to a task's string property, unbind it later, and pass in the task so
 * the link can cancel it.
 */
package com.dorvevik.uploader.ui.pane.upload;

import javafx.beans.property.StringProperty;
import javafx.concurrent.Task;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;

public class UploadItem extends BorderPane {

	private static final String STR_CANCEL = "Cancel.";
	
	private HBox leftRoot;
	private ProgressIndicator leftIndicator;
	private Label leftProgress;
	private Label centerName;
	private Hyperlink rightCancel;
		
	public UploadItem(String name, ProgressIndicator indicator) {
		super();
		
		this.leftRoot = new HBox();
		this.leftIndicator = indicator;
		this.leftProgress = new Label();
		this.centerName = new Label(name);
		this.rightCancel = new Hyperlink(STR_CANCEL);
		
		// init() runs only after every field is assigned, because it styles and places all five
		// nodes.
		init();
	}
	
	private void init() {
		getStyleClass().add("borderpane-item-ftp");
		
		leftIndicator.setPrefSize(50, 50);
		// When the indicator becomes determinate, its padding gets negative bottom and left
		// insets; switching back to indeterminate resets them to zero.
		leftIndicator.indeterminateProperty().addListener((obs, ov, nv) -> {
		    if(!nv) {
		    	leftIndicator.setPadding(new Insets( 0, 0, -19, -3));
		    } else {
		    	leftIndicator.setPadding(new Insets( 0, 0, 0, 0));
		    }
		});
		leftIndicator.getStyleClass().add("progress-indicator-ftp");
		
		leftProgress.getStyleClass().add("label-percentage-ftp");

		leftRoot.setAlignment(Pos.CENTER_LEFT);
		leftRoot.setSpacing(10);
		leftRoot.setPrefWidth(230);
		leftRoot.setPadding(new Insets(3, 0, 1, 10));
		leftRoot.getChildren().addAll(leftIndicator, leftProgress);
		setLeft(leftRoot);
		setAlignment(leftRoot, Pos.CENTER_LEFT);
		
		centerName.getStyleClass().add("label-name-ftp");
		setCenter(centerName);
		setAlignment(centerName, Pos.CENTER_LEFT);
		
		// rightCancel
		rightCancel.setVisible(false);
		rightCancel.getStyleClass().add("hyperlink-cancel-ftp");
		setRight(rightCancel);
		setAlignment(rightCancel, Pos.CENTER_LEFT);
		
		addEventHandler(MouseEvent.MOUSE_MOVED, event -> {
			// Because of the target check, moves over a child node, whose event target is that
			// child, do not show the link; only moves over the pane's own area do.
			if(event.getTarget().equals(this))
				rightCancel.setVisible(true);
		});
		
		addEventHandler(MouseEvent.MOUSE_EXITED, event -> {
			if(event.getTarget().equals(this))
				rightCancel.setVisible(false);
		});
		
	}
	
	/**
	 * While the label is bound, its text cannot be set directly; call unbindProgressText first.
	 */
	public void bindProgressText(StringProperty progressProperty) {
		leftProgress.textProperty().bind(progressProperty);
	}
	
	public void unbindProgressText() {
		leftProgress.textProperty().unbind();
	}
	
	public void setServiceToCancelAction(Task task) {
		// cancel(false) asks the task to stop without interrupting a thread that is already
		// running it.
		rightCancel.setOnAction(e -> task.cancel(false));
	}
	
}
