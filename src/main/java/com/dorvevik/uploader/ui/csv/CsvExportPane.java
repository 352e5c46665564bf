/*
 * Builds the CSV export window and runs the export in the background. The window has three parts:
 * a header label, a left column of CsvExportItem nodes (one per template read from the config,
 * shown with settings controls), and a preview table. Pressing an item marks it as selected, fills
 * the preview from the selected media and sets the enable button's text, and the enable and delete
 * buttons then act on the first selected item. The prefix field and the date switch both recompute
 * the header through composeFileName. The action button asks for a folder and passes every loaded
 * template, the selected media and the prefix to CsvExportService, whose completion closes the
 * window and posts a notification.
 */
package com.dorvevik.uploader.ui.csv;

import com.dorvevik.uploader.csv.CsvBind;
import com.dorvevik.uploader.csv.CsvField;
import com.dorvevik.uploader.csv.CsvTemplate;
import com.dorvevik.uploader.media.Media;
import com.dorvevik.uploader.service.TaskServices;
import com.dorvevik.uploader.service.csv.export.CsvExportService;
import com.dorvevik.uploader.ui.AnchorPanes;
import com.dorvevik.uploader.ui.control.SwitchButton;
import com.dorvevik.uploader.ui.pane.MessagePane;
import com.dorvevik.uploader.ui.pane.NotificationPane;
import com.dorvevik.uploader.ui.pane.ProgressIndicatorPane;
import com.dorvevik.uploader.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutorService;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;

public class CsvExportPane extends CsvPane {

    /**
     * The regions of the pane from CsvPane: top holds the header, left holds the item list and
     * settings, and center holds the preview table.
     */
    private AnchorPane        topPane;
    private AnchorPane        leftPane;
    private AnchorPane        rightPane;
    private VBox              stocksVbox;
    private Label             title;
    private Button            delete;
    private Button            enable;
    private Button            restore;
    private TextField         prefix;
    private TableView<Row>    tableView;
    /**
     * Item nodes for the loaded templates. stocksVbox's children mirror this list through
     * bindContent, so adding or removing an item here changes what the left column shows.
     */
    private ObservableList<CsvExportItem> csvExportItems = FXCollections.observableArrayList();
    /**
     * Templates read from the config at the last load; the export service receives this whole
     * list.
     */
    private ObservableList<CsvTemplate>   stocksList;

