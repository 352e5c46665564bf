/*
 * Builds an editable card for one agency's FTP settings: a collapsible titled pane with address,
 * user, password and path fields and three switches, plus an overlay field for renaming, a delete
 * button shown on hover and a colored stripe at the left. Most controls are bound both ways to
 * AgencyConfig properties, so edits go straight into the config. The "..." button runs a
 * background TaskFtpFoldersList to fill a folder tree, and selecting a folder writes its full path
 * into the path field. Double-clicking a folder lists its subfolders from that path. Selection
 * styling is switched from outside through the public setters.
 */
package com.dorvevik.uploader.ui.pane;

import com.dorvevik.uploader.configuration.AgencyConfig;
import com.dorvevik.uploader.service.ftp.TaskFtpFoldersList;
import com.dorvevik.uploader.ui.AnchorPanes;
import com.dorvevik.uploader.ui.control.FolderTreeView;
import com.dorvevik.uploader.ui.control.SwitchButton;
import com.dorvevik.uploader.ui.statics.PixelKeyCombination;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.TreeItem;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;

public class AgencyPane extends AnchorPane {

	private TitledPane titledPane;
	private TextField inputName;

	private TextField ftpAddress;
	private TextField user;
	private PasswordField password;
	private TextField ftpPath;
	private Button btnSelectPath;
	private SwitchButton buttonEnable;
	private SwitchButton buttonSecure;
	private SwitchButton buttonSFTP;
	private ComboBox ftpConnections;

	private Button buttonDelete;
	private Color color;
	private FolderTreeView listFolders;
	private AgencyConfig agencyConfig;
	/**
	 * Text put back into the path field whenever it is emptied; it is set only once, to "/".
	 */
	private String fullPath;

