/*
 * Shows one image file as an editable item. initialize wires the save and recognize buttons, fills
 * the date, size and length fields from the media, then stacks those fields under the thumbnail.
 * setThumbnail turns the picture to match its stored orientation, places the action and size
 * controls beside it, and installs the hover preview and the full-screen zoom. handle moves that
 * preview with the mouse. The isSaving flag keeps save from running while another save is in
 * progress. remove detaches handlers and drops references, so the item must not be used
 * afterwards.
 */
package com.dorvevik.uploader.ui.item;

import com.dorvevik.uploader.configuration.PixelConfig;
import com.dorvevik.uploader.exception.Exceptions;
import com.dorvevik.uploader.media.ImageMedia;
import com.dorvevik.uploader.service.TaskServices;
import com.dorvevik.uploader.service.recognize.ServiceRecognize;
import com.dorvevik.uploader.ui.pane.NotificationPane;
import com.dorvevik.uploader.ui.pane.ProgressIndicatorPane;
import com.dorvevik.uploader.ui.pane.ToolTipImagePane;
import com.dorvevik.uploader.ui.pane.ZoomToolTip;
import com.dorvevik.uploader.ui.statics.PixelTimes;
import com.dorvevik.uploader.util.Utils;

import java.time.LocalDateTime;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.event.Event;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.transform.Rotate;
import javafx.stage.Stage;

public class PixelImage extends PixelItem {

    private ToolTipImagePane toolTipImage;
    private ImageMedia media;
    /**
     * Set for the duration of one save and cleared in a finally block, so a failed save does not
     * block later ones.
     */
    private AtomicBoolean isSaving = new AtomicBoolean(false);

    public PixelImage(ImageMedia imageMedia, AnchorPane itemBox) {
        super(imageMedia, itemBox);
    }