    public CsvExportPane(AnchorPane parent) {
        super(parent, "Export");

        // The pane itself is registered as a key filter, so key presses reach it before the
        // focused child handles them.
        addEventFilter(KeyEvent.KEY_PRESSED, this);

        // This call can run before the controls exist because csvExportItems is initialised at its
        // declaration and the controls are only read inside the item press callbacks.
        loadCsvTemplates();

        topPane = new AnchorPane();
        leftPane = new AnchorPane();
        rightPane = new AnchorPane();
        getPane().setTop(topPane);
        getPane().setLeft(leftPane);
        getPane().setCenter(rightPane);

        HBox hBox = new HBox();
        hBox.setSpacing(4);
        hBox.setAlignment(Pos.TOP_CENTER);
        AnchorPanes.align(hBox, 0.0);

        title = new Label("");
        title.getStyleClass().add("label-csv-header");
        hBox.getChildren().add(title);

        tableView = new TableView<>();
        // Columns share the table's width instead of overflowing it, so new columns never add a
        // horizontal scroll bar.
        tableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        Label placeHolder = new Label("Select an agency.");
        placeHolder.getStyleClass().add("label-csv-header");
        tableView.setPlaceholder(placeHolder);

        HBox hbActions = new HBox();
        hbActions.setAlignment(Pos.BASELINE_LEFT);

        delete = new Button("delete");
        delete.getStyleClass().add("button-sys-message");
        delete.setOnAction(ev -> {
            // The change is queued on the FX thread. Only the first selected item is removed, both
            // from the list (and so from the left column) and from the saved config. The preview
            // table and header are cleared even when nothing was selected.
            Platform.runLater(() -> {
                Optional<CsvExportItem> selectedItem = csvExportItems.stream().filter(CsvExportItem::isSelected).findFirst();
                if (selectedItem.isPresent()) {
                    CsvExportItem item = selectedItem.get();
                    csvExportItems.remove(item);
                    config.removeCsvTemplate(item.getCsvTemplate());
                }
                tableView.getItems().clear();
                tableView.getColumns().clear();
                title.setText("");
            });
        });

        enable = new Button("enable");
        enable.getStyleClass().add("button-sys-message");
        enable.setOnAction(ev -> {
            Optional<CsvExportItem> optionalValue = csvExportItems.stream().filter(CsvExportItem::isSelected).findFirst();
            if (optionalValue.isPresent()) {
                // The button's own text decides the direction, not the item's state; the press
                // handler in loadCsvTemplates sets the text to match the pressed item, which keeps
                // the two in step. With no selected item a click does nothing.
                if (enable.getText().equals("enable")) {
                    optionalValue.get().setEnable();
                    enable.setText("disable");
                } else {
                    optionalValue.get().setDisable();
                    enable.setText("enable");
                }
            }
        });

        Label selected = new Label("Selected:");
        selected.getStyleClass().add("button-label");
        hbActions.getChildren().add(selected);
        hbActions.getChildren().add(enable);
        hbActions.getChildren().add(delete);

        VBox leftBox = new VBox();
        leftBox.setSpacing(4);
        leftBox.setAlignment(Pos.CENTER_LEFT);
        AnchorPane.setBottomAnchor(leftBox, 0.0);
        AnchorPane.setLeftAnchor(leftBox, 0.0);
        AnchorPane.setRightAnchor(leftBox, 0.0);

        restore = new Button("Restore");
        restore.getStyleClass().add("button-csv-restore");
        restore.setOnAction(actionEvent -> {
            // Resets the templates in the config and rebuilds the item list, which also rebuilds
            // the left column through the content binding; the preview and header are left as they
            // are.
            config.restoreDefaultCsvConfig();
            loadCsvTemplates();
        });

        prefix = new TextField();
        prefix.getStyleClass().add("text-area-agencies");
        prefix.setPromptText("File name prefix");

        SwitchButton withDate = new SwitchButton("Add date to file name");
        withDate.setContentDisplay(ContentDisplay.LEFT);
        withDate.setGraphicTextGap(0.5);
        withDate.setGraphicScale(0.7);
        withDate.setGraphicColor(sbColor);
        withDate.setTooltip(new Tooltip("Add date to file name as postfix: stock_YYYYMMDD.csv"));
        withDate.setSelected(config.isTimestampInCsvFileName());
        // bindBidirectional first copies the config property's value into the switch and from then
        // on writes every toggle back to the config.
        withDate.selectedProperty().bindBidirectional(config.timestampInFileNameProperty());
        withDate.selectedProperty().addListener((obs, oldSelected, newSelected) -> {
            // With no selected item composeFileName returns an empty string, so the header is
            // cleared.
            title.setText(composeFileName(prefix.getText(), newSelected));
        });

        SwitchButton nextTime = new SwitchButton("Show next time");
        nextTime.setContentDisplay(ContentDisplay.LEFT);
        nextTime.setGraphicTextGap(0.5);
        nextTime.setGraphicScale(0.7);
        nextTime.setGraphicColor(sbColor);
        nextTime.setTooltip(new Tooltip("Use this setting as default to export and don't show this window next time."));
        nextTime.setSelected(config.isCsvExportWindowProperty().get());
        // Bound both ways like the date switch, so toggling writes straight into the config.
        nextTime.selectedProperty().bindBidirectional(config.isCsvExportWindowProperty());

        leftBox.getChildren().addAll(prefix, withDate, nextTime, restore);

        ScrollPane scrollPane = new ScrollPane();
        scrollPane.setFitToWidth(true);
        scrollPane.setEffect(null);
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        scrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);

        prefix.textProperty().addListener((obs, oldPrefix, newPrefix) -> {
            // Runs on every keystroke, so the header follows the prefix as it is typed.
            title.setText(composeFileName(prefix.getText(), withDate.isSelected()));
        });

        stocksVbox = new VBox();
        stocksVbox.setSpacing(0);
        // bindContent keeps stocksVbox's children equal to csvExportItems; the children are meant
        // to be changed only through that list.
        Bindings.bindContent(stocksVbox.getChildren(), csvExportItems);
        AnchorPanes.align(scrollPane, 0.0, 0.0, 40.0, 100.0);

        AnchorPanes.align(tableView, 0.0, 10.0, 0.0, 0.0);

        scrollPane.setContent(stocksVbox);

        topPane.getChildren().add(hBox);
        leftPane.getChildren().add(hbActions);
        leftPane.getChildren().add(scrollPane);
        leftPane.getChildren().add(leftBox);
        rightPane.getChildren().add(tableView);

