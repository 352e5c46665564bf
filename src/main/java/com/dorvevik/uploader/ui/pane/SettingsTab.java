/*
 * Builds the settings grid whose controls read and write properties of the shared PixelConfig
 * instance. Every addRow call advances the row counter, so sections appear top to bottom in the
 * order the code adds them. The helpers put a name in the first column and a switch in the second.
 * Theme buttons swap the scene's stylesheet, sliders and switches stay bound to config properties,
 * and one row is added only in debug mode.
 */
package com.dorvevik.uploader.ui.pane;

import com.dorvevik.uploader.configuration.PixelConfig;
import com.dorvevik.uploader.configuration.PixelTheme;
import com.dorvevik.uploader.ui.control.PropertyBoolean;
import com.dorvevik.uploader.ui.statics.PixelBackgrounds;

import javafx.beans.Observable;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;

public class SettingsTab extends GridPane {

    /**
     * Singleton whose properties every control on this tab is bound to.
     */
    private PixelConfig config = PixelConfig.getInstance();
    /**
     * Both stylesheet URLs are resolved once and then matched as strings against the scene's
     * stylesheet list when the theme changes.
     */
    private String pixelCss = getClass().getResource("/pixel-white.css").toExternalForm();
    private String pixelCssBlack = getClass().getResource("/pixel-black.css").toExternalForm();
    /**
     * Next free grid row; every helper reads and increments it, so calls must stay in display
     * order.
     */
    private int row = 1;

    public SettingsTab() {
        init();
    }

