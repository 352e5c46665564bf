/*
 * Builds an editing panel for a CSV template: a bar with a table view button and a placeholder
 * label, and a scrollable body holding the agency name, file name, header switch, delimiter
 * switches and the mapping column headers. The text fields and the header switch are bound both
 * ways to a CsvItemProperties model, so edits flow into that model's own template and loaded
 * values flow back into the controls. A boolean flag decides what follows the button in the bar:
 * the placeholder until setCsvTemplate gets a non-null template, then the scroll pane. The
 * constructor must build the blocks before calling bind, because bind reads controls those blocks
 * create.
 */
package com.dorvevik.uploader.ui.csv;

import com.dorvevik.uploader.behavior.EscapeWindowEvent;
import com.dorvevik.uploader.csv.CsvTemplate;
import com.dorvevik.uploader.ui.AnchorPanes;
import com.dorvevik.uploader.ui.control.SwitchButton;

import java.util.List;
import java.util.Objects;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

public abstract class CsvItemDetails extends AnchorPane implements EscapeWindowEvent {

    // TableCSV Panel Widgets
    static final Color color = Color.web("#3b9dff");

    private Label lStockName;
    private Label lFileName;
    private Label lFileExt;
    private TextField tStockName;
    private TextField tFileName;
    private Label lDelimiter;
    private Label lQuote;
    private TextField tQuote;

    private SwitchButton dComma;
    private SwitchButton dTab;
    private SwitchButton dSpace;

    private SwitchButton isFirstRowHeader;

    private Label lFields;
    private Button bAdd;
    private Label lColumn;
    private Label lMetaData;
    private Label lDefaultValue;

    private List<Field> fields;

    private HBox pane;
    private Label agency;
    private Button tableView;

    /**
     * Starts false; only setCsvTemplate sets it, and only to true, so once the details replace the
     * placeholder they stay.
     */
    private SimpleBooleanProperty isNonEmpty = new SimpleBooleanProperty();

    /**
     * Keeps its own CsvTemplate; loading a template copies its values into that one instead of
     * keeping the passed object.
     */
    private CsvItemProperties csvItemModel = new CsvItemProperties();
    private CsvTemplate csvTemplate;

    public CsvItemDetails() {

        tableView = new Button("table view");
        tableView.getStyleClass().add("button-sys-message");
        // closeWindow comes from EscapeWindowEvent and is not defined in this abstract class.
        tableView.setOnAction( event -> closeWindow() );

        agency = new Label("Select Agency.");
        agency.getStyleClass().add("label-csv");

        // ----------------------------
        // Items CSV section
        // ----------------------------
        ScrollPane pane = new ScrollPane();
        // This local ScrollPane shadows the HBox field of the same name; inside the listener
        // below, pane is the scroll pane and this.pane is the bar.
        pane.setFitToWidth(true);
        pane.setEffect(null);
        pane.setPannable(false);
        // Content width follows the viewport, so nothing scrolls sideways and only vertical
        // overflow shows a bar.
        pane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        pane.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);

        this.pane = new HBox();
        this.pane.setSpacing(10);

        // Swap the placeholder label for the details once a template is present
        isNonEmpty.addListener( (observable, oldValue, newValue) -> {
            // JavaFX calls the listener only when the value changes, so a second load while the
            // flag is already true never adds the scroll pane twice.
            if (newValue) {
                this.pane.getChildren().remove(agency);
                this.pane.getChildren().add(pane);
            } else {
                this.pane.getChildren().remove(pane);
                this.pane.getChildren().add(agency);
            }
        });

        VBox box = new VBox();
        box.setSpacing(10);
        box.setAlignment(Pos.TOP_CENTER);

        VBox body = new VBox();
        body.setSpacing(10);
        body.setAlignment(Pos.TOP_CENTER);

        // The button goes in before the placeholder, and the listener only removes and appends, so
        // the button stays first and the placeholder or scroll pane follows it.
        getChildren().add(this.pane);
        this.pane.getChildren().add(tableView);
        this.pane.getChildren().add(agency);

        pane.setContent(box);
        box.getChildren().add(body);
        // The blocks stack top to bottom: general settings, mapping title, mapping column headers.
        body.getChildren().add(generalBlock());
        body.getChildren().add(fieldsHeaderBlock());
        body.getChildren().add(fieldsColumnsBlock());

        AnchorPanes.align(this, 0d );
        AnchorPanes.align(this.pane, 0d );
        AnchorPanes.align(pane, 0d );

        AnchorPane.setTopAnchor(body, 0d);
        AnchorPane.setBottomAnchor(body, 0d);