        getBtnAction().setOnAction(event -> {
            try {
                // noneMatch is true for an empty list too, so with no templates loaded the message
                // is shown and no dialog opens.
                boolean disabled = csvExportItems.stream().noneMatch(CsvExportItem::isEnable);

                if (disabled) {
                    MessagePane<CsvExportPane> messagePane = new MessagePane<>(this, "Enable at least one agency to export...");
                    messagePane.show();
                } else {
                    DirectoryChooser chooser = new DirectoryChooser();
                    File currentDir = new File(config.getLastSaveFileDir());
                    // canRead is false for a path that does not exist as well as for one that
                    // cannot be read, so a stale saved directory falls back to the home directory.
                    if (!currentDir.canRead()) {
                        // user home dir:
                        currentDir = new File(config.getHomeDir());
                    }
                    chooser.setInitialDirectory(currentDir);
                    chooser.setTitle("Export CSV files.");
                    // showDialog blocks until the dialog closes and returns null on cancel, in
                    // which case nothing is exported.
                    File folder = chooser.showDialog(getScene().getWindow());
                    if (Objects.nonNull(folder)) {
                        // write files to folder
                        ProgressIndicatorPane progressBar = new ProgressIndicatorPane();
                        progressBar.setParent(this);
                        progressBar.setVisible(true);
                        // The service gets every loaded template, the media currently selected in
                        // the item container and the raw prefix text.
                        CsvExportService service = new CsvExportService(folder, stocksList, getItemContainer().getSelectedMedia(), prefix.getText());
                        progressBar.getIndicator().progressProperty().bind(service.progressProperty());
                        // Service handlers run on the FX thread. Each one unbinds the indicator,
                        // hides it and closes the window, then queues a notification on parent
                        // rather than on this pane.
                        service.setOnSucceeded(workerStateEvent -> {
                            service.getValue();
                            progressBar.getIndicator().progressProperty().unbind();
                            progressBar.setVisible(false);
                            closeWindow();
                            Platform.runLater(() ->
                                    new NotificationPane(parent, "The CSV Export has been successfully completed.", null, 3000).show());
                        });

                        service.setOnFailed(workerStateEvent -> {
                            service.getValue();
                            progressBar.getIndicator().progressProperty().unbind();
                            progressBar.setVisible(false);
                            closeWindow();
                            Exception exception = (Exception) service.getException();
                            // When there is no exception the message is empty and the text ends
                            // after the colon.
                            String message = Objects.nonNull(exception) ? "\n" + exception.getMessage() : "";
                            Platform.runLater(() ->
                                    new NotificationPane(parent, "Failed export to CSV file: " + message, null).show());
                        });

                        service.setOnCancelled(workerStateEvent -> {
                            service.getValue();
                            progressBar.getIndicator().progressProperty().unbind();
                            progressBar.setVisible(false);
                            closeWindow();
                            // A cancelled run shows the same failure text as a failed one, and the
                            // message part is empty when getException returns null.
                            Exception exception = (Exception) service.getException();
                            String message = Objects.nonNull(exception) ? "\n" + exception.getMessage() : "";
                            Platform.runLater(() ->
                                    new NotificationPane(parent, "Failed export to CSV file: " + message, null).show());
                        });

                        ExecutorService executor = TaskServices.newSingleThreadExecutor();
                        service.setExecutor(executor);
                        // restart hands the task to this executor right away, so calling shutdown
                        // afterwards still lets that task finish and lets the worker thread end
                        // when it is done.
                        service.restart();
                        executor.shutdown();

                        // The folder is remembered as soon as the export starts, before it is
                        // known whether the export succeeds.
                        config.setLastSaveFileDir(folder.toString());
                    }
                }
            } catch (Exception e) {
                // Anything thrown while preparing or starting the export becomes a notification on
                // the root pane instead of escaping the event handler.
                new NotificationPane(getRootPane(), e.getMessage(), null).show();
            }
        });
    }

    private CsvTemplate getSelectedCsvTemplate() {
        // Returns the template of a selected item, or null when no item is selected.
        return csvExportItems.stream().filter(CsvExportItem::isSelected).findAny().map(CsvExportItem::getCsvTemplate).orElse(null);
    }

    private String composeFileName(String prefix, Boolean withDate) {

        // The header text is the stock name followed by the export file name in parentheses; for a
        // template whose stock is X it reads "X (file name)". With nothing selected it is an empty
        // string.
        if (Objects.nonNull(getSelectedCsvTemplate())) {
            return getSelectedCsvTemplate().getStock() +
                    " (" + Utils.getCsvExportFilename(prefix, getSelectedCsvTemplate(), withDate) + ")";
        }

        return "";
    }

    private void loadCsvTemplates() {

        // Clearing first also empties the left column, so a second call, as Restore makes,
        // replaces the items instead of adding duplicates.
        csvExportItems.clear();
        // observableList wraps the list the config returns instead of copying it.
        stocksList = FXCollections.observableList(config.getCsvTemplatesCollection());

        stocksList.forEach(template -> {
            CsvExportItem item = new CsvExportItem(template);

            // A change to a template's enable or first-row-header flag is written back to the
            // template, and the whole CSV config is saved at once.
            template.enableProperty().addListener((obs, oldEnable, newEnable) -> {
                template.setEnable(newEnable);

                // save changes
                config.saveCsvConfig();
            });

            template.isFirstRowHeaderProperty().addListener((obs, oldFRH, newFRH) -> {
                template.setFirstRowHeader(newFRH);

                // save changes
                config.saveCsvConfig();
            });

            // This is a filter rather than a handler, so the item still sees the press when one of
            // its children consumes it.
            item.addEventFilter(MouseEvent.MOUSE_PRESSED, (me) -> {
                Platform.runLater(() -> {
                    // The date flag is read from the config, which the date switch keeps in step
                    // through its binding.
                    title.setText(template.getStock() +
                            " (" + Utils.getCsvExportFilename(prefix.getText(), template, config.isTimestampInCsvFileName()) + ")");
                    fillTable(template.getFields(), getItemContainer().getSelectedMedia());
                    // The selected look is cleared from every item before the pressed one is
                    // marked.
                    stocksVbox.getChildren().forEach(stock -> {
                        if (stock instanceof CsvExportItem) {
                            ((CsvExportItem) stock).setTitledPaneUnSelected();
                        }
                    });
                    item.setTitledPaneSelected();
                    // The enable button's text is set to the action opposite to the item's state,
                    // which the enable button's toggle relies on.
                    if (item.isEnable()) {
                        enable.setText("disable");
                    } else {
                        enable.setText("enable");
                    }
                });
            });

            csvExportItems.add(item);
        });
    }

    /**
     * Rebuilds the preview with one column per template field and one row per media, where each
     * cell holds the field's value bound from that media. With 2 fields and 3 media the table gets
     * 2 columns and 3 rows. With no media nothing changes and the previous preview stays.
     */
    private void fillTable(List<CsvField> fields, List<Media> filesList) {

        if (!filesList.isEmpty()) {
            tableView.getItems().clear();
            tableView.getColumns().clear();
            tableView.refresh();

            List<Row> tableRows = new ArrayList<>();
            // The header row only carries the field names for makeColumns and is never added to
            // the table items.
            Row header = new Row();
            for (int j = 0; j < fields.size(); j++) {
                CsvField field = fields.get(j);
                header.getCells().add(new Cell(field.getName()));
            }

            // add cells to rows:
            for (int j = 0; j < filesList.size(); j++) {
                Media media = filesList.get(j);
                Row row = new Row();
                for (CsvField field : fields) {
                    // Cells are added in field order, the same order in which the columns are
                    // created, so cell j belongs to column j.
                    String bvalue = CsvBind.getBoundValue(field, media);
                    row.getCells().add(new Cell(bvalue));
                }
                tableRows.add(row);
            }

            // add and update table:
            tableView.getColumns().addAll(makeColumns(header.getCells()));
            tableView.getItems().addAll(tableRows);
            tableView.refresh();
        }
    }

    /**
     * Creates one text column per header cell, titled with that cell's value, and shows the
     * toString of the matching row cell.
     */
    private List<TableColumn<Row, String>> makeColumns(List<Cell> cells) {
        List<TableColumn<Row, String>> columns = new ArrayList<>();
        for (Cell cell : cells) {
            TableColumn<Row, String> col = new TableColumn<>(cell.getValue());
            // The cell is picked by the column's position when it is created, which follows the
            // order of the template fields like each row's cells, so a column dragged to another
            // position still shows its own field.
            int colIndex = cells.indexOf(cell);
            col.setCellValueFactory(param -> {
                // Each row needs at least as many cells as there are columns; rows built by
                // fillTable have one cell per field, matching the header.
                List<Cell> values = param.getValue().getCells();
                return new SimpleStringProperty(values.get(colIndex).toString());
            });

            columns.add(col);
        }
        return columns;
    }
}