    @Override
    protected void initialize() {

        // Assigned before super.initialize(), so any overridden method reached from there finds
        // media set. setThumbnail is one such method that reads it.
        media = (ImageMedia) getAbstractMedia();

        super.initialize();

        //  ─────────────────────────────────────────────────────────────────────
        //      Actions
        //  ─────────────────────────────────────────────────────────────────────

        btnSave.setOnAction(e -> {
            // Runs the save on the FX thread, then queues the notice. The notice is queued even
            // when save was skipped because another save was running.
            save();

            Platform.runLater(() -> new NotificationPane(getOwner(),
                    "Changes have been saved into " + media.getFileName() + " file.",
                    null,
                    3000).show()
            );
        });

        btnRecognize.setOnAction(event -> {

            // Recognize, keyword picking and the keyword pane stay disabled until the service
            // succeeds, fails or is cancelled. Each of those three handlers re-enables them,
            // removes the recenter listener and hides the indicator.
            setDisableKeywordActions(true);

            // Create progress indicator.
            final ProgressIndicatorPane progressRecognize = new ProgressIndicatorPane("Recognize...");
            // Keeps the indicator centered over spKeywords; the listener re-centers it whenever
            // the pane's height changes, until the service ends.
            progressRecognize.setPos(spKeywords.getLayoutX() - 27 + spKeywords.getWidth() / 2, spKeywords.getLayoutY() - 25 + spKeywords.getHeight() / 2);
            final InvalidationListener recenter = observable -> {
                progressRecognize.setPos(spKeywords.getLayoutX() - 27 + spKeywords.getWidth() / 2, spKeywords.getLayoutY() - 25 + spKeywords.getHeight() / 2);
            };
            spKeywords.heightProperty().addListener(recenter);
            // Example of the position set above: spKeywords at x 10 and 200 wide gives an
            // indicator x of 10 - 27 + 100 = 83.
            progressRecognize.setSize(40, 40);
            progressRecognize.setParent(this);
            progressRecognize.setVisible(true);

            // The four config flags are read once, here, so toggling them later does not affect a
            // run already started.
            final ServiceRecognize recognizeService = new ServiceRecognize(media.file(),
                    PixelConfig.getInstance().isUseThesaurus().get(),
                    PixelConfig.getInstance().isUseRecognize().get(),
                    PixelConfig.getInstance().isUseLandmark().get(),
                    PixelConfig.getInstance().isUseWeb().get()
            );
            recognizeService.setOnSucceeded(workerStateEvent -> {
                spKeywords.heightProperty().removeListener(recenter);
                progressRecognize.setVisible(false);
                // Service handlers already run on the FX thread. runLater only defers adding the
                // keywords until after this handler has re-enabled the controls.
                Platform.runLater(() -> addKeywords(recognizeService.getValue()));
                setDisableKeywordActions(false);
            });
            recognizeService.setOnFailed(event1 -> {
                spKeywords.heightProperty().removeListener(recenter);
                progressRecognize.setVisible(false);
                setDisableKeywordActions(false);
                // The notice appears only when the service recorded an exception.
                if (recognizeService.getException() != null) {
                    new NotificationPane(this.getOwner(), "Service unavailable").show(2000);
                }
            });

            recognizeService.setOnCancelled(workerStateEvent -> {
                spKeywords.heightProperty().removeListener(recenter);
                progressRecognize.setVisible(false);
                setDisableKeywordActions(false);
                if (recognizeService.getException() != null) {
                    new NotificationPane(this.getOwner(), "Service unavailable").show(2000);
                }
            });

            // Each click gets its own single-thread executor. restart hands the task to it at
            // once, and the immediate shutdown lets that task finish before the thread ends.
            ExecutorService exec = TaskServices.newSingleThreadExecutor();
            recognizeService.setExecutor(exec);
            recognizeService.restart();
            exec.shutdown();

        });

        // Date attribute is unused in Image type, hide it.
        attrDate.setVisible(false);
        attrDateTimePicker.setPromptText("No Exif data.");

        try {
            // An empty or all-zero creation date leaves the picker blank with its "No Exif data."
            // prompt. If parsing fails, the exception skips the listener registration below and
            // goes to the catch.
            if (!media.getCreationDateTime().equals("") && !media.getCreationDateTime().equals("0000:00:00 00:00:00")) {
                attrDateTimePicker.setDateTimeValue(LocalDateTime.parse(media.getCreationDateTime(), PixelTimes.dateTimeFormatter));
            }
            attrDateTimePicker.dateTimeValueProperty().addListener((observable, oldValue, newValue) -> {
            // A cleared picker stores null as the changed date. Otherwise the value is formatted
            // back with the same formatter used to parse it.
            media.setChangedCreationDateTime(newValue != null ? newValue.format(PixelTimes.dateTimeFormatter) : null);

            // The changed flag is false only when the picker matches the stored date: both are
            // empty, or both are set and equal. Adding or clearing a date counts as a change. An
            // all-zero stored date counts as empty, as above.
            String stored = media.getCreationDateTime().equals("0000:00:00 00:00:00") ? "" : media.getCreationDateTime();
            if (stored.equals("") && newValue == null) {
                media.setIsChangedCreationDateTime(false);
            } else if (!stored.equals("") && newValue != null) {
                media.setIsChangedCreationDateTime(
                        !newValue.equals(LocalDateTime.parse(stored, PixelTimes.dateTimeFormatter))
                );
            } else {
                media.setIsChangedCreationDateTime(true);
            }

            });
        } catch (Exception e) {
            // Logged at INFO level and also shown to the user over this item's owner.
            PixelConfig.logger.log(Level.INFO, e.getMessage(), e);
            Exceptions.showMessage(e, getOwner());
        }

        attrSize.setPromptText("No Exif data.");
        // Size text is set only when both dimensions are non-zero. Pictures with fewer than MPX4
        // pixels are shown in tomato.
        if (media.getW() != 0 && media.getH() != 0) {
            attrSize.setText(media.getW() + " x " + media.getH());
            if ((media.getW() * media.getH()) < MPX4) {
                attrSize.setStyle("-fx-text-fill: tomato;");
            }
        }
        attrLength.setText(Utils.humanReadableByteCount(media.getFileLenght(), false));
        clearExif.setVisible(true);
        isAnimation.setVisible(false);

        // ─────────────────────────────────────────────────────────────────────
        //      Relocate attributes.
        // ─────────────────────────────────────────────────────────────────────

        btnRecognize.setLayoutY(media.isOriented()
                ? (imageView.getImage().getWidth() + btnRecognize.getPrefHeight() / 2)
                : (imageView.getImage().getHeight() + btnRecognize.getPrefHeight() / 2));

        // Each row below is placed at the previous row's Y plus its preferred height, so the order
        // of these calls matters. The hidden date field and the picker share one row.
        attrName.setLayoutY(imageView.getFitHeight() + btnRecognize.getPrefHeight() + 8);

        attrDate.setLayoutY(attrName.getLayoutY() + attrName.getPrefHeight());
        attrDateTimePicker.setLayoutY(attrName.getLayoutY() + attrName.getPrefHeight());

        attrSize.setLayoutY(attrDateTimePicker.getLayoutY() + attrDateTimePicker.getPrefHeight());

        attrLength.setLayoutY(attrSize.getLayoutY() + attrSize.getPrefHeight());

        isEditorial.setLayoutY(attrLength.getLayoutY() + attrLength.getPrefHeight() + 2);

        clearExif.setLayoutY(isEditorial.getLayoutY() + isEditorial.getPrefHeight() + 2);
    }

    @Override
    protected void setDisableKeywordActions(boolean disable) {
        btnRecognize.setDisable(disable);
        btnPickKeywords.setDisable(isDisablePickKeywords() || disable);
        fpKeywords.setDisable(disable);
    }