    private void init() {
        setVgap(5.);
        setBackground(PixelBackgrounds.bgWhiteEmptyEmpty);

        ColumnConstraints col1 = new ColumnConstraints();
        ColumnConstraints col2 = new ColumnConstraints();
        // Column 0 holds names and descriptions and column 1 holds the switch buttons; rows that
        // span use both.
        col1.setPrefWidth(320);
        col1.setHgrow(Priority.SOMETIMES);
        col2.setPrefWidth(60);
        col2.setHgrow(Priority.SOMETIMES);
        getColumnConstraints().add(col1);
        getColumnConstraints().add(col2);

        Slider slider = new Slider();
        slider.setMin(0.30);
        slider.setMax(0.80);
        slider.setValue(config.getSizeImagePreview().get());

        // -------------------------------------------------------- Appearance --
        addRow(row++);

        Label labelWindowStyle = new Label("Theme:");
        labelWindowStyle.getStyleClass().add("property-description");

        Button whiteTheme = new Button();
        whiteTheme.getStyleClass().add("button-schema-white");
        whiteTheme.setOnAction((ActionEvent event) -> {
            // The other sheet is removed before this one is added, so the two themes are never
            // active together; clicking the theme that is already active changes nothing and
            // leaves the config as it is.
            if (!whiteTheme.getScene().getStylesheets().contains(pixelCss)) {
                whiteTheme.getScene().getStylesheets().remove(pixelCssBlack);
                if (!whiteTheme.getScene().getStylesheets().contains(pixelCssBlack)) {
                    whiteTheme.getScene().getStylesheets().add(pixelCss);
                    config.setColorTheme(PixelTheme.WHITE);
                }
            }
        });

        Button blackTheme = new Button();
        blackTheme.getStyleClass().add("button-schema-black");
        blackTheme.setOnAction((ActionEvent event) -> {
            // Same steps as the white handler, with the two sheets swapped.
            if (!blackTheme.getScene().getStylesheets().contains(pixelCssBlack)) {
                blackTheme.getScene().getStylesheets().remove(pixelCss);
                if (!blackTheme.getScene().getStylesheets().contains(pixelCss)) {
                    blackTheme.getScene().getStylesheets().add(pixelCssBlack);
                    config.setColorTheme(PixelTheme.BLACK);
                }
            }
        });

        HBox schemaBox = new HBox();
        schemaBox.setSpacing(10);
        schemaBox.getChildren().addAll(labelWindowStyle, whiteTheme, blackTheme);
        schemaBox.setAlignment(Pos.CENTER_LEFT);

        GridPane.setColumnSpan(schemaBox, GridPane.REMAINING);
        addRow(row++, schemaBox);

        // ------------------------------------------------------- Preferences --
        addRow(row++);

        PropertyBoolean pb;

        // Check for updates automatically
        addProperty(new PropertyBoolean("Check for updates automatically"), config.isCheckUpdate());

        // Show image preview
        pb = new PropertyBoolean("Show image preview");
        pb.bind(config.isShowToolTipImage());
        // The slider starts disabled when image previews are off, and the config listener below
        // keeps it in step afterwards.
        slider.setDisable(!config.isShowToolTipImage().get());
        config.isShowToolTipImage().addListener((final ObservableValue<? extends Boolean> observable, final Boolean oldValue, final Boolean newValue) -> {
            if (newValue) {
                slider.setDisable(false);
            } else {
                slider.setDisable(true);
            }
        });
        addRow(row++, pb.getName(), pb.getSwitchButton());

        // Each slider movement is written to the config property, but only in that direction, so
        // later config changes do not move the slider.
        slider.valueProperty().addListener((Observable observable) -> {
            config.getSizeImagePreview().set(slider.getValue());
        });

        GridPane.setColumnSpan(slider, GridPane.REMAINING);
        addRow(row++, slider);

        // Show video preview
        addRow(row++);
        addProperty(new PropertyBoolean("Show video preview"), config.isShowToolTipVideo());

        // Progress in percentage
        addProperty(new PropertyBoolean("Progress in percentage"), config.isFtpPercentageProgress());
        
        // Connection Numbers
        addPropertyDescription(new Label("Maximum simultaneous transfers of the files to stocks"));
        Slider connectionSlider = new Slider();
        connectionSlider.setMin(1);
        connectionSlider.setMax(5);
        connectionSlider.setMajorTickUnit(1);
        connectionSlider.setMinorTickCount(0);
        connectionSlider.setShowTickLabels(true);
        // Ticks at every integer with snapping let the slider settle on whole values from 1 to 5;
        // the bidirectional binding also moves it when the config value changes.
        connectionSlider.setSnapToTicks(true);
        connectionSlider.valueProperty().bindBidirectional(config.getNumberOfFtpConnection());
        GridPane.setColumnSpan(connectionSlider, GridPane.REMAINING);
        addRow(row++, connectionSlider);
        // An empty Pane takes a row of its own as a spacer below the slider.
        addRow(row++, new Pane());
        
        // Show CSV Export Window
        addRow(row++);
        addProperty(new PropertyBoolean("Show CSV Export Window"), config.isCsvExportWindowProperty());

        // ------------------------------------------- Keywords and metadata --
        addRow(row++);
	
	addProperty(new PropertyBoolean("Spell Checking"), config.isSpellChecking());
	
	addRemainingProperty(new Label("Keywords detect"));
	addSubProperty(new PropertyBoolean("Use Recognize"), config.isUseRecognize());
	addSubProperty(new PropertyBoolean("Use Landmark detect"), config.isUseLandmark());
	addSubProperty(new PropertyBoolean("Use Web"), config.isUseWeb());
	addSubProperty(new PropertyBoolean("Use Thesaurus"), config.isUseThesaurus());
	
	addRow(row++);
	addRemainingProperty(new Label("Metadata clearing"));
	addSubProperty(new PropertyBoolean("EXIF"), config.isClearExif());
	addSubProperty(new PropertyBoolean("IPTC"), config.isClearIptc());
	addSubProperty(new PropertyBoolean("XMP"), config.isClearXmp());
	addProperty(new PropertyBoolean("Save selected files before uploading"), config.isSaveBeforeUpload());

        // ----------------------------- Save current state (only for debug) --
        if (config.isDebug()) {
            addProperty(new PropertyBoolean("Save last state"), config.isSaveState());
        }
    }
    
    /**
     * Full-width heading styled as a property name, placed above a group of sub-properties.
     */
    private void addRemainingProperty(Node name) {
	name.getStyleClass().add("property-name");
	GridPane.setColumnSpan(name, GridPane.REMAINING);
	addRow(row++, name);	
    }

    private void addPropertyDescription(Node name) {
        name.getStyleClass().add("property-description");
        GridPane.setColumnSpan(name, GridPane.REMAINING);
        addRow(row++, name);
    }

    /**
     * Add setting row with name and switch button.
     * 
     * @param pb
     * @param property
     */
    private void addProperty(PropertyBoolean pb, SimpleBooleanProperty property) {
        // The switch is bound before its row is placed, and a blank row index follows each
        // top-level property as spacing.
        pb.bind(property);
        addRow(row++, pb.getName(), pb.getSwitchButton());
        addRow(row++);
    }
    
    /**
     * Add setting row with name and switch button.
     * 
     * @param pb
     * @param property
     */
    private void addSubProperty(PropertyBoolean pb, SimpleBooleanProperty property) {
	// Sub-properties replace the name's existing style classes with the sub-property style and get
	// no spacer row, so a group stacks tightly under its heading.
	pb.bind(property);
	pb.getName().getStyleClass().clear();
	pb.getName().getStyleClass().add("subproperty-name");
	addRow(row++, pb.getName(), pb.getSwitchButton());	
    }
}
