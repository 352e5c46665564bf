/*
 * Shows one video file as a read-only item. initialize adds video and audio icons and codec
 * fields, disables or hides image-only controls, and stacks the attribute rows under the frame.
 * setThumbnail loads the frame on a new thread, then posts the size, date, codec and audio details
 * and the hover preview to the FX thread. save does nothing.
 */
package com.dorvevik.uploader.ui.item;

import com.dorvevik.uploader.configuration.PixelConfig;
import com.dorvevik.uploader.media.VideoMedia;
import com.dorvevik.uploader.ui.pane.ToolTipVideoPane;
import com.dorvevik.uploader.util.Utils;

import java.util.Objects;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;

public class PixelVideo extends PixelItem {

    /**
     * Both icons stay hidden until the thumbnail task has a frame to place them on.
     */
    private Button iconVideo;
    private Button iconAudio;
    private TextField videoCodec;
    private TextField audioCodec;
    private ToolTipVideoPane toolTipVideo;
    private VideoMedia media;

    public PixelVideo(VideoMedia videoMedia, AnchorPane itemBox) {
        super(videoMedia, itemBox);
    }

    @Override
    protected void initialize() {

        media = (VideoMedia) getAbstractMedia();

        super.initialize();

        //  ─────────────────────────────────────────────────────────────────────
        //      Video.
        //  ─────────────────────────────────────────────────────────────────────

        iconVideo = new Button();
        iconVideo.getStyleClass().add("button-video");
        iconVideo.setPickOnBounds(true);
        iconVideo.setVisible(false);

        iconAudio = new Button();
        // The audio icon starts in its disabled style and is switched only when the media has
        // audio.
        iconAudio.getStyleClass().add("button-audio-disabled");
        iconAudio.setPickOnBounds(true);
        iconAudio.setVisible(false);

        videoCodec = new TextField();
        videoCodec.getStyleClass().add("text-field-attributes");
        videoCodec.setEditable(false);
        videoCodec.setPromptText("Video codec.");
        videoCodec.setPrefHeight(16);
        videoCodec.setPrefWidth(200);

        audioCodec = new TextField();
        audioCodec.getStyleClass().add("text-field-attributes");
        audioCodec.setEditable(false);
        audioCodec.setPromptText("No Audio.");
        audioCodec.setPrefHeight(16);
        audioCodec.setPrefWidth(200);

        getChildren().addAll(iconVideo, iconAudio, videoCodec, audioCodec);

        // Saving and EXIF clearing are off. The date is a read-only text field here, while the
        // date picker is hidden.
        btnSave.setDisable(true);
        clearExif.setDisable(true);
        attrDate.setEditable(false);
        attrDate.setPromptText("No Metadata.");
        attrDateTimePicker.setVisible(false);
        attrSize.setPromptText("No Metadata.");
        attrLength.setText(Utils.humanReadableByteCount(media.getFileLenght(), false));
        clearExif.setVisible(false);
        btnRecognize.setVisible(false);
        actionImagePane.setVisible(false);
        imageSize.setVisible(false);
        isEditorial.setVisible(true);
        isAnimation.setVisible(true);

        // ─────────────────────────────────────────────────────────────────────
        //      Relocate attributes.
        // ─────────────────────────────────────────────────────────────────────

        attrName.setLayoutY(imageView.getFitHeight() + imageView.getLayoutY());

        attrDate.setLayoutY(attrName.getLayoutY() + attrName.getPrefHeight());
        attrDateTimePicker.setLayoutY(attrName.getLayoutY() + attrName.getPrefHeight());

        attrSize.setLayoutY(attrDate.getLayoutY() + attrDate.getPrefHeight());

        // The codec rows sit between size and file length, indented to x 28.
        videoCodec.setLayoutX(28);
        videoCodec.setLayoutY(attrSize.getLayoutY() + attrSize.getPrefHeight());

        audioCodec.setLayoutX(28);
        audioCodec.setLayoutY(videoCodec.getLayoutY() + videoCodec.getPrefHeight());

        attrLength.setLayoutY(audioCodec.getLayoutY() + audioCodec.getPrefHeight());

        isEditorial.setLayoutY(attrLength.getLayoutY() + attrLength.getPrefHeight() + 2);
        isAnimation.setLayoutY(isEditorial.getLayoutY() + isEditorial.getPrefHeight() + 2);
    }