        // bind template with fields
        bind();
    }

    /**
     * Runs last in the constructor, since all three controls are created in generalBlock.
     * bindBidirectional first copies each control's value into the model: the empty text fields
     * give empty strings, and the header switch, selected in generalBlock, makes the model's
     * template start with first row as header. Only these three controls are tied to the model
     * here; the delimiter switches are not.
     */
    private void bind() {

        csvItemModel.stockProperty().bindBidirectional( tStockName.textProperty() );
        csvItemModel.csvFileProperty().bindBidirectional( tFileName.textProperty() );

        csvItemModel.firstRowHeaderProperty().bindBidirectional( isFirstRowHeader.selectedProperty() );

    }

    /**
     * Builds the settings grid and creates the controls that bind reads. Row indexes start at 1
     * and each addRow call advances them; calls without nodes place nothing and only use up an
     * index, so the space switch lands in row 9 and the final call uses row 10. Empty Labels fill
     * the caption column where a row has no caption.
     */
    private Node generalBlock() {

        lStockName = new Label("Agency name:");
        lStockName.getStyleClass().add("label-csv");

        lFileName = new Label("File name with extension:");
        lFileName.getStyleClass().add("label-csv");

        tStockName = new TextField();
        tStockName.setPrefWidth(200);
        tStockName.getStyleClass().add("text-field-agencies");

        tFileName = new TextField();
        tFileName.setPrefWidth(200);
        tFileName.getStyleClass().add("text-field-agencies");

        isFirstRowHeader = new SwitchButton("First row is a header");
        isFirstRowHeader.setContentDisplay(ContentDisplay.LEFT);
        isFirstRowHeader.setGraphicTextGap(0.5);
        isFirstRowHeader.setGraphicScale(0.7);
        isFirstRowHeader.setGraphicColor(color);
        isFirstRowHeader.setTooltip( new Tooltip("Interpret the first row of file as column names."));
        isFirstRowHeader.setSelected(true);

        lDelimiter = new Label("Delimiters:");
        lDelimiter.getStyleClass().add("label-csv");

        // In one group, selecting a switch deselects the other two; comma starts as the selected
        // one.
        ToggleGroup group = new ToggleGroup();

        dComma = new SwitchButton("Comma");
        dComma.setContentDisplay(ContentDisplay.LEFT);
        dComma.setGraphicTextGap(0.5);
        dComma.setGraphicScale(0.7);
        dComma.setGraphicColor(color);
        dComma.setSelected(true);

        dTab = new SwitchButton("Tab");
        dTab.setContentDisplay(ContentDisplay.LEFT);
        dTab.setGraphicTextGap(0.5);
        dTab.setGraphicScale(0.7);
        dTab.setGraphicColor(color);
        dTab.setSelected(false);

        dSpace = new SwitchButton("Space");
        dSpace.setContentDisplay(ContentDisplay.LEFT);
        dSpace.setGraphicTextGap(0.5);
        dSpace.setGraphicScale(0.7);
        dSpace.setGraphicColor(color);
        dSpace.setSelected(false);

        group.getToggles().addAll(dComma, dTab, dSpace);

        int row = 1;

        GridPane pane = new GridPane();
        pane.setVgap(5);
        pane.setHgap(10);

        ColumnConstraints labelColumn = new ColumnConstraints();
        ColumnConstraints fieldColumn = new ColumnConstraints();

        // Captions sit right-aligned in the first column, next to their controls in the second.
        labelColumn.setHalignment(HPos.RIGHT);
        labelColumn.setHgrow(Priority.SOMETIMES);
        fieldColumn.setHgrow(Priority.SOMETIMES);

        // Allow columns to expand horizontally
        pane.getColumnConstraints().add(labelColumn);
        pane.getColumnConstraints().add(fieldColumn);

        pane.addRow(row++);
        pane.addRow(row++, lStockName, tStockName);
        pane.addRow(row++, lFileName, tFileName);
        pane.addRow(row++);
        pane.addRow(row++, new Label(), isFirstRowHeader);
        pane.addRow(row++);
        pane.addRow(row++, lDelimiter, dComma);
        pane.addRow(row++, new Label(), dTab);
        pane.addRow(row++, new Label(), dSpace);
        pane.addRow(row);

        return pane;
    }

    /**
     * Title row shown above the mapping column headers.
     */
    private Node fieldsHeaderBlock() {

        HBox box = new HBox();
        box.setSpacing(10);
        box.setAlignment( Pos.CENTER_LEFT);

        lFields = new Label("Fields mapping");
        lFields.getStyleClass().add("label-csv-header");

        box.getChildren().add(lFields);

        return box;
    }

    /**
     * Header row for the field mapping: the add button followed by the three column titles.
     */
    private Node fieldsColumnsBlock() {

        HBox box = new HBox();
        box.setSpacing(8);

        bAdd = new Button();
        bAdd.getStyleClass().add("button-plus");
        box.getChildren().add(bAdd);
        bAdd.setOnAction(event -> {


        });

        lColumn = new Label("Column");
        lColumn.getStyleClass().add("label-csv-header");
        box.getChildren().add(lColumn);

        lMetaData = new Label("MetaData bind");
        lMetaData.getStyleClass().add("label-csv-header");
        box.getChildren().add(lMetaData);

        lDefaultValue = new Label("Default value");
        lDefaultValue.getStyleClass().add("label-csv-header");
        box.getChildren().add(lDefaultValue);

        return box;
    }

    private class Field extends HBox {

        private Button bRemove;
        private TextField name;
        private ComboBox bind;
        private TextField value;

        public Field() {

            bRemove = new Button();
            bRemove.getStyleClass().add("button-plus");

            name = new TextField();
            bind = new ComboBox();
            value = new TextField();

        }

    }


    // Show the details and load the given template into the model
    public void setCsvTemplate(CsvTemplate template) {
        // A null template is ignored and leaves the panel as it was. The flag is set before
        // loading, so the scroll pane is already in the bar when the model pushes the loaded
        // values into the bound fields and switch.
        if (Objects.nonNull(template)) {
            isNonEmpty.set(true);
            csvItemModel.setCsvTemplate(template);
        }
    }

}
