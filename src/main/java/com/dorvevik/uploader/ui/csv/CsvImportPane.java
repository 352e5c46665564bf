/*
 * Shows a preview of a CSV file in a table and lets the user map its columns onto metadata fields,
 * then hands the mapped rows to an import service. getRecords reads the file again each time the
 * delimiter or the header switch changes. fillTable rebuilds the rows, and makeColumns rebuilds
 * the columns, refills the five mapping boxes and preselects columns whose names match configured
 * field names. Every selection change in a box goes through remap, which keeps fieldMapping keyed
 * by column name. On the action button, each table row becomes a MetaData keyed by its file name,
 * and the whole map is imported in the background while a progress pane is shown.
 */
package com.dorvevik.uploader.ui.csv;

import com.dorvevik.uploader.configuration.PixelConfig;
import com.dorvevik.uploader.csv.CsvBind;
import com.dorvevik.uploader.csv.CsvDelimiter;
import com.dorvevik.uploader.meta.KeywordSet;
import com.dorvevik.uploader.meta.MetaData;
import com.dorvevik.uploader.service.csv.imports.CsvImportService;
import com.dorvevik.uploader.ui.AnchorPanes;
import com.dorvevik.uploader.ui.control.SwitchButton;
import com.dorvevik.uploader.ui.pane.NotificationPane;
import com.dorvevik.uploader.ui.pane.ProgressIndicatorPane;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.geometry.Pos;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;

public class CsvImportPane extends CsvPane {

    /**
     * Field tags stored as values in fieldMapping and matched by the import switch; they only need
     * to differ from one another.
     */
    private static final String FILE = "FileName";
    private static final String TITLE = "Title";
    private static final String DESC = "Description";
    private static final String KEYWORDS = "Keywords";
    private static final String EDITORIAL = "Editorial";

    /**
     * Opened from disk again on every refill of the preview, not cached.
     */
    private File csvFile;

    /**
     * Its state decides both whether the first record names the columns and whether that record is
     * dropped from the rows.
     */
    private SwitchButton isFirstRowHeader;
    private TableView<Row> tableView;

    /**
     * Each box lists an empty choice followed by the current column names, and its selection feeds
     * remap.
     */
    private ComboBox<String> fileName;
    private ComboBox<String> title;
    private ComboBox<String> description;
    private ComboBox<String> keywords;
    private ComboBox<String> editorial;

    // column name -> metadata field
    private Map<String, String> fieldMapping;
    /**
     * Starts as comma to match the comma switch, which is selected at start; each delimiter switch
     * overwrites it before re-reading the file.
     */
    private CsvDelimiter delimiter = CsvDelimiter.COMMA;

    /**
     * Only the exact lowercase strings "yes", "true" and "1" count, so "Yes", "TRUE" or " 1" give
     * false. Null, which a row too short to reach the column yields, and the empty string also
     * give false.
     */
    private boolean isEditorial(String editorial) {
        if (editorial == null || editorial.length() == 0) {
            return false;
        }
        return editorial.equals("yes")
                || editorial.equals("true")
                || editorial.equals("1");
    }

    /**
     * Maps the column a box now shows to the box's field. The column it showed before loses its
     * entry, or goes back to another box that still shows it. The empty choice, or a box cleared
     * when the file is read again, maps nothing.
     */
    private void remap(ComboBox<String> box, String oldValue, String newValue, String field) {
        // Worked case: the title box moves from "Name" to "Heading" while the file box also shows
        // "Name". The entry for "Name" is dropped, the loop puts "Name" back as FILE, and
        // "Heading" is added as TITLE. Because the map is keyed by column, a column picked in two
        // boxes keeps only the field of the box that chose it last.
        fieldMapping.remove(oldValue);
        // The two lists must keep the same order, since the loop pairs a box with its field by
        // index.
        List<ComboBox<String>> boxes = List.of(fileName, title, description, keywords, editorial);
        List<String> fields = List.of(FILE, TITLE, DESC, KEYWORDS, EDITORIAL);
        for (int i = 0; i < boxes.size(); i++)
            if (oldValue != null && boxes.get(i) != box && oldValue.equals(boxes.get(i).getValue()))
                fieldMapping.put(oldValue, fields.get(i));
        if (newValue != null && !newValue.isEmpty())
            fieldMapping.put(newValue, field);
    }

