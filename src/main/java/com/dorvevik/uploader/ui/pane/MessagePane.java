/*
 * Builds a message box that is placed inside an owner pane, centred over that owner's parent and
 * closed with its own Close button. The constructor lays out a label and a footer, sizes the box
 * from the measured text, and wires the visibility and drag handlers, leaving the box hidden.
 * show() disables the owner's children and inserts the box, and its visibility listener then
 * positions it. closeWindow() reverses show().
 */
package com.dorvevik.uploader.ui.pane;

import com.dorvevik.uploader.behavior.EscapeWindowEvent;
import com.dorvevik.uploader.configuration.PixelConfig;
import com.dorvevik.uploader.ui.statics.PixelEffects;
import com.dorvevik.uploader.util.Delta;

import java.util.logging.Level;

import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public class MessagePane<P extends Pane> extends AnchorPane implements EscapeWindowEvent {

    /**
     * Lower bound on the box width; longer messages widen the box instead.
     */
    private final int WIDTH_DEFAULT = 440;
    /**
     * Fixed minimum height, which is also subtracted when the vertical position is computed.
     */
    private final int HEIGHT_DEFAULT = 160;

    private P owner;
    
    /**
     * Create new message with name.
     * @param owner
     * @param message
     */
    public MessagePane(P owner, String message) {
        this(owner, message, true);
    }
    
    /**
     * 
     * @param owner
     * @param message
     * @param unique Message is not built if the owner already contains another message
     */
    public MessagePane(P owner, String message, boolean unique) {
        try {
            this.owner = owner;
            Label labelCenter;
            Button closeButton;
            Separator footerSeparator;
            HBox closeBox = null;
            VBox footerBox = null;
            BorderPane messagePane;
            Text messageText;
            int messagePaneWidth, messagePaneHeigth;
            int textWidth;

            // if the message has to be unique, check for an already present message
            if (unique) {
                // Any MessagePane already in the owner stops construction here, and this instance
                // is left with no children.
                for (Object node : owner.getChildren()) {
                    if (node instanceof MessagePane) return;
                }
            }

            labelCenter = new Label(message);
            labelCenter.getStyleClass().add("label-message");
            labelCenter.setWrapText(true);
            labelCenter.setAlignment(Pos.CENTER_LEFT);

            closeButton = new Button("Close");
            closeButton.getStyleClass().add("button-message");
            closeButton.setOnAction((ActionEvent event) -> {
                closeWindow();
            });
            closeBox = new HBox();
            closeBox.setAlignment(Pos.TOP_RIGHT);
            closeBox.getChildren().add(closeButton);

            footerSeparator = new Separator(Orientation.HORIZONTAL);
            footerSeparator.getStyleClass().add("separator-message");
            footerBox = new VBox();
            footerBox.setAlignment(Pos.TOP_CENTER);
            footerBox.getChildren().add(footerSeparator);
            footerBox.getChildren().add(closeBox);

            messageText = new Text(message);
            messageText.snapshot(null, null);
            // Pads the measured width by 20 px: a message 500 px wide gives 520, which is at least
            // 440 and so is used as the width, while one 300 px wide gives 320, which falls back
            // to 440.
            textWidth = (int) messageText.getLayoutBounds().getWidth() + 20;
 
            if (textWidth >= WIDTH_DEFAULT) {
                messagePaneWidth = textWidth;
            } else {
                messagePaneWidth = WIDTH_DEFAULT;
            }
            messagePaneHeigth = HEIGHT_DEFAULT;

            messagePane = new BorderPane();
            messagePane.getStyleClass().add("message-pane");
            messagePane.setEffect(PixelEffects.dropShadowMessage);
            messagePane.setMinSize(messagePaneWidth, messagePaneHeigth);
            messagePane.setCenter(labelCenter);
            messagePane.setBottom(footerBox);
            this.getChildren().add(messagePane);

            final int finalWidth = messagePaneWidth;

            // Positioning runs each time the box becomes visible, so it uses the parent's size at
            // the moment of showing.
            this.visibleProperty().addListener((final ObservableValue<? extends Boolean> observable, final Boolean oldValue, final Boolean newValue) -> {
                if (newValue) {
                    // The owner's parent must be a Pane for these casts. With the parent at
                    // layoutX 0 and 1000 wide, a 440 box gets 0 + 500 - 220 = 280.
                    this.setLayoutX(owner.getParent().getLayoutX() + (((Pane) owner.getParent()).getWidth() / 2) - finalWidth / 2);
                    // With the parent at layoutY 0 and 800 high, this gives (800 - 150) / 2 - 160
                    // = 165.
                    this.setLayoutY(owner.getParent().getLayoutY() + ((((Pane) owner.getParent()).getHeight() - 150) / 2) - messagePaneHeigth);
                    this.toFront();
                }
            });

            /**
             * Capability to drag the message
             */
            final Delta dragDelta = new Delta();
            // Storing the offset between the box position and the pointer keeps that offset during
            // the drag, so the corner does not jump to the cursor.
            messagePane.setOnMousePressed((MouseEvent mouseEvent) -> {
                // record a delta distance for the drag and drop operation.
                dragDelta.x = this.getLayoutX() - mouseEvent.getScreenX();
                dragDelta.y = this.getLayoutY() - mouseEvent.getScreenY();
            });
            messagePane.setOnMouseDragged((MouseEvent mouseEvent) -> {
                this.setLayoutX(mouseEvent.getScreenX() + dragDelta.x);
                this.setLayoutY(mouseEvent.getScreenY() + dragDelta.y);
            });

            // Hidden until show() is called
            this.setVisible(false);
        } catch (Exception e) {
            // A failure here is logged and leaves a partly built box that stays hidden.
            PixelConfig.logger.log(Level.INFO, e.getMessage(), e);
        }
    }

    public void show() {
        // A unique message left unbuilt (the owner already shows one) is not shown.
        if (getChildren().isEmpty()) return;
        // The owner's children are disabled before this box is added, so the box itself stays
        // enabled while the rest of the owner is blocked.
        owner.getChildren().forEach((node) -> {
            node.setDisable(true);
        });
        owner.getChildren().add(this);
        this.setVisible(true);
    }

    @Override
    public void closeWindow() {
        // Every child of the owner is enabled again and the box is then taken out of the owner.
        owner.getChildren().forEach((node) -> {
            node.setDisable(false);
        });
        owner.getChildren().remove(this);
        this.setVisible(false);
    }
  
}
