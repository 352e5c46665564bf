/*
 * Drives the main window of a stock-media uploader: it wires keyboard shortcuts, drag-and-drop and
 * a file chooser to load media items, a chip-based filter over those items, and buttons that save,
 * remove, export, import and upload the selected ones. Item state lives in the shared
 * ItemsContainer and settings in PixelConfig, and background work runs in JavaFX Services and
 * Tasks whose handlers report back on the UI thread. An upload batch makes one task per enabled
 * agency and selected item, and the upload button switches between starting that batch and
 * cancelling it. The FXML loader calls initialize first, and setApplication and setMainWindow must
 * be called before the links, close handling or error dialogs are used.
 */
package com.dorvevik.uploader;

import com.dorvevik.uploader.configuration.AgencyConfig;
import com.dorvevik.uploader.configuration.PixelConfig;
import com.dorvevik.uploader.media.MediaType;
import com.dorvevik.uploader.meta.KeywordSet;
import com.dorvevik.uploader.service.ServiceSavePixelItems;
import com.dorvevik.uploader.service.TaskServices;
import com.dorvevik.uploader.service.container.ItemsContainer;
import com.dorvevik.uploader.service.csv.export.CsvExportService;
import com.dorvevik.uploader.service.ftp.TaskFtpUpload;
import com.dorvevik.uploader.service.loaditems.TaskLoadPixelItems;
import com.dorvevik.uploader.service.update.ServiceCheckUpdate;
import com.dorvevik.uploader.spelling.SpellChecker;
import com.dorvevik.uploader.ui.ReleaseNote;
import com.dorvevik.uploader.ui.SystemMessage;
import com.dorvevik.uploader.ui.control.Filter;
import com.dorvevik.uploader.ui.control.FilterListView;
import com.dorvevik.uploader.ui.csv.CsvConverterPane;
import com.dorvevik.uploader.ui.csv.CsvExportPane;
import com.dorvevik.uploader.ui.csv.CsvImportPane;
import com.dorvevik.uploader.ui.item.PixelItem;
import com.dorvevik.uploader.ui.pane.AgencyPane;
import com.dorvevik.uploader.ui.pane.NotificationPane;
import com.dorvevik.uploader.ui.pane.ProgressIndicatorPane;
import com.dorvevik.uploader.ui.pane.SettingsTab;
import com.dorvevik.uploader.ui.pane.upload.UploadItem;
import com.dorvevik.uploader.ui.statics.PixelColors;
import com.dorvevik.uploader.ui.statics.PixelEffects;
import com.dorvevik.uploader.ui.statics.PixelKeyCombination;
import com.dorvevik.uploader.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javafx.animation.FadeTransition;
import javafx.animation.TranslateTransition;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;
import javafx.collections.SetChangeListener;
import javafx.collections.transformation.FilteredList;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.TilePane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Duration;

public class PixelController {

    /**
     * Height reserved for the top bar. The scroll pane is sized to the window height minus this
     * value, so an 800-pixel-high window leaves 728 pixels for the item list.
     */
    public static final double HEIGHT_TOP_PANE = 72;
    
    /**
     * Texts shown on the select-all button. Its action compares against ALL_SELECT to choose
     * between selecting every visible item and clearing the selection, and updateStatusPane
     * switches between the two texts.
     */
    private static final String ALL_SELECT = "all";
    private static final String ALL_UNSELECT = "none";
    private static final String STR_UPDATE = "New version is available!";
    private static final String STR_UPDATE_NO = "Checking for updates is not available.";
    /**
     * One chooser for adding media, shared by every instance of this class. initialize adds its
     * extension filter, and its starting folder is set again from the last-used folder before each
     * use.
     */
    private static final FileChooser fileChooser = new FileChooser();

    
    @FXML private AnchorPane anchorCenterPane;
    @FXML private AnchorPane topAnchorPane;
    @FXML private VBox stackProgresses;
    @FXML private VBox vboxItemPane;
    @FXML private TilePane tilePaneItemPane;
    @FXML private ScrollPane scrollPane;
    @FXML private AnchorPane settingsPane;

    @FXML private TabPane tabsPane;
    @FXML private SettingsTab gridSettings;
    
    @FXML private Button addAgency;
    @FXML private Button allEnable;
    @FXML private Button allExpand;
    
    @FXML private Label appName;
    @FXML private Label appBeta;
    @FXML private Label dropLabelPane;
    @FXML private Label labelCount;
    @FXML private Button selectAll;

    @FXML private ScrollPane filterScroll;
    @FXML private FlowPane filterPane;
    @FXML private TextField filterField;
    @FXML private FilterListView filterList;
    @FXML private CsvConverterPane converterCsv;

    @FXML private Button saveSelected;
    @FXML private Button uploadSelected;
    @FXML private Button removeSelected;
    @FXML private Button filterRefreshBtn;
    @FXML private Button settingsBtn;

    @FXML private Label csvLabel;
    @FXML private Button exportCsv;
    @FXML private Button importCsv;

    @FXML private Hyperlink linkPixestocks;
    @FXML private VBox agencyVbox;

    /**
     * Used as the owner of every SystemMessage dialog, so setMainWindow must run before any of
     * those dialogs can appear.
     */
    private Stage mainWindow;
    private Application dorveVik;

    /**
     * Names of the filters currently shown as chips. Any change rebuilds the container's filter
     * from these names and defaultPredicates. The handlers below add a name only while the set
     * holds fewer than three.
     */
    private final ObservableSet<String> filters = FXCollections.observableSet(new KeywordSet<>(3));
    /**
     * Names offered in the filter suggestion list. They are filled from the keys of
     * defaultPredicates in declared order, and the typed text narrows a FilteredList view over
     * them.
     */
    private final ObservableList<String> predicates = FXCollections.observableArrayList();
    
    /**
     * Maps each filter name to a test on an item node. Every test casts the node to PixelItem, so
     * it may only be applied to item nodes. A keyword pane with exactly one child counts as having
     * no keywords, and one with more children counts as having some.
     */
    private final Map<String, Predicate<Node>> defaultPredicates = new LinkedHashMap<String, Predicate<Node>>() {{
        put("selected", pixelItem -> ((PixelItem) pixelItem).isSelected());
        put("not attributed", pixelItem ->
                ((PixelItem) pixelItem).getFieldTitle().getText().length() == 0
                || ((PixelItem) pixelItem).getAreaDesc().getText().length() == 0
                || ((PixelItem) pixelItem).getFpKeywords().getChildren().size() == 1);
        put("attributed", pixelItem ->
                ((PixelItem) pixelItem).getFieldTitle().getText().length() > 0
                && ((PixelItem) pixelItem).getAreaDesc().getText().length() > 0
                && ((PixelItem) pixelItem).getFpKeywords().getChildren().size() > 1);
        put("videos", pixelItem ->
                ((PixelItem) pixelItem).getAbstractMedia().getMediaType() == MediaType.VIDEO);
        put("images", pixelItem ->
                ((PixelItem) pixelItem).getAbstractMedia().getMediaType() == MediaType.IMAGE);
        put("not selected", pixelItem -> !((PixelItem) pixelItem).isSelected());
        put("uploaded", pixelItem -> ((PixelItem) pixelItem).wasUploaded());
        put("not uploaded", pixelItem -> !((PixelItem) pixelItem).wasUploaded());
        put("empty title", pixelItem -> ((PixelItem) pixelItem).getFieldTitle().getText().length() == 0);
        put("filled title", pixelItem -> ((PixelItem) pixelItem).getFieldTitle().getText().length() > 0);
        put("empty description", pixelItem -> ((PixelItem) pixelItem).getAreaDesc().getText().length() == 0);
        put("filled description", pixelItem -> ((PixelItem) pixelItem).getAreaDesc().getText().length() > 0);
        put("empty keywords", pixelItem -> ((PixelItem) pixelItem).getFpKeywords().getChildren().size() == 1);
        put("filled keywords", pixelItem -> ((PixelItem) pixelItem).getFpKeywords().getChildren().size() > 1);
        // Size thresholds are computed in int bytes: 1,048,576 for 1MB, 10,485,760 for 10MB,
        // 104,857,600 for 100MB, and 1,048,576,000 for the last one. All of them stay within int
        // range.
        put("size > 1MB", pixelItem -> ((PixelItem) pixelItem).getAbstractMedia().getFileLenght() > (1024 * 1024));
        put("size > 10MB", pixelItem -> ((PixelItem) pixelItem).getAbstractMedia().getFileLenght() > (1024 * 1024 * 10));
        put("size > 100MB", pixelItem -> ((PixelItem) pixelItem).getAbstractMedia().getFileLenght() > (1024 * 1024 * 10 * 10));
        put("size > 1GB", pixelItem -> ((PixelItem) pixelItem).getAbstractMedia().getFileLenght() > (1024 * 1024 * 10 * 10 * 10));
    }};