    @Override
    protected void setThumbnail() {

        // Create thumbnail in background.
        new Thread(new Task<Void>() {
            @Override
            public Void call() {
                if (Objects.nonNull(media.image())) {
                    Platform.runLater(() -> imageView.setImage(media.image()));

                    // Called on the background thread, outside runLater.
                    PixelVideo.this.setMetaData();

                    // All remaining UI updates run in one runLater, in the order written.
                    Platform.runLater(() -> {
                        // Text is width, "x", height, "@", fps, with no spaces between them.
                        PixelVideo.this.attrSize.setText(media.getWidth() + "x" + media.getHeight() + "@" + media.getFps());
                        if (!media.isVideoResolutionExist()) {
                            PixelVideo.this.attrSize.setStyle("-fx-text-fill: tomato;");
                        }

                        attrDate.setText(media.getCreationTime());

                        // Add video tool tip.
                        toolTipVideo = new ToolTipVideoPane(media, getOwner());

                        // Is showing tool tip?
                        toolTipVideo.setShowingProperty(PixelConfig.getInstance().isShowToolTipVideo());

                        // The handlers are lambdas added here, so remove has no reference with
                        // which to detach them.
                        imageView.addEventHandler(MouseEvent.MOUSE_MOVED, event -> {
                            if (toolTipVideo.isShown()) {
                                if (toolTipVideo.isShowing()) {
                                    toolTipVideo.setLayoutX(event.getSceneX() + TOOLTIP_OFFSET_X);
                                    toolTipVideo.setLayoutY(event.getSceneY() - TOOLTIP_OFFSET_Y);
                                } else {
                                    toolTipVideo.show();
                                }
                            }
                        });

                        imageView.addEventFilter(MouseEvent.MOUSE_EXITED, event -> {
                            if (toolTipVideo.isShown() && toolTipVideo.isShowing()) {
                                toolTipVideo.hide();
                            }
                        });

                        // Add video/audio field to bottom corner
                        iconVideo.setVisible(true);
                        iconAudio.setVisible(true);
                        iconVideo.setLayoutX(imageView.getLayoutX() + 4);
                        // The icons sit 10 px above the bottom edge of the frame image, and the
                        // audio icon goes 3 px right of the video icon.
                        iconVideo.setLayoutY(imageView.getImage().getHeight() - 10);
                        iconAudio.setLayoutX(iconVideo.getLayoutX() + iconVideo.getWidth() + 3);
                        iconAudio.setLayoutY(iconVideo.getLayoutY());

                        // Codec "h264" with compression "AVC" gives "h264 (AVC)". A compression of
                        // null or "Unknown" in any case is left out. With no codec, the
                        // compression is shown alone. With neither, the prompt stays.
                        if (media.getCodec() != null) {
                            PixelVideo.this.videoCodec.setText(media.getCodec());
                            if ((media.getCompression() != null) && !media.getCompression().equalsIgnoreCase("Unknown")) {
                                PixelVideo.this.videoCodec.setText(PixelVideo.this.videoCodec.getText() +
                                        " (" + media.getCompression() + ")");
                            }
                        } else if (media.getCompression() != null) {
                            PixelVideo.this.videoCodec.setText(media.getCompression());
                        }
                        // Without audio the "No Audio." prompt and the disabled icon stay.
                        if (media.hasAudio()) {
                            iconAudio.getStyleClass().remove("button-audio-disabled");
                            iconAudio.getStyleClass().add("button-audio");
                            PixelVideo.this.audioCodec.setText(media.getAudioCodec());
                        }
                    });
                }

                // The Void task has no result to return.
                return null;
            }
        }).start();
    }

    @Override
    protected void setDisableKeywordActions(boolean disable) {
        // Video has no recognize button to toggle.
        btnPickKeywords.setDisable(isDisablePickKeywords() || disable);
        fpKeywords.setDisable(disable);
    }

    @Override
    public void save() {
    }

    @Override
    public void remove() {

        // These fields are cleared before the base cleanup runs.
        toolTipVideo = null;
        iconVideo = null;
        iconAudio = null;

        super.remove();
    }
}