	public AgencyPane(AgencyConfig agencyConfig) {

		this.agencyConfig = agencyConfig;

		color = agencyConfig.getColor();

		inputName = new TextField();
		inputName.getStyleClass().add("text-field-agency");
		AnchorPane.setTopAnchor(inputName, 2d);
		AnchorPane.setLeftAnchor(inputName, 7d);
		// The rename field lies over the title bar and stops 44 px from the right, so it leaves
		// the delete button (10 px from the right) uncovered.
		AnchorPane.setRightAnchor(inputName, 44d);

		ftpAddress = new TextField();
		ftpAddress.setPromptText("FTP Address:");
		ftpAddress.getStyleClass().add("text-field-agencies");

		user = new TextField();
		user.setPromptText("User:");
		user.getStyleClass().add("text-field-agencies");

		password = new PasswordField();
		password.setPromptText("Password:");
		password.getStyleClass().add("text-field-agencies");
		// A PasswordField does not copy its text by itself, so both copy shortcuts put the plain
		// password on the system clipboard and consume the key.
		password.addEventHandler(KeyEvent.KEY_PRESSED, event -> {
			if (PixelKeyCombination.keyCombinationCommandC.match(event)
					|| PixelKeyCombination.keyCombinationContrlC.match(event)) {
				Clipboard systemClipboard = Clipboard.getSystemClipboard();
				ClipboardContent content = new ClipboardContent();
				content.putString(password.getText());
				systemClipboard.setContent(content);
				event.consume();
			}
		});

		ftpPath = new TextField();
		ftpPath.setPromptText("Default path: /");
		ftpPath.getStyleClass().add("text-field-agencies");

		fullPath = "/";

		BorderPane borderPane = new BorderPane();

		btnSelectPath = new Button("...");
		btnSelectPath.getStyleClass().add("button-select");

		borderPane.setCenter(ftpPath);
		borderPane.setRight(btnSelectPath);

		// Shared root of the folder tree: the "..." handler replaces its children with each fresh
		// listing, and the path rebuild stops its walk at the node whose value is "/".
		TreeItem<String> rootNode = new TreeItem<>("/");
		rootNode.setExpanded(true);

		listFolders = new FolderTreeView(rootNode);
		listFolders.setVisible(false);

		borderPane.setBottom(listFolders);

		ftpConnections = new ComboBox();
		ftpConnections.setVisibleRowCount(4);
		ftpConnections.getItems().addAll("1", "2", "3", "4", "5", "6", "7", "8", "9");

		buttonDelete = new Button("X");
		AnchorPane.setTopAnchor(buttonDelete, 3d);
		AnchorPane.setRightAnchor(buttonDelete, 10d);
		buttonDelete.getStyleClass().add("button-x");
		buttonDelete.setVisible(false);

		buttonEnable = new SwitchButton(25);
		buttonEnable.setText("Enable");
		buttonEnable.setGraphicColor(color);
		buttonEnable.setContentDisplay(ContentDisplay.RIGHT);

		buttonSecure = new SwitchButton(25);
		buttonSecure.setText("TLS connection");
		buttonSecure.setGraphicColor(color);
		buttonSecure.setContentDisplay(ContentDisplay.RIGHT);

		buttonSFTP = new SwitchButton(25);
		buttonSFTP.setText("SFTP");
		buttonSFTP.setGraphicColor(color);
		buttonSFTP.setContentDisplay(ContentDisplay.RIGHT);

		final Path path = new Path();
		path.getElements().addAll(new MoveTo(0, 5), new LineTo(0, 27));
		path.setStrokeWidth(10);
		path.setStroke(color);
		// The binding takes over from setStroke: the stripe shows the agency color while enabled
		// and 10% white otherwise.
		path.strokeProperty().bind(Bindings.when(agencyConfig.getEnableProperty()).then(color)
				.otherwise(new Color(1, 1, 1, 0.1)));
		path.setLayoutX(-1);

		VBox container = new VBox();
		container.setSpacing(4);
		container.setPadding(new Insets(6, 14, 6, 14));

		container.getChildren().add(ftpAddress);
		container.getChildren().add(user);
		container.getChildren().add(password);
		container.getChildren().add(borderPane);

		HBox hbox = new HBox();
		container.getChildren().add(hbox);

		hbox.getChildren().add(buttonEnable);

		hbox.getChildren().add(separator());

		hbox.getChildren().add(buttonSecure);

		hbox.getChildren().add(separator());

		hbox.getChildren().add(buttonSFTP);

		titledPane = new TitledPane();
		titledPane.setContent(container);
		titledPane.setExpanded(false);
		titledPane.setAnimated(false);
		// Sets both the title and the rename field's text and keeps the field hidden.
		setTitledPane(agencyConfig.getTitle());

		AnchorPanes.align(titledPane, 0d);

		getChildren().add(titledPane);
		getChildren().add(buttonDelete);
		getChildren().add(inputName);
		getChildren().add(path);

		// With bindBidirectional the title first takes the config's value, and later renames
		// through setText write back into the config.
		Bindings.bindBidirectional(titledPane.textProperty(), agencyConfig.getTitleProperty());

		Bindings.bindBidirectional(ftpAddress.textProperty(), agencyConfig.getFtpAddressProperty());
		Bindings.bindBidirectional(user.textProperty(), agencyConfig.getUserNameProperty());
		Bindings.bindBidirectional(password.textProperty(), agencyConfig.getPasswordProperty());
		Bindings.bindBidirectional(ftpPath.textProperty(), agencyConfig.getFtpPathProperty());

		// The prompt follows the config one way only; the selection listener below writes the
		// chosen item into the config, which then shows up as the prompt.
		ftpConnections.promptTextProperty().bind(agencyConfig.getFtpConnectionsProperty());

		Bindings.bindBidirectional(buttonEnable.selectedProperty(), agencyConfig.getEnableProperty());
		Bindings.bindBidirectional(buttonSecure.selectedProperty(), agencyConfig.getSecureProperty());
		Bindings.bindBidirectional(buttonSFTP.selectedProperty(), agencyConfig.getSFTPProperty());

		ftpConnections.getSelectionModel().selectedItemProperty().addListener((observableValue, oldValue, newValue) -> {
			agencyConfig.setFtpConnections((String) newValue);
		});

		// Double-clicking the stripe flips Enable, which through the bindings updates the config
		// and the stripe's own color.
		path.addEventFilter(MouseEvent.MOUSE_PRESSED, event -> {
			if (event.getClickCount() == 2) {
				buttonEnable.setSelected(!buttonEnable.isSelected());
				event.consume();
			}
		});

		buttonEnable.selectedProperty().addListener((observableValue, oldValue, newValue) -> {

			if (newValue)
				titledPane.getStyleClass().add("titled-pane-enabled");
			else
				titledPane.getStyleClass().remove("titled-pane-enabled");
		});

		// The listener above fires only on changes, so the starting state is applied here once.
		if (buttonEnable.isSelected())
			titledPane.getStyleClass().add("titled-pane-enabled");

		// Emptying the path field refills it at once: selecting all and deleting leaves "/".
		ftpPath.lengthProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue.intValue() == 0) {
				ftpPath.setText(fullPath);
			}
		});

		ProgressIndicatorPane progress = new ProgressIndicatorPane();
		progress.setSize(30, 30);

		btnSelectPath.setOnAction(event -> {
			progress.setPos(getWidth() / 2 - 25, 190);
			// The button toggles the tree: a second press hides it and drops the spinner.
			if (listFolders.isVisible()) {
				removeChild(progress);
				listFolders.hide();
			} else {
				progress.setVisible(true);
				addChild(progress);

				// Passed no path; its result replaces the root's children.
				TaskFtpFoldersList task = new TaskFtpFoldersList(agencyConfig, null);

				// A daemon thread keeps a pending listing from holding the JVM open, and shutdown
				// after submit lets the thread end once the task is done without cancelling it.
				ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
					Thread thread = new Thread(runnable);
					thread.setDaemon(true);
					return thread;
				});

				executor.submit(task);
				executor.shutdown();

				// Registering after submit still catches the outcome, because a Task reports state
				// changes on the FX thread, which is busy with this handler until it returns.
				task.setOnSucceeded(workerStateEvent -> {

					rootNode.getChildren().clear();

					removeChild(progress);

					for (int i = 0; i < task.getValue().size(); i++) {
						TreeItem<String> child = new TreeItem<>(task.getValue().get(i));
						rootNode.getChildren().add(child);
					}
				});

				task.setOnCancelled(workerStateEvent -> removeChild(progress));

				task.setOnFailed(workerStateEvent -> removeChild(progress));

				// The tree is shown right away while loading; the spinner goes when the task
				// succeeds, fails or is cancelled.
				listFolders.show();

			}
		});

		listFolders.getSelectionModel().selectedItemProperty().addListener((v, o, n) -> {

			TreeItem<String> item = n;

			// Items whose text is one of the two message strings are never turned into a path.
			if (item != null && !item.getValue().equals("Can't log on server.")
					&& !item.getValue().equals("Wrong FTP settings.")) {
				if (item.getValue().equals("/")) {
					ftpPath.setText("/");
				} else {
					// Rebuild the full path from the ancestors below the root
					ftpPath.setText("/");
					ArrayList<String> list = new ArrayList<>();

					TreeItem<String> rootItem = item.getParent();

					while (rootItem != null) {
						if (rootItem.getValue().equals("/"))
							break;
						list.add(rootItem.getValue());
						rootItem = rootItem.getParent();
					}

					// Parents are collected from the bottom up, so they are reversed: selecting
					// "c" under "/" > "a" > "b" collects b, a, reverses them to a, b and yields
					// "/a/b/c".
					Collections.reverse(list);

					for (int i = 0; i < list.size(); i++) {
						ftpPath.setText(ftpPath.getText() + list.get(i) + "/");
					}

					ftpPath.setText(ftpPath.getText() + item.getValue());
				}
			}

		});

		listFolders.setOnMouseClicked(t -> {

			TreeItem<String> myItem = listFolders.getSelectionModel().getSelectedItem();

			// The first click of a double click already selected the item, so the path field holds
			// its full path for the listing.
			if (t.getClickCount() > 1 && myItem != null && !myItem.getValue().equals("Can't log on server.")
					&& !myItem.getValue().equals("Wrong FTP settings.")) {
				myItem.setExpanded(true);

				TaskFtpFoldersList task = new TaskFtpFoldersList(agencyConfig, ftpPath.getText());

				ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
					Thread thread = new Thread(runnable);
					thread.setDaemon(true);
					return thread;
				});

				executor.submit(task);
				executor.shutdown();

				task.setOnSucceeded(workerStateEvent -> {

					// Runs only on success; after a failure or cancel the item keeps the children
					// it had.
					myItem.getChildren().clear();

					for (int i = 0; i < task.getValue().size(); i++) {

						TreeItem<String> child = new TreeItem<>(task.getValue().get(i));

						myItem.getChildren().add(child);
					}
				});

				listFolders.show();
			}

			// Every click is consumed here, so none bubbles past the tree to the pane's click
			// handlers.
			t.consume();
		});

		inputName.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
			if (event.getCode() == KeyCode.ENTER) {
				// Enter commits the new title; hiding the field then drops its focus, and the
				// focus listener commits the same text again.
				titledPane.setText(inputName.getText());
				inputName.setVisible(false);
			}
		});

		inputName.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
			if (event.getCode() == KeyCode.ESCAPE) {
				// Hiding the field drops its focus, which commits its text: put the title back first.
				inputName.setText(titledPane.getText());
				inputName.setVisible(false);
			}
		});

		inputName.focusedProperty().addListener((observableValue, oldValue, newValue) -> {
			if (!newValue) {
				// Losing focus, for example by clicking elsewhere, also commits the typed text.
				titledPane.setText(inputName.getText());
				inputName.setVisible(false);
			}
		});

		// Double click on the title shows the rename field
		titledPane.addEventFilter(MouseEvent.MOUSE_PRESSED, event -> {

			if (event.getClickCount() > 1) {
				// Any double press inside the titled pane is consumed, even when it does not open
				// the rename field.
				event.consume();

				Node node = (Node) event.getTarget();

				// The target may be the title text or a node inside it, so the style classes of
				// the node and of its parent are both checked for "title".
				List<String> list = new ArrayList<>(node.getStyleClass());
				list.addAll(node.getParent().getStyleClass());
				boolean containsTitle = false;

				for (String styleClass : list) {
					if (styleClass.equals("title")) {
						containsTitle = true;
					}
				}

				if (containsTitle) {
					inputName.setText(titledPane.getText());
					inputName.setVisible(true);
					inputName.requestFocus();
				}
			}
		});

		// The delete button appears on any mouse movement over the pane and hides when the pointer
		// leaves it.
		addEventFilter(MouseEvent.MOUSE_MOVED, event -> buttonDelete.setVisible(true));
		addEventFilter(MouseEvent.MOUSE_EXITED, event -> buttonDelete.setVisible(false));

	}

	private Label separator() {
		Label label = new Label("  |  ");
		label.setTextFill(Color.valueOf("#999999"));
		return label;
	}

	private void removeChild(Node node) {
		getChildren().remove(node);
	}

	private void addChild(Node node) {
		// The spinner is added only when absent, since adding a node already in the list throws.
		if (!getChildren().contains(node))
			getChildren().add(node);
	}

	public Color getColor() {
		return color;
	}

	public Button getButtonDelete() {
		return buttonDelete;
	}

	public AgencyConfig getAgencyConfig() {
		return agencyConfig;
	}

	public void setTitledPane(String name) {
		titledPane.setText(name);
		inputName.setText(name);
		inputName.setVisible(false);
	}

	public TitledPane getTitledPane() {
		return titledPane;
	}

	public ReadOnlyBooleanProperty getFocusProperty() {
		return titledPane.focusedProperty();
	}

	public void setTitledPaneSelected() {
		// Each call appends another copy of the class, and the unselect setter removes one copy
		// per call.
		titledPane.getStyleClass().add("titled-pane-selected");
	}

	public void setTitledPaneUnSelected() {
		titledPane.getStyleClass().remove("titled-pane-selected");
	}

}