    private ItemsContainer itemContainer;
    private PixelConfig config;
    /**
     * Upload tasks of the latest batch started by mediaUpload. It stays null until the first batch
     * is started, and pressing the upload button again cancels each task it holds.
     */
    private List<Task> tasks;
    /** The last save of the selection, which an upload with "save before uploading" waits for. */
    private ServiceSavePixelItems serviceSave;

    //----------------------------------------------------------------------------------------------------------------------------
    public PixelController(){
        // Both are process-wide singletons, so this controller shares item state and settings with
        // every service and pane that uses them.
        itemContainer = ItemsContainer.getInstance();
        config = PixelConfig.getInstance();
    }
    //----------------------------------------------------------------------------------------------------------------------------
    public void setApplication(Application dorveVik){
        // Kept for its host services, which open the home page from the update notice and from the
        // link. It must be set before either of those is clicked.
        this.dorveVik = dorveVik;
    }
    
    /**
     * Registers the window with the config and guards closing. While any item is uploading, the
     * close request is refused with a message. Otherwise the keyword and description executors are
     * stopped with shutdownNow, which also interrupts their running work.
     */
    public void setMainWindow(Stage mainWindow) {
        this.mainWindow = mainWindow;
        config.setMainStage(mainWindow);
        
        // Only debug mode replaces the title, putting the version in it.
        if (config.isDebug()) mainWindow.setTitle("DorveVik - Owner mode. ver. " + config.getVersion());

        mainWindow.setOnCloseRequest(event -> {
            if (itemContainer.someoneIsUploading()) {
                new SystemMessage(mainWindow, "Some files are uploading.").show();
                // Consuming the close event keeps the window open.
                event.consume();
            } else {
                TaskServices.executorServicePickKeywords.shutdownNow();
                TaskServices.executorServicePickDescription.shutdownNow();
                // State is saved on close only when debug mode and the save-state setting are both
                // on.
                if (config.isDebug() && config.isSaveState().get()) saveState();
            }
        });
    }
    //----------------------------------------------------------------------------------------------------------------------------
    private void saveState(){
    }
    //----------------------------------------------------------------------------------------------------------------------------

