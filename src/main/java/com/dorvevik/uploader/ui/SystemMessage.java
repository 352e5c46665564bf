/*
 * Builds an undecorated, application-modal message window with the text above a separator and a
 * Close button. The constructor sizes the window from the rendered width of the message and
 * centres it on its owner stage, falling back to PixelConfig.mainStage when no owner is given. It
 * copies that stage's stylesheets, or loads a bundled stylesheet when no stage is available.
 * Pressing and dragging anywhere on the content moves the window. The constructor never shows the
 * stage, so callers must do that.
 */
package com.dorvevik.uploader.ui;

import com.dorvevik.uploader.behavior.EscapeWindowEvent;
import com.dorvevik.uploader.configuration.PixelConfig;
import com.dorvevik.uploader.util.Delta;

import java.util.Objects;

import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class SystemMessage extends Stage implements EscapeWindowEvent {

    private static final int WIDTH_DEFAULT = 500;
    private static final int HEIGHT_DEFAULT = 200;

    public SystemMessage(Stage ownerStage, String message) {

        // The fallback main stage may itself be null; that case is handled below, where the
        // stylesheet is chosen.
        Stage stage = Objects.isNull(ownerStage) ? PixelConfig.mainStage : ownerStage;

        setResizable(false);
        initModality(Modality.APPLICATION_MODAL);
        initStyle(StageStyle.TRANSPARENT);

        final Label labelMessage = new Label(message);
        labelMessage.getStyleClass().add("label-sys-message");
        labelMessage.setWrapText(true);
        labelMessage.setAlignment(Pos.CENTER_LEFT);

        final BorderPane rootPane = new BorderPane();
        rootPane.getStyleClass().clear();
        rootPane.getStyleClass().add("root-sys-message");
        rootPane.setCenter(labelMessage);
        // Registered as a key-press filter, so this window's EscapeWindowEvent handling sees each
        // key before the button does.
        rootPane.addEventFilter(KeyEvent.KEY_PRESSED, this);

        // result button
        final Button buttonClose = new Button("Close");
        buttonClose.getStyleClass().add("button-sys-message");
        buttonClose.setOnAction(value -> closeWindow());

        final HBox hboxButtons = new HBox();
        hboxButtons.setAlignment(Pos.TOP_RIGHT);
        hboxButtons.getChildren().add(buttonClose);

        final Separator separatorButtons = new Separator(Orientation.HORIZONTAL);
        separatorButtons.getStyleClass().add("separator-sys-message");

        final VBox vboxButtons = new VBox();
        vboxButtons.setAlignment(Pos.TOP_CENTER);
        vboxButtons.getChildren().add(separatorButtons);
        vboxButtons.getChildren().add(hboxButtons);

        rootPane.setBottom(vboxButtons);

        // get size
        final Text text = new Text(message);
        // Rendering the Text once applies CSS to it before its bounds are read.
        text.snapshot(null, null);
        final double textWidth = text.getLayoutBounds().getWidth();

        // The window is never narrower than 500 and otherwise matches the text: a width of 620.7
        // truncates to 620, while 300 becomes 500. The height stays 200 whatever the text length.
        int width = (int) textWidth;
        if (width < WIDTH_DEFAULT) {
            width = WIDTH_DEFAULT;
        }
        int height = HEIGHT_DEFAULT;

        // dimensions and position
        if (stage != null) {
            initOwner(stage);
            rootPane.getStylesheets().addAll(stage.getScene().getStylesheets());

            // width / 2 is integer division: an owner at x 100 that is 1200 wide, with a window
            // width of 500, gives 100 + 600 - 250 = 450.
            setX(stage.getX() + (stage.getWidth() / 2 - width / 2));
            setY(stage.getY() + (stage.getHeight() / 2 - height / 2));
        } else {
            // Without an owner the window is not centred and keeps its default position.
            rootPane.getStylesheets().add(getClass().getResource("/message-modal.css").toExternalForm());
        }

        final Delta dragDelta = new Delta();
        // The offset between the window origin and the pointer is kept, so the grab point stays
        // under the pointer: with the window at 450 and a press at 500 the offset is -50, and a
        // drag to 600 moves the window to 550.
        rootPane.setOnMousePressed(event -> {
            // record a delta distance for the drag and drop operation.
            dragDelta.x = this.getX() - event.getScreenX();
            dragDelta.y = this.getY() - event.getScreenY();
        });
        rootPane.setOnMouseDragged(event -> {
            this.setX(event.getScreenX() + dragDelta.x);
            this.setY(event.getScreenY() + dragDelta.y);
        });

        setTitle("MessageBox");
        final Scene scene = new Scene(rootPane, width, height);
        scene.setFill(Color.TRANSPARENT);
        setScene(scene);
    }

    @Override
    public void closeWindow() {
        close();
    }
}