    @Override
    protected void setThumbnail() {

        final Rotate rotate = new Rotate();
        // Orientation values follow EXIF: 6 is turned right and 8 is turned left, and any other
        // value leaves the picture unturned. Rotating about the origin moves the picture off its
        // box. By +90 it lands left of the origin, so layoutX grows by the picture height. By -90
        // it lands above, so layoutY grows by the width.
        switch (media.getOrientationPicture()) {
            case 6:
                // Turn right
                rotate.setPivotX(0);
                rotate.setPivotY(0);
                rotate.setAngle(90);
                imageView.getTransforms().add(rotate);
                imageView.setLayoutX(imageView.getLayoutX() + media.image().getHeight());
                break;
            case 8:
                // Turn left
                rotate.setPivotX(0);
                rotate.setPivotY(0);
                rotate.setAngle(-90);
                imageView.getTransforms().add(rotate);
                imageView.setLayoutY(imageView.getLayoutY() + media.image().getWidth());
                break;
        }

        imageView.setImage(media.image());

        // Size and visibility of the hover preview come from the shared config, not from this
        // item.
        toolTipImage = new ToolTipImagePane(media, getOwner());

        // Preview size and whether the tool tip is shown.
        toolTipImage.setSizeProperty(PixelConfig.getInstance().getSizeImagePreview());
        toolTipImage.setShowingProperty(PixelConfig.getInstance().isShowToolTipImage());

        // Only imageView gets these handlers. handle also accepts events aimed at imageSize when
        // they reach it.
        imageView.addEventHandler(MouseEvent.MOUSE_MOVED, this);
        imageView.addEventHandler(MouseEvent.MOUSE_EXITED, this);

        // Unturned 300 x 200 picture: the action pane goes to (313, 188) and the size control to
        // (317, 192). For a turned picture, width and height swap.
        int offsetX = 13;
        int offsetY = 12;

        actionImagePane.setLayoutX(media.isOriented() ?
                imageView.getImage().getHeight() + offsetX :
                imageView.getImage().getWidth() + offsetX);
        actionImagePane.setLayoutY(media.isOriented() ?
                imageView.getImage().getWidth() - offsetY :
                imageView.getImage().getHeight() - offsetY);

        imageSize.setLayoutX(media.isOriented() ?
                imageView.getImage().getHeight() + offsetX + 4 :
                imageView.getImage().getWidth() + offsetX + 4);
        imageSize.setLayoutY(media.isOriented() ?
                imageView.getImage().getWidth() - offsetY + 4 :
                imageView.getImage().getHeight() - offsetY + 4);
        imageSize.setOnMouseClicked(event -> {

            // Only primary clicks open the zoom. The hover preview is hidden first so it does not
            // stay up over the zoom window.
            if (event.getButton().equals(MouseButton.PRIMARY)) {
                try {
                    if (toolTipImage.isShowing()) {
                        toolTipImage.hide();
                    }
                    new ZoomToolTip(media, (Stage) getScene().getWindow()).show();
                } catch (Exception e) {
                    PixelConfig.logger.log(Level.INFO, e.getMessage(), e);
                    Exceptions.showMessage(e, getOwner());
                }
            }
        });
        Tooltip.install(imageSize, new Tooltip("Full screen size."));

        // Metadata is filled in only after the image and its controls are in place.
        setMetaData();
    }

    @Override
    public void handle(Event event) {

        // With isShown() true, the first move shows the preview and later moves keep it
        // TOOLTIP_OFFSET_X right of and TOOLTIP_OFFSET_Y above the cursor. Leaving the picture
        // hides it.
        if (event.getTarget().equals(imageView) || event.getTarget().equals(imageSize)) {

            if (event.getEventType().equals(MouseEvent.MOUSE_MOVED)) {
                if (toolTipImage.isShown()) {
                    if (toolTipImage.isShowing()) {
                        toolTipImage.setLayoutX(((MouseEvent) event).getSceneX() + TOOLTIP_OFFSET_X);
                        toolTipImage.setLayoutY(((MouseEvent) event).getSceneY() - TOOLTIP_OFFSET_Y);
                    } else {
                        toolTipImage.show();
                    }
                }
            } else if (event.getEventType().equals(MouseEvent.MOUSE_EXITED)) {
                if (toolTipImage.isShowing()) {
                    toolTipImage.hide();
                }
            }
        }

        // Every event, handled here or not, is passed on to the base item.
        super.handle(event);
    }

    @Override
    public void save() {

        if (!isSaving.get()) {
            try {
                isSaving.set(true);
                // An exception from media.save reaches the caller after the finally block clears
                // the flag. The runLater below is then skipped.
                media.save(isClearMetadata());
                // The save service calls this off the FX thread.
                Platform.runLater(this::setColorSelectPaneSaved);
            } finally {
                isSaving.set(false);
            }
        }
    }

    @Override
    public void remove() {
        // Handlers are detached before the base cleanup, and the fields are nulled only
        // afterwards.
        imageView.removeEventHandler(MouseEvent.MOUSE_MOVED, this);
        imageView.removeEventHandler(MouseEvent.MOUSE_EXITED, this);
        imageSize.removeEventHandler(MouseEvent.MOUSE_MOVED, this);
        imageSize.removeEventHandler(MouseEvent.MOUSE_EXITED, this);

        super.remove();

        toolTipImage = null;
        media = null;
        imageSize = null;
    }
}