    //----------- INITIALIZE ---------------------------------------------------------------------------------------------------
    @FXML
    protected void initialize() {
        // Binds the spell checker to its setting on a background thread, so the window comes up
        // without waiting for it.
        new ServiceDictionaryLoad().restart();

        // On first run the release note opens over the center pane. If it can't be built, a
        // notification shown for ten seconds takes its place.
        if (config.isFirstRun()) {
            try {
                new ReleaseNote(anchorCenterPane, getClass().getResource(config.getReleaseNoteUrl()));
            } catch (Exception e) {
                new NotificationPane(anchorCenterPane, "Can't show Release Note.")
                        .show(10_000);
            }
        }

        // The update check runs in the background only when its setting is on. On success, a
        // notice with a Download button appears only if a newer version was reported. The notice
        // hides itself after ten seconds, or as soon as the home page is opened.
        if (config.isCheckUpdate().get()) {
            ServiceCheckUpdate update = new ServiceCheckUpdate(config.getVersion());
            update.setOnSucceeded((event) -> {
                if (update.getValue()) {
                    Button button = new Button("Download");
                    NotificationPane pane = new NotificationPane(anchorCenterPane, STR_UPDATE, button);
                    button.setOnAction(event1 -> {
                        dorveVik.getHostServices().showDocument(config.getHomeUrl());
                        pane.hide();
                    });
                    pane.setAutoHide(10_000);
                    pane.show();
                }
            });
            update.restart();
            update.setOnFailed(event -> {
                Exception exc = ((Exception) update.getException());
                // A failure notice adds the exception's message on its own line, or nothing when
                // there is no exception.
                String comment = exc != null ? "\n" + exc.getMessage() : "";
                new NotificationPane(anchorCenterPane,
                        STR_UPDATE_NO + ": " + comment,
                        null).show();
            });
        }


        //-- Graphics --------------------------------------------------------------------------------------------------
        converterCsv.setCsvList(new ArrayList<>(config.getCsvTemplateNames()));


        //-- ActionHandler ---------------------------------------------------------------------------------------------
        csvLabel.addEventHandler(MouseEvent.MOUSE_PRESSED, event -> {
            // The CSV converter opens only on a double click, and only in debug mode.
            if (event.getClickCount() == 2 && config.isDebug()) converterCsv.show();
        });

        // The center pane's parent must be a BorderPane, or this cast throws and initialize stops.
        // The shortcuts and size listeners below are attached to that parent.
        BorderPane parent = (BorderPane) anchorCenterPane.getParent();
        // Основные комбинации клавиш.========================================================================================================
        parent.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            // A filter on the parent sees key presses before any child does. Each shortcut fires a
            // button, so it goes through the same checks as a click, and the handler returns after
            // the first match. Cmd/Ctrl+A is skipped inside text fields and areas so they keep
            // their own select-all.
            if (PixelKeyCombination.keyCombinationCommandA.match(event) || PixelKeyCombination.keyCombinationContrlA.match(event)) {
                if(!((event.getTarget() instanceof TextArea) || (event.getTarget() instanceof TextField))) {
                    selectAll.fire();
                    return;
                }
            }

            // Save, export, remove and import fire even while focus is in a text field.
            if (PixelKeyCombination.keyCombinationCommandS.match(event) || PixelKeyCombination.keyCombinationContrlS.match(event)) {
                saveSelected.fire();
                return;
            }

            if (PixelKeyCombination.keyCombinationCommandE.match(event) || PixelKeyCombination.keyCombinationContrlE.match(event)) {
                exportCsv.fire();
                return;
            }

            if (PixelKeyCombination.keyCombinationCommandD.match(event) || PixelKeyCombination.keyCombinationContrlD.match(event)) {
                removeSelected.fire();
                return;
            }

            if (PixelKeyCombination.keyCombinationCommandI.match(event) || PixelKeyCombination.keyCombinationContrlI.match(event)) {
                importCsv.fire();
                return;
            }

            if (PixelKeyCombination.keyCombinationCommandR.match(event) || PixelKeyCombination.keyCombinationContrlR.match(event)){
                // The release note opens only if none is already among the center pane's children,
                // so repeated presses don't stack copies.
                if (anchorCenterPane.getChildren().stream().noneMatch(node -> node instanceof ReleaseNote)){
                    new ReleaseNote(anchorCenterPane, getClass().getResource(config.getReleaseNoteUrl()));
                }
                return;
            }

            if (PixelKeyCombination.keyCombinationCommandK.match(event) || PixelKeyCombination.keyCombinationContrlK.match(event)){
                // Every selected item is deselected and asked to pick keywords, which leaves the
                // selection empty afterwards.
                itemContainer.selectionGetAll().forEach( item -> {
                    item.isSelectedProperty().set(false);
                    item.pickKeywords();
                });
                return;
            }
        });


        // ScrollPane=========================================================================================================================
        scrollPane.setFitToWidth(true);
        scrollPane.setEffect(null);

        // AutoHide:
        // For the VerticalBar
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        // The vertical bar appears only when needed and the horizontal bar never does, since
        // fit-to-width keeps items within the pane's width.
        scrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
        scrollPane.setContent(vboxItemPane);

        // Leaves 80 pixels free at the right of the top bar, beside the filter strip.
        AnchorPane.setRightAnchor(filterScroll, 80.0);

        // Биндим все панели к размерам игнорируем парент.---------------------------------------------------------------
        parent.widthProperty().addListener((ov, oldValue, newValue) -> {
            // The center pane grows with the window and the CSV converter is centred again. For
            // example, a 1200-pixel window and a 400-pixel converter give a layoutX of 400.
            anchorCenterPane.setMinWidth(newValue.doubleValue());
            converterCsv.setLayoutX(parent.getWidth()/2d - converterCsv.getWidth()/2d);
        });

        // The item list takes the window's height minus the top bar.
        parent.heightProperty().addListener((ov, oldValue, newValue) -> {
            // центральная панель.
            scrollPane.setPrefHeight(newValue.doubleValue() - HEIGHT_TOP_PANE);
        });


        //==Селекция One by One=========================================================================
        vboxItemPane.addEventFilter(MouseEvent.MOUSE_PRESSED, event -> {
            // Shift+press extends a selection from the last item whose selection changed to the
            // pressed item, giving every item in between that anchor's state. The press target may
            // be the item, its child or its grandchild, so up to two parents are checked. Deeper
            // targets give no range.
            if (event.isShiftDown()) {
                if (!itemContainer.selectionIsEmpty()){
                    // Indices are positions in the filtered list, so items hidden by a filter
                    // between the two ends are not touched.
                    int fromIndex = itemContainer.filteredIndexOf(itemContainer.selectionGetLastUpdated());
                    int toIndex = -1;

                    // Set selected or unselected
                    boolean setFor = itemContainer.selectionGetLastUpdated().isSelected();
                    Node source = ((Node) event.getTarget());

                    if (source instanceof PixelItem) {
                        toIndex = itemContainer.filteredIndexOf(((Node) event.getTarget()));
                    } else if (source.getParent() instanceof PixelItem) {
                        toIndex = itemContainer.filteredIndexOf(source.getParent());
                    } else if (source.getParent().getParent() instanceof PixelItem){
                        toIndex = itemContainer.filteredIndexOf(source.getParent().getParent());
                    }
                    // No range without both ends in the list: a press off the items, or an anchor
                    // the filter hides.
                    if (fromIndex < 0 || toIndex < 0) return;

                    List<PixelItem> rangeItems;
                    // Backward ranges stop short of the anchor, which already has the state: with
                    // the anchor at 5 and a press at 2, subList(2, 5) covers items 2 to 4. Forward
                    // ranges include both ends: with the anchor at 2 and a press at 5, subList(2,
                    // 6) covers items 2 to 5.
                    if (fromIndex > toIndex) {
                        rangeItems = itemContainer.filteredSubList(toIndex, fromIndex);
                    } else {
                        rangeItems = itemContainer.filteredSubList(fromIndex, toIndex + 1);
                    }

                    for (PixelItem item : rangeItems) {
                        item.setSelected(setFor);
                    }
                    // The press is consumed only when a range was applied, so in that case it
                    // doesn't reach the item beneath.
                    event.consume();
                }
            }
        });


        //---------------------------------------------------------------------------------------------------------
        linkPixestocks.setOnAction(event -> {
                dorveVik.getHostServices().showDocument(config.getHomeUrl());
            });
        //---------------------------------------------------------------------------------------------------------
        itemContainer.addListener((ListChangeListener.Change<? extends PixelItem> change) -> {
            // Both listeners defer the status update with runLater, so changes made off the UI
            // thread still update the labels on it.
            Platform.runLater(this::updateStatusPane);
        });

        itemContainer.selectedAddListener(c -> {
            Platform.runLater(this::updateStatusPane);
        });

        //---------------------------------------------------------------------------------------------------------
        topAnchorPane.addEventFilter(MouseEvent.MOUSE_PRESSED, event -> {
            // Only a press whose target is an AnchorPane, such as the bar's background, moves
            // focus to the center pane and closes the filter list and converter. Presses on the
            // bar's controls pass through untouched.
            if (event.getTarget() instanceof AnchorPane) {
                anchorCenterPane.requestFocus();
                filterList.hide();
                converterCsv.hide();
            }
        });

        //---------------------------------------------------------------------------------------------------------
        FileChooser.ExtensionFilter extensionJPG = new FileChooser.ExtensionFilter("Media files (*.jpg, *.eps, *.mov, *.mp4)",
                "*.jpg", "*.eps", "*.mov", "*.mp4");
        // Added to the shared chooser on each initialize. It offers jpg, eps, mov and mp4 files.
        fileChooser.getExtensionFilters().add(extensionJPG);

        anchorCenterPane.addEventFilter(MouseEvent.MOUSE_PRESSED, event -> {
            if (event.getClickCount() == 2) {
                // A double click opens the chooser only on empty space: the pane itself, the drop
                // label, the item box, or the label's text node, which is matched by its exact
                // text.
                if (event.getTarget().equals(anchorCenterPane)
                        || event.getTarget().equals(dropLabelPane)
                        || event.getTarget().equals(vboxItemPane)
                        || ((event.getTarget() instanceof Text) && ((Text) event.getTarget()).getText().equals("Drop files or \ndouble click here"))) {
                    File dir = new File(config.getLastFileDir());
                    // Falls back to the home directory when the remembered folder can't be read,
                    // for example after it has been deleted.
                    if (!dir.canRead()) dir = new File(config.getHomeDir());
                    fileChooser.setInitialDirectory(dir);
                    List<File> files = fileChooser.showOpenMultipleDialog(anchorCenterPane.getScene().getWindow());
                    if (files != null){
                        // Loading runs on its own single-thread executor. shutdown lets the
                        // submitted task finish and then frees the thread. The folder of the first
                        // chosen file is remembered for next time.
                        ExecutorService executorService = TaskServices.newSingleThreadExecutor();
                        executorService.submit(loadPixelItems(files));
                        executorService.shutdown();
                        config.setLastFileDir(files.get(0).getParent());
                    }
                }
            } else {
                // A single click elsewhere in the center pane takes focus and closes the filter
                // suggestions.
                anchorCenterPane.requestFocus();
                filterList.hide();
            }
        });

        //Drag and Drop Start.=====================================================================================================
        anchorCenterPane.setOnDragOver(event -> {
            // The drop highlight goes on the drop label while that label is visible, which is when
            // there are no items, and on the center pane otherwise. Drag-exit and drop undo it the
            // same way.
            if (dropLabelPane.isVisible()) {
                dropLabelPane.getStyleClass().add("tile-pane");
            } else {
                anchorCenterPane.getStyleClass().add("tile-pane");
            }

            Dragboard dragboard = event.getDragboard();
            // Drags that carry files or an image are accepted in any transfer mode, and all others
            // are refused.
            if (dragboard.hasImage() || dragboard.hasFiles()) {
                event.acceptTransferModes(TransferMode.ANY);
            }
            event.consume();
        });


        anchorCenterPane.setOnDragExited(event -> {
            if (dropLabelPane.isVisible()) {
                dropLabelPane.getStyleClass().clear();
                dropLabelPane.getStyleClass().add("label-drop");
            } else {
                anchorCenterPane.getStyleClass().remove("tile-pane");
            }
            event.consume();
        });


        anchorCenterPane.setOnDragDropped(event -> {
            if (dropLabelPane.isVisible()) {
                dropLabelPane.getStyleClass().clear();
                dropLabelPane.getStyleClass().add("label-drop");
            } else {
                anchorCenterPane.getStyleClass().remove("tile-pane");
            }

            Dragboard dragboard = event.getDragboard();
            // Only jpg, mov and mp4 names are kept, so a drop of other files does nothing and is
            // not reported as completed.
            List<File> files = dragboard.getFiles().stream()
                    .filter(file -> isSupportedExtension(file.getName()))
                    .collect(Collectors.toList());

            if (!files.isEmpty()) {
                ExecutorService executorService = TaskServices.newSingleThreadExecutor();
                executorService.submit(loadPixelItems(files));
                executorService.shutdown();
                event.setDropCompleted(true);
            }
        });

        //==Select All=========================================================================================
        selectAll.setOnAction(event -> {
            // When the label reads 'all' and some items are shown, every item in the filtered list
            // is selected. In every other case, including an empty list, the whole selection is
            // cleared.
            if (selectAll.getText().equals(ALL_SELECT) && vboxItemPane.getChildren().size() > 0){
                for (int i = 0; i < itemContainer.filteredSize(); i++) {
                    itemContainer.filteredGet(i).isSelectedProperty().set(true);
                }
            } else {
                itemContainer.selectionClear();
            }
        });

        //==Filter=========================================================================================
        this.filters.addListener((SetChangeListener<String>) c -> {
            // Each add or removal of a filter name rebuilds the filter from the current names and
            // applies it to the items again.
            itemContainer.filter(itemContainer.addFilter(this.filters, defaultPredicates));
        });

        //-- При обновлении список фильтров, произойдет обновление.
        filterRefreshBtn.setOnAction(e -> {
            // Applies the same filter again, so items whose fields changed since the last
            // filtering are tested again.
            itemContainer.filter(itemContainer.addFilter(this.filters, defaultPredicates));
        });

        // Suggestion names follow the map's insertion order.
        this.predicates.addAll(defaultPredicates.entrySet().stream()
                .map(Map.Entry::getKey)
                .collect(Collectors.toList()));

        //-- When typing, list filtered.
        FilteredList<String> list = new FilteredList<>(this.predicates, s -> true);
        // The suggestion list shows the filtered view, whose predicate is swapped as the user
        // types.
        filterList.setItems(list);

        filterList.getSelectionModel().selectedItemProperty().addListener((observerValue, oldValue, newValue) -> {
            // Choosing a suggestion adds it as a chip when fewer than three filters are active and
            // the name isn't already present. The text field is removed and added again so it
            // stays after the last chip, which the backspace handler relies on.
            if (filters.size() < 3 && newValue != null) {
                Platform.runLater(() -> {
                    Filter filter = new Filter(newValue);
                    if (!this.filters.contains(filter.getText())) {
                        this.filters.add(filter.getText()); //-- -> add to observer 'set'.
                        filterPane.getChildren().add(filter);
                        filterPane.getChildren().remove(filterField);
                        filterField.setText("");
                        filterPane.getChildren().add(filterField);
                        filterList.hide();
                    }
                });
            }
        });

        //-- Input text -> filtering list.
        //-- Добавить слушателей на фильтр. Ниже действие при вводе символов в поле поиска и соответственно дальнейшая фильтрация.
        filterField.textProperty().addListener((observerValue, oldValue, newValue) -> {
            // Как только сделшь изменения, вызываем 'Platform.runLater'.
            // После чего. Фильтруем List в нужном потоке.
            Platform.runLater(() -> {
                // An empty field shows every name. Otherwise only names containing the typed text
                // are shown, matched case-sensitively; for example, 'title' leaves 'empty title'
                // and 'filled title'.
                String filter = filterField.getText();
                if (filter == null || filter.length() == 0) {
                    list.setPredicate(s -> true);
                } else {
                    list.setPredicate(s -> s.contains(filter));
                }

                // Расширяем поле, если что-то еще не влезло.
                Text text = new Text(newValue);
                text.setFont(filterField.getFont()); // Set the same font, so the size is the same
                double width = text.getLayoutBounds().getWidth()// This big is the Text in the TextField
                        + filterField.getPadding().getLeft() + filterField.getPadding().getRight() // Add the padding of the TextField
                        + 2d; // Add some spacing
                filterField.setPrefWidth(width);
                filterField.positionCaret(filterField.getCaretPosition());
            });
        });


        //-- Must be selected 1 item.
        filterField.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            // Enter, comma and paste commit the typed text as a filter, with at most three
            // filters. If exactly one suggestion matches, that one is added; otherwise the text
            // must equal a name exactly. 'videos' matches one name and is added. 'selected'
            // matches 'selected' and 'not selected', so it is added through the exact-name branch.
            // 'size' matches four names and adds nothing.
            if (event.getCode() == KeyCode.ENTER
                    || event.getCode() == KeyCode.COMMA
                    || PixelKeyCombination.keyCombinationCommandV.match(event)
                    || PixelKeyCombination.keyCombinationContrlV.match(event)
            ) {
                if (filters.size() < 3) {
                    if (list.size() == 1) {
                        Platform.runLater(() -> {
                            Filter filter = new Filter(list.get(0));
                            if (!this.filters.contains(filter.getText())) {
                                this.filters.add(filter.getText());
                                filterPane.getChildren().add(filter);
                                filterPane.getChildren().remove(filterField);
                                filterField.setText("");
                                filterPane.getChildren().add(filterField);
                            }
                        });
                    } else if (this.predicates.contains(filterField.getText())) {
                        Platform.runLater(() -> {
                            Filter filter = new Filter(filterField.getText());
                            if (!this.filters.contains(filter.getText())) {
                                this.filters.add(filter.getText());
                                filterPane.getChildren().add(filter);
                                filterPane.getChildren().remove(filterField);
                                filterField.setText("");
                                filterPane.getChildren().add(filterField);
                            }
                        });
                    }
                }
            }
        });

        // Keeps the filter set in step with the chips. A chip removed from the pane, by backspace
        // or any other removal, also removes its name from the set, which filters the items again.
        // Only the first removed node of each change is checked.
        filterPane.getChildren().addListener((ListChangeListener<Node>) change -> {
            while (change.next()) {
                if (change.wasAdded()) filterPane.layout();
                if (change.wasRemoved() && change.getRemoved().get(0) instanceof Filter) {
                    Platform.runLater(() -> {
                        Filter filter = ((Filter) change.getRemoved().get(0));
                        this.filters.remove(filter.getText());
                    });
                }
            }
        });

        filterPane.addEventFilter(MouseEvent.MOUSE_PRESSED, event -> {
            // Presses anywhere on the strip except on a Path node focus the text field and open
            // the suggestions, and are consumed.
            if (!(event.getTarget() instanceof Path)) {
                Platform.runLater(() -> {
                    filterField.requestFocus();
                    filterPane.layout();
                    filterList.show();
                });
                event.consume();
            }
        });

        //-- Normal Cancel of the filter.
        filterPane.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            // Backspace in an empty field removes the node just before the field, which is the
            // last chip, because the field is kept as the final child. When only the field is
            // present, the size is 1 and nothing is removed.
            if (event.getCode() == KeyCode.BACK_SPACE
                    && filterField.getText().length() == 0) {
                Platform.runLater(() -> {
                    if (filterPane.getChildren().size() >= 2) {
                        filterPane.getChildren().remove(filterPane.getChildren().size() - 2);
                    }
                });
            }
        });

        //-- Save Selected.=========================================================================================
        saveSelected.setOnAction(event -> {
            // Saving needs a selection; without one, a three-second notice is shown instead.
            if(itemContainer.selectionIsEmpty()) {
                new NotificationPane(anchorCenterPane, "There are not selected media.", null).show(3000);
            } else {
                try {
                    // The button stays disabled until the save succeeds or fails, so a second save
                    // can't start over a running one.
                    saveSelected.setDisable(true);
                    ProgressIndicatorPane progress = new ProgressIndicatorPane("Saved.");
                    progress.setParent(stackProgresses);
                    progress.setVisible(true);
                    stackProgresses.toFront();

                    // A new service is made on each save and stored in serviceSave so mediaUpload
                    // can wait for it. Its value is the number of files written, which the success
                    // notice shows.
                    serviceSave = new ServiceSavePixelItems(itemContainer.selectedCollectionToSave());
                    progress.getIndicator().progressProperty().bind(serviceSave.progressProperty());

                    serviceSave.setOnSucceeded((succeededEvent) -> {
                        int savedSize = serviceSave.getValue();
                        progress.getIndicator().progressProperty().unbind();
                        progress.setVisible(false);
                        new NotificationPane(anchorCenterPane, "Changes have been saved into " + savedSize + " files.", null, 2000).show();
                        saveSelected.setDisable(false);
                    });
                    serviceSave.setOnFailed((failedEvent) -> {
                        progress.getIndicator().progressProperty().unbind();
                        progress.setVisible(false);
                        new SystemMessage(mainWindow, "Failed to save: " + serviceSave.getException().getMessage()).show();
                        saveSelected.setDisable(false);
                    });
                    serviceSave.restart();
                }catch (Exception e){
                    new SystemMessage(mainWindow, e.getMessage()).show();
                }
            }
        });

        //-- Upload Selected.========================================================================================
        uploadSelected.setOnAction(event -> {
            if(itemContainer.selectionIsEmpty()) {
                new NotificationPane(anchorCenterPane, "There are not selected media.", null).show(3000);
            } else {
                // The upload is deferred with runLater, and false means no save has yet been done
                // for this upload.
                Platform.runLater(() -> mediaUpload(false));
            }
        });
        
        //== Removed Selected ============================================================================================
        removeSelected.setOnAction(event -> {
            if(itemContainer.selectionIsEmpty()) {
                new NotificationPane(anchorCenterPane, "There are not selected media.", null).show(3000);
            } else {
                try {
                    removeSelected.setDisable(true);
                    ProgressIndicatorPane progress = new ProgressIndicatorPane();
                    progress.setParent(stackProgresses);
                    progress.setVisible(true);
                    stackProgresses.toFront();

                    // Removal runs in ServiceUnLoadPixelItems with the same progress pane as
                    // saving. The button is enabled again on both success and failure.
                    List<PixelItem> itemsForDelete = itemContainer.selectedCollectionToDelete();
                    ServiceUnLoadPixelItems service = new ServiceUnLoadPixelItems(itemsForDelete);
                    progress.getIndicator().progressProperty().bind(service.progressProperty());

                    service.setOnSucceeded((succeededEvent) -> {
                        removeSelected.setDisable(false);
                        service.getValue();

                        progress.getIndicator().progressProperty().unbind();
                        progress.setVisible(false);
                        // Requests garbage collection once the removed items have been dropped.
                        System.gc();
                    });
                    service.setOnFailed((failedEvent) -> {
                        removeSelected.setDisable(false);
                        progress.getIndicator().progressProperty().unbind();
                        progress.setVisible(false);
                        new SystemMessage(mainWindow, "Failed to remove: " + service.getException().getMessage()).show();
                    });

                    service.restart();
                } catch (Exception e) {
                    new SystemMessage(mainWindow, e.getMessage()).show();
                }
            }
        });

        //-- Export CSV.===============================================================================================
        exportCsv.setOnAction(event -> {
            if(itemContainer.selectionIsEmpty()) {
                new NotificationPane(anchorCenterPane, "There are not selected media.", null).show(3000);
            } else if (config.isCsvExportWindowProperty().get()) {
                if (config.isSettingPaneShown().get()) turnSettingsPane();
                new CsvExportPane(anchorCenterPane);
            } else {
                try {
                    DirectoryChooser directoryChooser = new DirectoryChooser();
                    File dir = new File(config.getLastSaveFileDir());
                    // Starts in the last export folder, or in the home directory when that folder
                    // can't be read.
                    if (!dir.canRead()) dir = new File(config.getHomeDir());
                    directoryChooser.setInitialDirectory(dir);
                    directoryChooser.setTitle("Export CSV files.");
                    File selectedDirectory = directoryChooser.showDialog(anchorCenterPane.getScene().getWindow());

                    if(selectedDirectory != null){

                        ProgressIndicatorPane progress = new ProgressIndicatorPane();
                        progress.setParent(stackProgresses);
                        progress.setVisible(true);
                        stackProgresses.toFront();

                        // Exports the selected media into the chosen folder with every configured
                        // CSV template, with progress bound to the indicator.
                        CsvExportService csvExport = new CsvExportService(
                                selectedDirectory,
                                config.getCsvTemplatesCollection(),
                                itemContainer.getSelectedMedia(),
                                "");

                        progress.getIndicator().progressProperty().bind(csvExport.progressProperty());

                        // Success, failure and cancellation each unbind and hide the progress pane
                        // and then post a notice. A cancellation shows the same failure text as a
                        // failure does.
                        csvExport.setOnSucceeded((succeededEvent) -> {
                            csvExport.getValue();
                            progress.getIndicator().progressProperty().unbind();
                            progress.setVisible(false);

                            Platform.runLater(() ->
                                    new NotificationPane(anchorCenterPane, "The CSV Export has been successfully completed.", null, 3000).show());
                        });

                        csvExport.setOnFailed(failedEvent -> {
                            csvExport.getValue();
                            progress.getIndicator().progressProperty().unbind();
                            progress.setVisible(false);

                            Exception exc = ((Exception) csvExport.getException());
                            String comment = exc != null ? "\n" + exc.getMessage() : "";

                            Platform.runLater(() ->
                                    new NotificationPane(anchorCenterPane,
                                            "Failed export to CSV file: " + comment,
                                            null).show());
                        });


                        csvExport.setOnCancelled(cancelledEvent -> {
                            csvExport.getValue();
                            progress.getIndicator().progressProperty().unbind();
                            progress.setVisible(false);

                            Exception exc = ((Exception) csvExport.getException());
                            String comment = exc != null ? "\n" + exc.getMessage() : "";

                            Platform.runLater(() ->
                                    new NotificationPane(anchorCenterPane,
                                            "Failed export to CSV file: " + comment,
                                            null).show());
                        });

                        // The service runs on its own single-thread executor. restart hands the
                        // task to that executor before shutdown is called, so the export still
                        // runs to the end.
                        ExecutorService executors = TaskServices.newSingleThreadExecutor();
                        csvExport.setExecutor(executors);
                        csvExport.restart();
                        executors.shutdown();

                        // The folder is remembered as soon as the export starts, whatever its
                        // outcome.
                        config.setLastSaveFileDir(selectedDirectory.toString());
                    }

                } catch (Exception e) {
                    new NotificationPane(anchorCenterPane, e.getMessage(), null).show();
                }
            }
        });

        //-- Import CSV.================================================================================================
        importCsv.setOnAction(event -> {
            // Import needs at least one loaded item; with none, only a notice is shown.
            if(itemContainer.isEmpty()) {
                new NotificationPane(anchorCenterPane, "There are not media.", null).show(3000);
            } else {
                if (config.isSettingPaneShown().get()) turnSettingsPane();

                // A new chooser is made for each import. It limits the dialog to .csv and .txt
                // files and starts in the last-used folder, which media loading shares.
                FileChooser fileChooser = new FileChooser();

                // Set extension filter.
                String extCSV = "*.csv";
                String extTXT = "*.txt";
                FileChooser.ExtensionFilter extFilterCSV = new FileChooser.ExtensionFilter("CSV files (" + extCSV + ", " + extTXT + ")", extCSV, extTXT);
                fileChooser.getExtensionFilters().add(extFilterCSV);

                // Set last load directory.
                File csvDir = new File(config.getLastFileDir());
                if (!csvDir.canRead()) csvDir = new File(config.getHomeDir());
                fileChooser.setInitialDirectory(csvDir);
                fileChooser.setTitle("Import CSV files.");

                // Show open file dialog
                File file = fileChooser.showOpenDialog(mainWindow);
                if (file != null) {
                    config.setLastFileDir(file.getParent());
                    // The chosen file is handed to an import pane shown over the center pane.
                    new CsvImportPane(file, anchorCenterPane);
                }
            }
        });

        //-- About The Program.=========================================================================================
        appName.addEventFilter(MouseEvent.MOUSE_PRESSED, (event) -> {
            // Double-clicking the app name shows the version in a dialog.
            if(event.getClickCount() == 2) {
                new SystemMessage(mainWindow, "The Stock Uploader.\nVersion: " + config.getVersion() + " Beta.").show();
            }
        });

        //-- SettingsTab.==========================================================================================
        initSettingsPane();

        //------------------------------------------------------------------------------------------------------
        vboxItemPane.toFront();
        // The item pane's children are bound to the container's filtered content last, after every
        // listener above is in place.
        itemContainer.bindFilteredContent(vboxItemPane.getChildren());
    }
    //------------------------------------------------------------------------------------------------------
    private void initSettingsPane(){
        // Builds the settings button's three-line icon, the tab marker and its animations, the
        // agency list, and the enable and expand toggles.
        settingsPane.getStyleClass().add("settings-pane");

        // Three-line graphic for the settings button.
        Path lineTop = new Path();
        // Three 25-pixel strokes, each running from x 5 to x 30, stacked 8 pixels apart and each
        // given a random colour, form the settings button's graphic.
        lineTop.getElements().addAll(
                new MoveTo(5.0f, 0.0f),
                new LineTo(30.0f, 0.0f)
        );
        lineTop.setStrokeWidth(2);
        lineTop.setStroke(PixelColors.getRandomColor());

        Path lineMiddle = new Path();
        lineMiddle.getElements().addAll(
                new MoveTo(5.0f, 0.0f),
                new LineTo(30.0f, 0.0f)
        );
        lineMiddle.setStrokeWidth(2);
        lineMiddle.setLayoutY(8);
        lineMiddle.setStroke(PixelColors.getRandomColor());

        Path lineBottom = new Path();
        lineBottom.getElements().addAll(
                new MoveTo(5.0f, 0.0f),
                new LineTo(30.0f, 0.0f)
        );
        lineBottom.setStrokeWidth(2);
        lineBottom.setLayoutY(16);
        lineBottom.setStroke(PixelColors.getRandomColor());

        Group iconGroup = new Group(lineTop, lineMiddle, lineBottom);
        settingsBtn.setText("");
        settingsBtn.setGraphic(iconGroup);
        settingsBtn.setOnAction(event -> turnSettingsPane());


        //-- RoundedRectangle for the Animate.-----------------------------------------------------------------------------------------------
        Rectangle tabHeaderRectangle = new Rectangle(41, 10, 160, 30);
        // A 160 by 30 rounded rectangle, starting at x 41 behind the tab headers, marks the
        // selected tab.
        tabHeaderRectangle.setArcHeight(30);
        tabHeaderRectangle.setArcWidth(30);
        tabHeaderRectangle.getStyleClass().add("tab-header-rectangle");
        settingsPane.getChildren().add(tabHeaderRectangle);
        tabHeaderRectangle.toBack();

        // Separate transitions move the marker to the settings tab and back. The shared fade dims
        // it to 0.4 and restores it, in two 300 ms cycles with auto-reverse.
        TranslateTransition translateXON = new TranslateTransition(Duration.millis(350), tabHeaderRectangle);
        TranslateTransition translateXOFF = new TranslateTransition(Duration.millis(350), tabHeaderRectangle);

        FadeTransition fadeTransition = new FadeTransition(Duration.millis(300), tabHeaderRectangle);
        fadeTransition.setFromValue(1.0f);
        fadeTransition.setToValue(0.4f);
        fadeTransition.setCycleCount(2);
        fadeTransition.setAutoReverse(true);


        //-- Listenet of the tabPeane for change tab listener.
        tabsPane.getSelectionModel().selectedItemProperty().addListener((ov, oldTab, newTab) -> {
            Platform.runLater(() -> {
                // Selecting the tab with id 'tabSettings' slides the marker 176 pixels right, and
                // selecting any other tab slides it back to 0.
                if (newTab.getId().equals("tabSettings")) {
                    translateXON.setToX(176);
                    translateXON.play();
                    fadeTransition.play();
                } else {
                    translateXOFF.setToX(0);
                    translateXOFF.play();
                    fadeTransition.play();
                }
            });
        });


        //-- Agencies -------------------------------------------------------------------------------------------
        Platform.runLater(() -> {
            // Saved agencies are added after initialize returns, in config order.
            for (AgencyConfig agency : config.getAgencies()) {
                addNewAgency(agency);
            }
        });

        // Creates a new agency with default values and saves it to the config.
        addAgency.setOnAction(event ->
            Platform.runLater(() -> addNewAgency(null)
            ));

        allEnable.setOnAction(event -> {
            // The button text holds the state: 'enable' turns every agency on and changes the
            // label to 'disable', and pressing it again does the reverse.
            if (allEnable.getText().equals("enable")) {
                for (AgencyConfig agency: config.getAgencies()) {
                    agency.setEnable(true);
                }
                allEnable.setText("disable");
            } else {
                for (AgencyConfig agency: config.getAgencies()) {
                    agency.setEnable(false);
                }
                allEnable.setText("enable");
            }
        });

        allExpand.setOnAction(event -> {
            // The same text-as-state toggle expands or collapses every agency pane. Other children
            // of the box are skipped.
            if (allExpand.getText().equals("expand")) {
                for (Node titledPane: agencyVbox.getChildren()) {
                    if (titledPane instanceof AgencyPane) ((AgencyPane) titledPane).getTitledPane().setExpanded(true);
                }
                allExpand.setText("collapse");
            } else {
                for (Node titledPane: agencyVbox.getChildren()) {
                    if (titledPane instanceof AgencyPane) ((AgencyPane) titledPane).getTitledPane().setExpanded(false);
                }
                allExpand.setText("expand");
            }
        });

    }
    //-----------------------------------------------------------------------------------------------------------------------
    private void turnSettingsPane(){
        // Toggles the settings pane using the flag in config. Hiding fades the pane out and slides
        // it right by the center pane's width. Showing slides it left by its own width and fades
        // it in, adding the drop shadow once the fade ends. Either way, the item list's left
        // padding is animated step by step from a background task.
        FadeTransition fadeOn = new FadeTransition(new Duration(200), settingsPane);
        fadeOn.setFromValue(0f);
        fadeOn.setToValue(0.95f);

        FadeTransition fadeOff = new FadeTransition(new Duration(100), settingsPane);
        fadeOff.setFromValue(1f);
        fadeOff.setToValue(0f);

        TranslateTransition closeNav = new TranslateTransition(new Duration(300), settingsPane);
        closeNav.setToX(anchorCenterPane.getWidth());
        closeNav.setRate(1.1d);

        TranslateTransition openNav = new TranslateTransition(new Duration(200), settingsPane);
        openNav.setRate(1.3d);

        fadeOn.setOnFinished(event -> settingsPane.setEffect(PixelEffects.dropShadowSettings));

        // The flag is flipped right after the animations are posted, not when they end, so a quick
        // second call reverses direction at once.
        if (config.isSettingPaneShown().get()){
            Platform.runLater(() -> {
                // The shadow is removed before the pane slides away.
                settingsPane.setEffect(null);

                // This service's task only posts the two transitions back to the UI thread and
                // then returns.
                Service<Boolean> bangNav = new Service<Boolean>() {
                    @Override
                    protected Task<Boolean> createTask() {
                        return new Task<Boolean>() {
                            @Override
                            protected Boolean call() throws Exception {
                                Platform.runLater(() -> {
                                    closeNav.play();
                                    fadeOff.play();
                                });
                                return true;
                            }
                        };
                    }
                };
                bangNav.restart();

                Service<Boolean> bangPadd = new Service<Boolean>() {
                    @Override
                    protected Task<Boolean> createTask() {
                        return new Task<Boolean>() {
                            @Override
                            protected Boolean call() throws Exception {

                                // Hiding walks the padding from -150 up to -1, one pixel per step,
                                // posting each value to the UI thread. The pause drops by 1 ms at
                                // every multiple of 10 until it reaches 1 ms: one step sleeps 4
                                // ms, ten sleep 3 ms, ten sleep 2 ms and the rest sleep 1 ms,
                                // about 183 ms in all.
                                int sleep = 4;
                                int incrementSleep = 10;
                                for (int i = -150; i < 0; i++) {
                                    try {
                                        Thread.sleep(sleep);
                                    } catch (InterruptedException e) {
                                        // An interruption is logged, and the loop goes on with the
                                        // next step.
                                        PixelConfig.logger.log(Level.INFO, e.getMessage(), e);
                                    }
                                    Insets padding = new Insets(0, 0, 0, i);
                                    Platform.runLater(() -> vboxItemPane.setPadding(padding));

                                    if (i % incrementSleep == 0 && sleep>1) {
                                        sleep--;
                                    }
                                }
                                return true;
                            }
                        };
                    }
                };
                bangPadd.restart();
            });
            config.isSettingPaneShown().set(false);
        } else {
            Platform.runLater(() -> {
                Service<Boolean> bangNav = new Service<Boolean>() {
                    @Override
                    protected Task<Boolean> createTask() {
                        return new Task<Boolean>() {
                            @Override
                            protected Boolean call() throws Exception {

                                Platform.runLater(() -> {
                                    // The target is read when the transition is posted, so the
                                    // pane slides left by its current width.
                                    openNav.setToX(-settingsPane.getWidth());
                                    openNav.play();
                                    fadeOn.play();
                                });

                                return true;
                            }
                        };
                    }
                };
                bangNav.restart();


                Service<Boolean> bangPadd = new Service<Boolean>() {
                    @Override
                    protected Task<Boolean> createTask() {
                        return new Task<Boolean>() {
                            @Override
                            protected Boolean call() {

                                // Showing walks the padding from 0 down to -148 with the same
                                // shrinking pause: i = 0 sleeps 4 ms, -1 to -10 sleep 3 ms, -11 to
                                // -20 sleep 2 ms, and the rest sleep 1 ms.
                                int sleep = 4;
                                int incrementSleep = 10;
                                for (int i = 0; i > -149; i--) {
                                    try {
                                        Thread.sleep(sleep);
                                    } catch (InterruptedException e) {
                                        PixelConfig.logger.log(Level.INFO, e.getMessage(), e);
                                    }
                                    Insets padding = new Insets(0, 0, 0, i);
                                    Platform.runLater(() -> vboxItemPane.setPadding(padding));

                                    if (i % incrementSleep == 0 && sleep>1) {
                                        sleep--;
                                    }
                                }

                                return true;
                            }
                        };
                    }
                };
                bangPadd.restart();
            });
            config.isSettingPaneShown().set(true);
        }
    }
    //-----------------------------------------------------------------------------------------------------------------------
    private void addNewAgency(AgencyConfig agencyConfig){
        // Adds a pane for an agency. Passing null creates an enabled 'Untitled Agency' with an
        // empty address and credentials, path '/', one connection and a random colour, and
        // registers it in the config. Saved agencies passed in are not added to the config again.
        AgencyConfig agency;
        if (agencyConfig != null) {
            agency = agencyConfig;
        } else {
            agency = new AgencyConfig();
            agency.setTitle("Untitled Agency");
            agency.setEnable(true);
            agency.setFtpAddress("");
            agency.setUserName("");
            agency.setPassword("");
            agency.setFtpPath("/");
            agency.setFtpConnections("1");
            agency.setColorString(config.getRandomColor().toString());
            config.addAgency(agency);
        }

        // An edit to any of these ten properties writes the agency back through editAgency, so the
        // pane's fields are saved as they change.
        agency.getTitleProperty().addListener((ov, s, s1) -> config.editAgency(agency));
        agency.getFtpAddressProperty().addListener((ov, s, s1) -> config.editAgency(agency));
        agency.getUserNameProperty().addListener((ov, s, s1) -> config.editAgency(agency));
        agency.getPasswordProperty().addListener((ov, s, s1) -> config.editAgency(agency));
        agency.getFtpPathProperty().addListener((ov, s, s1) -> config.editAgency(agency));
        agency.getFtpConnectionsProperty().addListener((ov, s, s1) -> config.editAgency(agency));
        agency.getEnableProperty().addListener((ov, s, s1) -> config.editAgency(agency));
        agency.getSecureProperty().addListener((ov, s, s1) -> config.editAgency(agency));
        agency.getSFTPProperty().addListener((ov, s, s1) -> config.editAgency(agency));
        agency.getColorProperty().addListener((ov, s, s1) -> config.editAgency(agency));

        AgencyPane agencyPane = new AgencyPane(agency);
        // Deletion removes the agency from the config on a new thread, then removes its pane and
        // moves focus on the UI thread.
        agencyPane.getButtonDelete().setOnAction(event -> new Thread(() -> {
            config.removeAgency(agencyPane.getAgencyConfig());
            Platform.runLater(() -> {
                agencyVbox.getChildren().remove(agencyPane);
                agencyVbox.requestFocus();
            });
        }).start());

        // Gaining focus unselects every agency pane and then selects this one, so at most one pane
        // looks selected. Losing focus unselects it.
        agencyPane.getFocusProperty().addListener((ov, oldValue, newValue) -> {
            if (newValue && !oldValue) {
                Platform.runLater(() -> {
                    agencyVbox.getChildren().forEach(node -> {
                        if (node instanceof AgencyPane) ((AgencyPane) node).setTitledPaneUnSelected();
                    });
                    agencyPane.setTitledPaneSelected();
                });
            } else {
                agencyPane.setTitledPaneUnSelected();
            }
        });

        agencyVbox.getChildren().add(agencyPane);
    }
    //-----------------------------------------------------------------------------------------------------------------------
    private Task loadPixelItems(List<File> files){

        // Builds the load task but doesn't start it; the caller submits it to an executor. It must
        // be called on the UI thread because it creates and shows a progress pane. On success,
        // each loaded item's buttons are wired here.
        ProgressIndicatorPane progress = new ProgressIndicatorPane();
        progress.setParent(stackProgresses);
        progress.setVisible(true);
        stackProgresses.toFront();

        TaskLoadPixelItems loadTask = new TaskLoadPixelItems(files, anchorCenterPane);
        progress.getIndicator().progressProperty().bind(loadTask.progressProperty());
        loadTask.setOnSucceeded(event -> {

            List<PixelItem> list = loadTask.getValue();
            // An item's own upload button sends it to every enabled agency on one single-thread
            // executor, so its uploads run one after another. These tasks are not in the batch
            // list that the upload button cancels.
            list.forEach(pixelItem -> pixelItem.getBtnUpload().setOnAction(event1 -> {
                ExecutorService executorService = TaskServices.newSingleThreadExecutor();
                config.getAgencies()
                        .stream()
                        .filter(AgencyConfig::isEnable)
                        .forEach(agency -> {
                            Task ftpUpload = createUploadTask(pixelItem, agency);
                            executorService.submit(ftpUpload);
                        });
                executorService.shutdown();
            }));
            // Each item's delete button removes that item as Remove Selected does; an item that
            // is uploading is left alone.
            list.forEach(pixelItem -> pixelItem.getBtnDelete().setOnAction(event1 -> {
                if (pixelItem.isUploading()) return;
                itemContainer.remove(pixelItem);
                itemContainer.selectionRemove(pixelItem);
                pixelItem.remove();
            }));
            // The progress indicator is unbound and hidden once the items have their handlers.
            progress.getIndicator().progressProperty().unbind();
            progress.setVisible(false);
            anchorCenterPane.getChildren().remove(progress);
        });

        return loadTask;
    }
    //-----------------------------------------------------------------------------------------------------------------------

    private Task createUploadTask(PixelItem pixelItem, AgencyConfig agency){
        // Makes one upload task for an item and an agency, plus a row inside the item showing the
        // agency title, task progress and message, with a cancel action bound to the task. The
        // task isn't started here. Every end handler unbinds and removes the row, and when no item
        // is still uploading, the batch button goes back to 'upload'.
        ProgressIndicator indicator = new ProgressIndicator();
        TaskFtpUpload uploadTask = new TaskFtpUpload(pixelItem.getAbstractMedia(), agency, config.isFtpPercentageProgress());

        indicator.setStyle("-fx-spin-enabled: false;");
        UploadItem uploadItem = new UploadItem(agency.getTitle(), indicator);
        pixelItem.addUploadItem(uploadItem);

        indicator.progressProperty().bind(uploadTask.progressProperty());
        uploadItem.bindProgressText((StringProperty) uploadTask.messageProperty());
        uploadItem.setServiceToCancelAction(uploadTask);

        uploadTask.setOnSucceeded(event -> {
            // Success still checks for a stored exception. Only when there is none does the item
            // get the agency's colour mark and a success notice; otherwise the exception message
            // is shown as a connection failure.
            Exception exception = ((Exception) uploadTask.getException());
            indicator.progressProperty().unbind();
            uploadItem.unbindProgressText();
            pixelItem.removeUploadItem(uploadItem);
            if (exception == null) {
                pixelItem.addMarkOnSelectPane(agency.getColor(), agency.getTitle());
                new NotificationPane(anchorCenterPane,
                        pixelItem.getAbstractMedia().getFileName() + " was successfully uploaded to " + agency.getTitle() + ".", null, 3000).show();
            } else {
                new NotificationPane(anchorCenterPane,
                        pixelItem.getAbstractMedia().getFileName() + ": can not connect to " + agency.getTitle()
                                + "\nReason: " + exception.getMessage() + ".", null).show();
            }
            if (0 == itemContainer.countInUploading()) uploadSelected.setText("upload");
        });

        uploadTask.setOnCancelled(event -> {
            // Cancellation first tries to close any FTP connection the task may still hold open.
            uploadTask.tryCloseFtpConnection();
            indicator.progressProperty().unbind();
            uploadItem.unbindProgressText();
            pixelItem.removeUploadItem(uploadItem);
            Exception exc = ((Exception) uploadTask.getException());
            String comment = exc != null ? "\n" + exc.getMessage() : "";
            new NotificationPane(anchorCenterPane, pixelItem.getAbstractMedia().getFileName() + ": was cancelled "
                    + agency.getTitle() + comment, null, 3000).show();
            if (0 == itemContainer.countInUploading()) uploadSelected.setText("upload");
        });

        uploadTask.setOnFailed(event -> {
            indicator.progressProperty().unbind();
            uploadItem.unbindProgressText();
            pixelItem.removeUploadItem(uploadItem);
            Exception exc = ((Exception) uploadTask.getException());
            String comment = exc != null ? "\n" + exc.getMessage() : "";
            new NotificationPane(anchorCenterPane,
                    pixelItem.getAbstractMedia().getFileName() + ": failed upload to " + agency.getTitle() + comment, null).show();
            if (0 == itemContainer.countInUploading()) uploadSelected.setText("upload");
        });
        return uploadTask;
    }

    /**
     * Starts or cancels an upload batch. The button text holds the state: anything other than
     * 'upload' means a batch is running, so each of its tasks is cancelled with cancel(false),
     * which doesn't interrupt them, and the label is reset. saved is true only on the second call,
     * made after the save service succeeds.
     */
    private void mediaUpload(boolean saved) {
        try {
            if (!uploadSelected.getText().equals("upload")) {
                for (int i = 0; i < tasks.size(); i++) {
                    tasks.get(i).cancel(false);
                }
                uploadSelected.setText("upload");
                return;
            }

            // fire() only starts the save service, so the uploads are queued once it has
            // succeeded.
            if (!saved && config.isSaveBeforeUpload().get()) {
                saveSelected.fire();
                // While the save is running, the upload is run again with saved set to true once
                // the save succeeds; if the save fails, no upload follows. If no save is running,
                // the upload goes ahead at once.
                if (serviceSave != null && serviceSave.isRunning()) {
                    serviceSave.addEventHandler(WorkerStateEvent.WORKER_STATE_SUCCEEDED, event -> mediaUpload(true));
                    return;
                }
            }

            tasks = new ArrayList<>();
            // One task is made per enabled agency and selected item, with agencies in config
            // order. For example, 2 enabled agencies and 3 items give 6 tasks, and at most N run
            // at once, where N is the configured number of FTP connections.
            List<PixelItem> uList = itemContainer.selectedCollectionToUpload();
            if (uList.size() > 0) {

                ThreadPoolExecutor executor = ((ThreadPoolExecutor) TaskServices.newFixedThreadExecutor(config.getNumberOfFtpConnection().get()));

                for (AgencyConfig agency: config.getAgencies()) {
                    if (!agency.isEnable()) continue;
                    for (PixelItem pixelItem : uList) {
                        Task ftpUpload = createUploadTask(pixelItem, agency);
                        tasks.add(ftpUpload);
                        executor.submit(ftpUpload);
                    }
                }
                // shutdown lets the queued tasks run to the end. The button changes to 'cancel'
                // only when at least one task was made.
                executor.shutdown();
                if (tasks.size() > 0) uploadSelected.setText("cancel");
            }

        } catch (Exception e) {
            // Any exception while building the batch is shown in a dialog.
            new SystemMessage(mainWindow, e.getMessage()).show();
        }
    }

    /**
     * Refreshes the status counters. The label reads total / selected, for example '12 / 3'. The
     * select-all button reads 'none' only when every item is selected and there is at least one
     * item. The drop label shows only when there are no items, and focus then goes to the item
     * box.
     */
    private void updateStatusPane () {
        if (itemContainer.size() == itemContainer.selectionSize() && itemContainer.size() != 0) {
            selectAll.setText(ALL_UNSELECT);
        } else {
            selectAll.setText(ALL_SELECT);
        }
        labelCount.setText(itemContainer.size() + " / " + itemContainer.selectionSize());

        if(itemContainer.isEmpty()) dropLabelPane.setVisible(true);
        else dropLabelPane.setVisible(false);

        vboxItemPane.requestFocus();
    }

    //------------------------------------------------------------------------------------------------------------------------------
    private boolean isSupportedExtension(String fileName) {
        // Drops accept jpg, mov and mp4, compared exactly against the extension Utils returns,
        // while the chooser also lists eps.
        String extension = Utils.getExtension(fileName);
        return extension.equals("jpg")
                || extension.equals("mov")
                || extension.equals("mp4");
    }

    //------------------------------------------------------------------------------------------------------------------------------
    class ServiceDictionaryLoad extends Service<Void> {

        @Override
        protected Task createTask() {
            return new Task() {
                @Override
                protected Object call() {
                    // Each run binds the spell checker's checking state to the config's
                    // spell-check setting on a background thread and returns true.
                    SpellChecker.getInstance().bindIsChecking(config.isSpellChecking());
                    return true;
                }
            };
        }
    }

    //===================================================================================================================================================================
    class ServiceUnLoadPixelItems extends Service<Boolean> {
        /**
         * The items to remove, taken when the service is built. The task clears this list and
         * drops it after one pass.
         */
        private List<PixelItem> itemsForDelete;

        ServiceUnLoadPixelItems(List<PixelItem> itemsForDelete) {
            this.itemsForDelete = itemsForDelete;
        }

        @Override
        protected Task createTask() {
            return new Task() {
                @Override
                protected Boolean call() {
                    // Removes each item from the container and the selection and tells the item to
                    // remove itself, advancing progress by one per item. With 4 items, the
                    // indicator reads 0.25, 0.5, 0.75 and 1.
                    int counter = 0;
                    int max = itemsForDelete.size();

                    for (PixelItem pixelItem : itemsForDelete) {
                        itemContainer.remove(pixelItem);
                        itemContainer.selectionRemove(pixelItem);
                        pixelItem.remove();

                        counter++;
                        updateProgress(counter, max);
                    }
                    itemsForDelete.clear();
                    itemsForDelete = null;
                    return true;
                }
            };
        }
    }


}