    public CsvImportPane(File csvFile, AnchorPane pane) {
        super(pane, "Import");

        this.csvFile = csvFile;
        fieldMapping = new HashMap<>();

        // The pane is registered as a key-press filter, so it gets those events in the capture
        // phase, before the focused control.
        addEventFilter(KeyEvent.KEY_PRESSED, this);

        try {
            fileName = new ComboBox<>();
            title = new ComboBox<>();
            description = new ComboBox<>();
            keywords = new ComboBox<>();
            editorial = new ComboBox<>();

            // The listeners are attached before makeColumns fills and preselects the boxes, so the
            // initial preselection also reaches fieldMapping.
            fileName.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) ->
                    remap(fileName, oldValue, newValue, FILE));
            title.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) ->
                    remap(title, oldValue, newValue, TITLE));
            description.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) ->
                    remap(description, oldValue, newValue, DESC));
            keywords.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) ->
                    remap(keywords, oldValue, newValue, KEYWORDS));
            editorial.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) ->
                    remap(editorial, oldValue, newValue, EDITORIAL));

            fileName.setPrefWidth(150d);
            title.setPrefWidth(150d);
            description.setPrefWidth(150d);
            keywords.setPrefWidth(150d);
            editorial.setPrefWidth(150d);

            isFirstRowHeader = new SwitchButton("First row is a header");
            isFirstRowHeader.setContentDisplay(ContentDisplay.LEFT);
            isFirstRowHeader.setGraphicTextGap(0.5d);
            isFirstRowHeader.setGraphicScale(0.7d);
            isFirstRowHeader.setGraphicColor(sbColor);
            isFirstRowHeader.setTooltip(new Tooltip("Interpret the first row of file as column names."));
            // Selected before its listener is attached, so this initial state does not trigger a
            // re-read.
            isFirstRowHeader.setSelected(true);
            // Toggling re-reads the file with the current delimiter, which rebuilds the columns
            // and resets the mapping boxes.
            isFirstRowHeader.selectedProperty().addListener((observable, oldValue, newValue) -> {
                fillTable(getRecords(delimiter));
            });

            VBox container = new VBox();
            Label prevLabel = new Label("Preview of selected file: " + csvFile.getAbsolutePath());
            prevLabel.getStyleClass().add("label-csv-header");
            container.getChildren().add(prevLabel);
            container.setAlignment(Pos.CENTER);

            HBox hBox = new HBox();
            hBox.setSpacing(30d);
            container.getChildren().add(hBox);

            VBox vBox = new VBox();
            vBox.setSpacing(6d);
            hBox.getChildren().add(vBox);

            Label delimiters = new Label("Delimiters:");
            delimiters.getStyleClass().add("label-csv-header");

            ToggleGroup switchButtonGroup = new ToggleGroup();
            SwitchButton comma = new SwitchButton("Comma");
            comma.setSelected(true);
            comma.setContentDisplay(ContentDisplay.LEFT);
            comma.setGraphicTextGap(0.5d);
            comma.setGraphicScale(0.7d);
            comma.setGraphicColor(sbColor);
            // Runs on any change of the selected state, deselection included, and each run reads
            // the file again.
            comma.selectedProperty().addListener((observable, oldValue, newValue) -> {
                    delimiter = CsvDelimiter.COMMA;
                    fillTable(getRecords(delimiter));
            });

            SwitchButton tab = new SwitchButton("Tab");
            tab.setContentDisplay(ContentDisplay.LEFT);
            tab.setGraphicTextGap(0.5d);
            tab.setGraphicScale(0.7d);
            tab.setGraphicColor(sbColor);
            tab.selectedProperty().addListener((observable, oldValue, newValue) -> {
                delimiter = CsvDelimiter.TAB;
                fillTable(getRecords(delimiter));
            });

            SwitchButton space = new SwitchButton("Space");
            space.setContentDisplay(ContentDisplay.LEFT);
            space.setGraphicTextGap(0.5d);
            space.setGraphicScale(0.7d);
            space.setGraphicColor(sbColor);
            space.selectedProperty().addListener((observable, oldValue, newValue) -> {
                delimiter = CsvDelimiter.SPACE;
                fillTable(getRecords(delimiter));
            });

            // Within the group, at most one of the three delimiter switches is selected at a time.
            switchButtonGroup.getToggles().addAll(comma, tab, space);
            vBox.getChildren().add(delimiters);
            vBox.getChildren().add(comma);
            vBox.getChildren().add(tab);
            vBox.getChildren().add(space);

            Label header = new Label("Header:");
            header.getStyleClass().add("label-csv-header");
            vBox.getChildren().add(header);
            vBox.getChildren().add(isFirstRowHeader);
            vBox.getChildren().add(new Label());

            VBox vBox2 = new VBox();
            hBox.getChildren().add(vBox2);

            Label mapping = new Label("Mapping:");
            mapping.getStyleClass().add("label-csv-header");
            vBox2.getChildren().add(mapping);

            Label l1 = new Label("File name");
            l1.getStyleClass().add("label-csv");
            Label l2 = new Label("Title");
            l2.getStyleClass().add("label-csv");
            Label l3 = new Label("Description");
            l3.getStyleClass().add("label-csv");
            Label l4 = new Label("Keywords");
            l4.getStyleClass().add("label-csv");
            Label l5 = new Label("Editorial");
            l5.getStyleClass().add("label-csv");

            GridPane grid = new GridPane();
            vBox2.getChildren().add(grid);
            grid.setVgap(5);

            ColumnConstraints c0 = new ColumnConstraints();
            ColumnConstraints c1 = new ColumnConstraints();

            c0.setPrefWidth(100.0);
            c0.setHgrow(Priority.SOMETIMES);
            c1.setPrefWidth(200.0);
            c1.setHgrow(Priority.SOMETIMES);

            grid.getColumnConstraints().add(c0);
            grid.getColumnConstraints().add(c1);

            // Rows start at 1, so row 0 of the grid stays empty.
            int row = 1;
            grid.addRow(row++, l1, fileName);
            grid.addRow(row++, l2, title);
            grid.addRow(row++, l3, description);
            grid.addRow(row++, l4, keywords);
            grid.addRow(row++, l5, editorial);
            grid.addRow(row);

            tableView = new TableView<>();

            getBtnAction().setOnAction(event -> {
                getItemContainer().selectionClear();

                // An empty map means no box shows a column, so no MetaData would get any field;
                // the user is asked to add a mapping instead.
                if (!fieldMapping.isEmpty()) {
                    Map<String, MetaData> metaDataMap = new HashMap<>();

                    // Cells are read through the columns' value factories and fields are found by
                    // column name, so the import works whatever order the columns are in on
                    // screen.
                    for (Row row1 : tableView.getItems()) {
                        MetaData metaData = new MetaData();
                        for (TableColumn tc : tableView.getColumns()) {
                            String columnName = tc.getText();
                            String mappedField = fieldMapping.get(columnName);
                            if (Objects.nonNull(mappedField)) {
                                switch (mappedField) {
                                    case FILE : {
                                        metaData.setFileName((String) tc.getCellObservableValue(row1).getValue());
                                        break;
                                    }
                                    case TITLE: {
                                        metaData.setTitle((String) tc.getCellObservableValue(row1).getValue());
                                        break;
                                    }
                                    case DESC: {
                                        metaData.setDescription((String) tc.getCellObservableValue(row1).getValue());
                                        break;
                                    }
                                    case KEYWORDS: {
                                        String keywordString = (String) tc.getCellObservableValue(row1).getValue();
                                        // The cell is split on commas only, without trimming, so
                                        // "sky, blue" reaches the KeywordSet as "sky" and " blue".
                                        // A row shorter than the header has no cell here, and
                                        // keeps the item's keywords.
                                        if (keywordString != null)
                                            metaData.setKeywords(new KeywordSet<>(50, Arrays.asList(keywordString.split(","))));
                                        break;
                                    }
                                    case EDITORIAL: {
                                        String e = (String) tc.getCellObservableValue(row1).getValue();
                                        metaData.setEditorial(isEditorial(e));
                                        break;
                                    }
                                }
                            }
                        }
                        // Rows are keyed by file name. A row with no file-name cell, or any row
                        // when no file mapping exists, is dropped, and a later row with the same
                        // file name replaces an earlier one. An empty field still gives the empty
                        // string and is kept.
                        if (Objects.nonNull(metaData.getFileName())) {
                            metaDataMap.put(metaData.getFileName(), metaData);
                        }
                    }

                    ProgressIndicatorPane progressNotificationPane = new ProgressIndicatorPane();
                    progressNotificationPane.setParent(getRootPane());
                    progressNotificationPane.setVisible(true);

                    CsvImportService csvImportService = new CsvImportService(metaDataMap);
                    // The indicator follows the service's progress until one of the two handlers
                    // below unbinds it and removes the progress pane.
                    progressNotificationPane.getIndicator().progressProperty().bind(csvImportService.progressProperty());

                    csvImportService.setOnSucceeded(workerStateEvent -> {
                        Platform.runLater(() -> {
                            csvImportService.getValue();
                            progressNotificationPane.getIndicator().progressProperty().unbind();
                            progressNotificationPane.setVisible(false);
                            getRootPane().getChildren().remove(progressNotificationPane);
                            // Shown on the pane passed to the constructor, not on this one.
                            NotificationPane notificationPane = new NotificationPane(pane, "The CSV Import was successfully completed.", null, 3000);
                            notificationPane.show();
                        });
                    });

                    csvImportService.setOnFailed(workerStateEvent -> {
                        Platform.runLater(() -> {
                            csvImportService.getValue();
                            progressNotificationPane.getIndicator().progressProperty().unbind();
                            progressNotificationPane.setVisible(false);
                            getRootPane().getChildren().remove(progressNotificationPane);

                            NotificationPane notificationPane = new NotificationPane(pane, "The CSV Import was failed.", null, 3000);
                            notificationPane.show();
                        });
                    });
                    // restart starts the service; a newly created service has no earlier run to
                    // cancel.
                    csvImportService.restart();
                } else {
                    NotificationPane notificationPane = new NotificationPane(pane, "Add fields mapping.", null, 3000);
                    notificationPane.show();
                    // The window stays open, so the user can add the mapping.
                    return;
                }
                // The window is closed once the import starts; the import service keeps running
                // after the pane is gone.
                Platform.runLater(this::closeWindow);
            });

            getPane().setTop(container);
            getPane().setCenter(tableView);

            AnchorPanes.align(tableView, 0d);

            // The first read uses the comma delimiter and the header setting, both selected above.
            fillTable(getRecords(delimiter));
        } catch (Exception ex) {
            // A read failure inside getRecords is caught there and only leaves the preview empty;
            // this catch covers other exceptions raised while building the pane.
            PixelConfig.logger.log(Level.WARNING, ex.getMessage(), ex);
            new NotificationPane(pane, "The CSV file could not be read.", null, 3000).show();
        }
    }

    private List<CSVRecord> getRecords(CsvDelimiter delimiter) {
        // The reader is closed when the switch returns, after all records have been read into a
        // list.
        try (FileReader reader = new FileReader(csvFile)) {
            return switch (delimiter) {
                // For space and tab, quoting is turned off, so quote characters stay part of the
                // field; the comma case keeps the default format with double-quote quoting.
                case SPACE -> CSVFormat.DEFAULT.withQuote(null).withDelimiter(' ').parse(reader).getRecords();
                case TAB -> CSVFormat.DEFAULT.withQuote(null).withDelimiter('\t').parse(reader).getRecords();
                default -> CSVFormat.DEFAULT.parse(reader).getRecords();
            };
        } catch (IOException ex) {
            PixelConfig.logger.log(Level.INFO, ex.getMessage(), ex);
            // An empty list makes fillTable do nothing, so the previous preview and mapping stay
            // in place.
            return new ArrayList<>();
        }
    }

    private void fillTable(List<CSVRecord> records) {
        // Example: records "name,title" and "a.jpg,Sky" with the header switch on give columns
        // name and title and one row; with it off, they give columns 1 and 2 and two rows.
        if (!records.isEmpty()) {
            tableView.getItems().clear();
            tableView.getColumns().clear();

            List<Row> rows = new ArrayList<>();
            // The column count comes from the first record only; a later, longer record keeps its
            // extra cells in its Row, but no column shows them.
            for (int i = 0; i < records.size(); i++) {
                CSVRecord record = records.get(i);
                Row row = new Row();
                for (String field : record) {
                    row.getCells().add(new Cell(field));
                }
                rows.add(row);
            }
            // column names come from the first row, or are numbered from 1
            makeColumns(tableView, isFirstRowHeader.isSelected() ? rows.get(0).getCells() :
                    IntStream.rangeClosed(1, rows.get(0).getCells().size()).boxed()
                            .map(i -> new Cell(String.valueOf(i))).collect(Collectors.toList()));
            // The header row is removed only after makeColumns has taken its cells as column
            // names; a one-record file with the header on ends up with columns and no rows.
            if (isFirstRowHeader.isSelected()) {
                rows.remove(0);
            }
            tableView.getItems().addAll(rows);
        }
    }

    private void makeColumns(TableView<Row> tableView, List<Cell> cells) {
        fileName.getItems().clear();
        title.getItems().clear();
        description.getItems().clear();
        keywords.getItems().clear();
        editorial.getItems().clear();

        // The empty choice goes first, so picking it unmaps the box.
        fileName.getItems().add("");
        title.getItems().add("");
        description.getItems().add("");
        keywords.getItems().add("");
        editorial.getItems().add("");

        for (Cell cell : cells) {
            TableColumn<Row, String> tableColumn = new TableColumn<>(cell.getValue());
            // The field index is fixed when the column is created, so a column dragged to another
            // position still shows, and imports, its own field.
            int idx = cells.indexOf(cell);
            // A row shorter than the header gets null for the missing field, which the import
            // treats as no value.
            tableColumn.setCellValueFactory(cellData -> {
                List<Cell> myCells = cellData.getValue().getCells();
                return new SimpleStringProperty(
                        myCells.size() > idx ? myCells.get(idx).toString() : null);
            });
            tableView.getColumns().add(tableColumn);

            fileName.getItems().add(cell.getValue());
            title.getItems().add(cell.getValue());
            description.getItems().add(cell.getValue());
            keywords.getItems().add(cell.getValue());
            editorial.getItems().add(cell.getValue());
        }

        // For each bind, the configured names that identify it; they are compared with column
        // names without regard to case.
        Map<CsvBind, Set<String>> fieldsMap = config.mapOfFieldsByBind();

        // preselect the mapping for columns whose names are known field names
        for (TableColumn tc : tableView.getColumns()) {
            String value = tc.getText();
            // The column text, not the configured spelling, is set, since the box lists column
            // names. Setting a value that is in the box's items also selects it, so remap records
            // the mapping. The return ends only this bind's check; later binds are still checked,
            // and a later column matching the same bind replaces an earlier one.
            fieldsMap.forEach((bind, strings) -> {
                for (String v : strings) {
                    if (v.equalsIgnoreCase(value)) {
                        switch (bind) {
                            case FILE : {
                                fileName.setValue(value);
                                break;
                            }
                            case TITLE : {
                                title.setValue(value);
                                break;
                            }
                            case DESCRIPTION : {
                                description.setValue(value);
                                break;
                            }
                            case KEYWORDS : {
                                keywords.setValue(value);
                                break;
                            }
                            case EDITORIAL : {
                                editorial.setValue(value);
                                break;
                            }
                        }
                        return;
                    }
                }
            });
        }
    }
}
