/*
 * Abstract JavaFX pane that shows one media asset and lets the user edit its title, description,
 * keyword chips and switches, writing title, description, keyword and editorial/animation changes
 * back to the AbstractMedia it wraps. The constructor loads the FXML layout with the item as
 * controller, then initialize wires buttons, switches and the selection listener, while
 * setMetaData fills the fields from the media and registers the text, key, focus and keyword
 * handlers. Selection is a BooleanProperty mirrored into ItemsContainer, and keyword adds,
 * removals, replacements, dictionary fixes and clears are repeated on the other selected items.
 * Most UI changes are deferred with Platform.runLater, and keyword suggestions and descriptions
 * come from background tasks. remove detaches the handlers and listeners and nulls the fields.
 */
package com.dorvevik.uploader.ui.item;

import com.dorvevik.uploader.behavior.SwitchButtonChangeListener;
import com.dorvevik.uploader.behavior.TextAreaChangeListener;
import com.dorvevik.uploader.configuration.PixelConfig;
import com.dorvevik.uploader.configuration.PixelTheme;
import com.dorvevik.uploader.exception.Exceptions;
import com.dorvevik.uploader.media.AbstractMedia;
import com.dorvevik.uploader.meta.KeywordUtil;
import com.dorvevik.uploader.meta.MetaData;
import com.dorvevik.uploader.service.TaskServices;
import com.dorvevik.uploader.service.container.ItemsContainer;
import com.dorvevik.uploader.service.thesaurus.TaskPickKeywords;
import com.dorvevik.uploader.service.title.ServiceDescription;
import com.dorvevik.uploader.spelling.SpellChecker;
import com.dorvevik.uploader.ui.control.DateTimePicker;
import com.dorvevik.uploader.ui.control.Keyword;
import com.dorvevik.uploader.ui.control.SwitchButton;
import com.dorvevik.uploader.ui.item.helper.DragResizer;
import com.dorvevik.uploader.ui.pane.NotificationPane;
import com.dorvevik.uploader.ui.pane.ProgressIndicatorPane;
import com.dorvevik.uploader.ui.pane.upload.UploadItem;
import com.dorvevik.uploader.ui.pane.upload.UploadPane;
import com.dorvevik.uploader.ui.statics.PixelBackgrounds;
import com.dorvevik.uploader.ui.statics.PixelKeyCombination;
import com.dorvevik.uploader.util.Delta;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.event.EventTarget;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

/**
 * "Pixel Item" is a base class for representation of the one assets in the
 * ui pane {@link AnchorPane}.
 *
 * @see AnchorPane
 */
public abstract class PixelItem extends AnchorPane implements EventHandler<Event>, Pixel {
    /* UI metrics */
    static final int LIMIT_TITLE = 80;
    /**
     * Character caps enforced by the length listeners in setMetaData: longer text is cut back to
     * the cap, and each counter label shows the cap minus the current length, so a 65-character
     * title shows 15 of 80 and a 150-character description shows 50 of 200.
     */
    static final int LIMIT_DESC = 200;
    static final int TOOLTIP_OFFSET_X = 30;
    static final int TOOLTIP_OFFSET_Y = 50;
    /* Miscellaneous */
    static final int MPX4 = 4_000_000;
    private static final String FXMLFile = "/item.fxml";
    /**
     * Static, so one listener instance serves every PixelItem: when an item becomes selected,
     * initialize registers its control with the listener and attaches it to the control's
     * property, and deselecting or remove undoes both steps.
     */
    private static final TextAreaChangeListener titleChangeListener = new TextAreaChangeListener();
    private static final TextAreaChangeListener descriptionChangeListener = new TextAreaChangeListener();
    private static final SwitchButtonChangeListener sbExifChangeListener = new SwitchButtonChangeListener();
    private static final SwitchButtonChangeListener sbEditorialChangeListener = new SwitchButtonChangeListener();
    private static final SwitchButtonChangeListener sbAnimationChangeListener = new SwitchButtonChangeListener();
    /**
     * Singleton shared by borderColor, which tints misspelled title or description text, and by
     * the keyword context menus that offer spelling suggestions.
     */
    private static final SpellChecker spellChecking = SpellChecker.getInstance();
    /**
     * Shared selection store; each item adds or removes itself when its selected property changes,
     * and keyword operations iterate selectionGetAll to repeat an edit on the other selected
     * items.
     */
    private ItemsContainer itemsContainer = ItemsContainer.getInstance();
    /**
     * Main window pane; notifications raised by this item are shown on it.
     */
    private AnchorPane owner;
    @FXML
    Pane selectPane;
    @FXML
    ImageView imageView;
    @FXML
    Button imageSize;
    @FXML
    Pane actionImagePane;
    @FXML
    Button btnSave;
    @FXML
    Button btnUpload;
    @FXML
    Button btnDelete;
    @FXML
    Hyperlink btnCopy;
    @FXML
    Hyperlink btnClear;
    @FXML
    Hyperlink btnPickDescription;
    @FXML
    SwitchButton clearExif;
    @FXML
    SwitchButton isEditorial;
    @FXML
    SwitchButton isAnimation;
    @FXML
    TextArea fieldTitle;
    @FXML
    Hyperlink btnRecognize;
    @FXML
    Hyperlink btnPickKeywords;
    @FXML
    TextField attrName;
    @FXML
    TextField attrSize;
    @FXML
    TextField attrDate;
    @FXML
    DateTimePicker attrDateTimePicker;
    @FXML
    TextField attrLength;
    @FXML
    TextArea areaDesc;
    @FXML
    FlowPane fpKeywords;
    @FXML
    TextField tfKeyword;
    @FXML
    ScrollPane spKeywords;
    @FXML
    Label labelNumberTitle;
    @FXML
    Label labelNumberDesc;
    @FXML
    Label labelNumberKeywords;
    @FXML
    Separator sepHor;
    /**
     * Model behind the item; the chips in fpKeywords are kept in the same order as its keyword
     * list because replaceKeyword and moveKeyword use a chip's child index as the keyword index.
     */
    private AbstractMedia media;
    /**
     * Becomes true once the last upload indicator is removed and is not reset afterwards.
     */
    private boolean wasUploaded = false;
    /**
     * Child of this pane only while it holds at least one indicator; see addUploadItem and
     * removeUploadItem.
     */
    private UploadPane progressFtpUpload;
    /**
     * Drives the listener set up in initialize; a change listener runs only when the value
     * actually changes, so a repeated setSelected(true) does not register the shared listeners
     * twice.
     */
    private BooleanProperty selected = new SimpleBooleanProperty(false);
    /**
     * True while at least one upload indicator is shown on the item.
     */
    private BooleanProperty isUploading = new SimpleBooleanProperty(false);
    /**
     * Updates the remaining-keyword counter and the pick button whenever children are added to or
     * removed from fpKeywords. The counter is 50 minus the model's keyword count, e.g. 12 keywords
     * show 38, so it reads the model rather than the number of children, which also includes the
     * input field.
     */
    private ListChangeListener keywordsDefaultListener = new ListChangeListener<Node>() {
        @Override
        public void onChanged(Change<? extends Node> change) {
            Platform.runLater(() -> {
                while (change.next()) {
                    // Forces a layout pass when children were added so new chips are positioned at
                    // once.
                    if (change.wasAdded())
                        fpKeywords.layout();
                    labelNumberKeywords.setText(
                            String.valueOf(50
                                    - getAbstractMedia().getKeywordsSize())
                    );
                }
                // Re-evaluated after the change batch, since reaching or leaving 50 keywords flips
                // the button.
                btnPickKeywords.setDisable(isDisablePickKeywords());
            });
        }
    };
    /**
     * Runs on every focus change of tfKeyword. Pending text is turned into keywords for this item
     * and, when it is selected, for each other selected item; duplicates, empty pieces and items
     * already holding 50 keywords are skipped. The scroll pane border is then recoloured for the
     * focus state and the theme.
     */
    private ChangeListener<Boolean> keywordsChangeFocus = (observable, oldValue, newValue) -> {
        Platform.runLater(() -> {
            // Blank input commits nothing and leaves the text in place.
            if (tfKeyword.getText().trim().length() > 0) {
                for (String kw : KeywordUtil.stringToKeywords(tfKeyword.getText()))
                    if (!getAbstractMedia().containsKeyword(kw)
                            && kw.length() > 0
                            && getAbstractMedia().getKeywordsSize() < 50) {
                        addKeyword(kw, this);
                    }
                // Only a selected item spreads its input; each other item gets its own duplicate
                // and 50-keyword checks, so one full item does not stop the rest.
                if (isSelected()) {
                    for (PixelItem item : itemsContainer.selectionGetAll()) {
                        if (!item.equals(this)) {
                            for (String kw : KeywordUtil.stringToKeywords(tfKeyword.getText())) {
                                if (!item.getAbstractMedia().containsKeyword(kw)
                                        && kw.length() > 0
                                        && item.getAbstractMedia().getKeywordsSize() < 50) {
                                    addKeyword(kw, item);
                                }
                            }
                        }
                    }
                }
                // Cleared after committing so the same text is not added again on the next focus
                // change.
                tfKeyword.setText("");
                // On focus loss the focus goes on to the control the user picked.
                if (newValue)
                    tfKeyword.requestFocus();
            }
        });
        // Runs immediately rather than deferred: focused gets a stronger border, unfocused a muted
        // one, each in the current theme's shade.
        if (newValue)
            if (PixelConfig.getInstance().getColorTheme() == PixelTheme.WHITE)
                spKeywords.setStyle("-fx-border-color: #006699;");
            else
                spKeywords.setStyle("-fx-border-color: #3b9dff;");
        else
            if (PixelConfig.getInstance().getColorTheme() == PixelTheme.WHITE)
                spKeywords.setStyle("-fx-border-color: #CCDDEE;");
            else
                spKeywords.setStyle("-fx-border-color: #434343;");
    };

    public AbstractMedia getAbstractMedia() {
        return media;
    }

    protected AnchorPane getOwner() {
        return owner;
    }

    /**
     * Single handler registered on the item itself and on attrName, fieldTitle, areaDesc,
     * tfKeyword and fpKeywords. It branches first on event type and then on the event target, so
     * one event type does different work depending on which control received it.
     */
    @Override
    public void handle(Event event) {
        if (event.getEventType().equals(MouseEvent.MOUSE_PRESSED)) {
            // Clicks on the thumbnail, the select pane or a mark strip inside it toggle selection.
            // Shift keeps a selected item selected: selected without Shift deselects, selected
            // with Shift stays selected, and an unselected item always becomes selected.
            if (event.getTarget().equals(imageView)
                    || event.getTarget().equals(selectPane)
                    || isChildOfSelectPane(event.getTarget())) {
                if (isSelected()
                        && !((MouseEvent) event).isShiftDown()) {
                    setSelected(false);
                } else {
                    setSelected(true);
                }
                event.consume();
            } else if (event.getTarget().equals(fpKeywords)) {
                // A press on the empty area of the keyword pane focuses the input, which is kept
                // as the last child, and scrolls to the bottom; the layout call runs before
                // scrolling so the scroll range matches the current chips.
                Platform.runLater(() -> {
                    tfKeyword.requestFocus();
                    fpKeywords.layout();
                    spKeywords.setVvalue(1.0);
                });
                event.consume();
            } else if (((MouseEvent) event).getClickCount() == 2 &&
                    event.getTarget().equals(attrName)) {
                /* Toggle between file name and full path. */
                if (attrName.getText().equals(getAbstractMedia().getFileName()))
                    attrName.setText(getAbstractMedia().getFilePath());
                else
                    attrName.setText(getAbstractMedia().getFileName());
            }
        } else if (event.getEventType().equals(MouseEvent.MOUSE_MOVED)) {
            // Hover over the item's own background reveals the action buttons; moves over child
            // controls target the child and are ignored here.
            if (event.getTarget().equals(this)) {
                btnDelete.setVisible(true);
                btnSave.setVisible(true);
                btnUpload.setVisible(true);
            }
        } else if (event.getEventType().equals(MouseEvent.MOUSE_EXITED)) {
            // Mirrors the hover branch; the buttons hide when the pointer leaves the item.
            if (event.getTarget().equals(this)) {
                btnDelete.setVisible(false);
                btnSave.setVisible(false);
                btnUpload.setVisible(false);
            }
        } else if (event.getEventType().equals(MouseEvent.MOUSE_DRAGGED)
                || event.getEventType().equals(MouseEvent.MOUSE_RELEASED)
                || event.getEventType().equals(MouseEvent.MOUSE_ENTERED)) {
            /*
             * Nothing.
             */
        } else if (event.getEventType().equals(KeyEvent.KEY_PRESSED)) {
            // Tab walks focus from title to description to keyword input; consuming the event
            // keeps the TextArea from inserting a tab character. Tab elsewhere is left alone.
            if (((KeyEvent) event).getCode() == KeyCode.TAB) {
                if (event.getTarget().equals(areaDesc)) {
                    tfKeyword.requestFocus();
                    event.consume();
                }
                if (event.getTarget().equals(fieldTitle)) {
                    areaDesc.requestFocus();
                    event.consume();
                }
            } else if (((KeyEvent) event).getCode() == KeyCode.ENTER
                    || ((KeyEvent) event).getCode() == KeyCode.COMMA
                    || PixelKeyCombination.keyCombinationCommandV.match(((KeyEvent) event))
                    || PixelKeyCombination.keyCombinationContrlV.match(((KeyEvent) event))) {
                // Enter, comma or a paste shortcut in the keyword input commits its text. The work
                // is queued with runLater, so the text is read after the current event has been
                // handled, and the input is then cleared, refocused and scrolled into view.
                if (event.getTarget().equals(tfKeyword)) {
                    Platform.runLater(() -> {
                        addKeyword(tfKeyword.getText());
                        tfKeyword.setText("");
                        tfKeyword.requestFocus();
                        spKeywords.setVvalue(1.0);
                    });
                }
            } else if (event.getTarget().equals(tfKeyword))
                if (((KeyEvent) event).getCode() == KeyCode.BACK_SPACE) {
                    // Backspace on an empty input removes the last chip. The input is the last
                    // child, so the last chip sits at size minus 2: with children [sky, sea,
                    // input] the chip sea at index 1 goes, and fewer than 2 children means there
                    // is no chip. The event is consumed either way.
                    if (tfKeyword.getText().length() == 0) {
                        if (fpKeywords.getChildren().size() >= 2) {
                            removeKeywords(
                                    (Keyword) fpKeywords.getChildren().get(fpKeywords.getChildren().size() - 2),
                                    this,
                                    false
                            );
                            tfKeyword.requestFocus();
                        }
                        event.consume();
                    }
                }
        } else if (event.getEventType().equals(ContextMenuEvent.CONTEXT_MENU_REQUESTED)) {
            /* Suppress the default context menu. */
            event.consume();
        }
    }

    /**
     * Delegates to the media, which builds the metadata record from its current values.
     */
    @Override
    public MetaData export() {
        return media.export();
    }

    /**
     * Pick is disabled at 50 keywords, or below 50 when the title is empty, since the title is the
     * text sent to the suggestion task: 49 keywords with the title Sunset enable it, 50 disable it
     * whatever the title.
     */
    boolean isDisablePickKeywords() {
        return (getAbstractMedia().getKeywordsSize() < 50)
                ? (fieldTitle.getLength() <= 0) : true;
    }

    /**
     * Each entry goes through the checking path in addKeyword(String), so one entry may yield
     * several keywords and any of them may be dropped.
     */
    public void addKeywords(Set<String> newKeywords) {
        for (String newKeyword : newKeywords) {
            addKeyword(newKeyword);
        }
    }

    /**
     * Splits the text with KeywordUtil and adds each piece that is non-empty, not already present,
     * not on the media's unwanted list and within the 50-keyword cap, first to this item and then,
     * if selected, to each other selected item with that item's own checks. The whole body is
     * deferred, so callers see the changes only after a later pulse.
     */
    private void addKeyword(String newKeyword) {
        Platform.runLater(() -> {
            // Blank text is ignored for every item.
            if (newKeyword.trim().length() > 0) {
                for (String kw : KeywordUtil.stringToKeywords(newKeyword))
                    if (!getAbstractMedia().containsKeyword(kw)
                            && kw.length() > 0
                            && getAbstractMedia().isNonUnwantedKeyword(kw)
                            && getAbstractMedia().getKeywordsSize() < 50) {
                        addKeyword(kw, this);
                    }
                if (isSelected()) {
                    for (PixelItem item : itemsContainer.selectionGetAll()) {
                        if (!item.equals(this)) {
                            for (String kw : KeywordUtil.stringToKeywords(newKeyword)) {
                                if (!item.getAbstractMedia().containsKeyword(kw)
                                        && kw.length() > 0
                                        && item.getAbstractMedia().isNonUnwantedKeyword(kw)
                                        && item.getAbstractMedia().getKeywordsSize() < 50)
                                    addKeyword(kw, item);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Low-level add with no checks: updates the model and appends a chip to the given owner, then
     * wires its close button, drag handling and context menu. Callers must filter duplicates and
     * the cap beforehand.
     */
    private void addKeyword(String text, PixelItem owner) {
        Keyword newKeyword = new Keyword(text);
        owner.getAbstractMedia().addKeyword(text);
        owner.getFpKeywords().getChildren().add(newKeyword);
        // Re-appending the input keeps it the last child, which backspace removal and drag
        // reordering count on.
        owner.getFpKeywords().getChildren().remove(owner.getTfKeyword());
        owner.getFpKeywords().getChildren().add(owner.getTfKeyword());
        setOnRemoveKeyword(newKeyword, owner);
        addListenersToKeyword(newKeyword, owner);
        setContextMenuForKeyword(newKeyword, owner);
    }

    /**
     * Swaps a chip for a new one at the same child index in both the pane and the model. If the
     * new keyword is already among the owner's chips, a three-second notice is shown on the main
     * window instead; if the old chip is not found (index -1), nothing changes.
     */
    private void replaceKeyword(Keyword oldKeyword, Keyword newKeyword, PixelItem owner) {
        if (owner.getFpKeywords().getChildren().contains(newKeyword)) {
            NotificationPane notification = new NotificationPane(
                    this.owner,
                    newKeyword.getName() + " already exists in the keywords."
            );
            notification.show(3000);
        } else {
            int index = owner.getFpKeywords().getChildren().indexOf(oldKeyword);
            if (index != -1) {
                if (!owner.getFpKeywords().getChildren().contains(newKeyword)) {
                    // Renames in the model first, then moves the new name to the chip's index so
                    // model order keeps matching chip order.
                    owner.getAbstractMedia().replaceKeyword(oldKeyword.getName(), newKeyword.getName());
                    owner.getAbstractMedia().changeIndexKeyword(index, newKeyword.getName());
                    owner.getFpKeywords().getChildren().set(index, newKeyword);
                    setOnRemoveKeyword(newKeyword, owner);
                    addListenersToKeyword(newKeyword, owner);
                    setContextMenuForKeyword(newKeyword, owner);
                    // The old chip has left the pane, so its menu is dropped.
                    oldKeyword.setContextMenu(null);
                }
            }
        }
    }

    /**
     * Builds a fresh menu each time a chip is created or replaced. Misspelled keywords first get
     * one entry per spelling suggestion plus add to my dictionary; every keyword then gets add
     * synonyms, don't show here and never show, and debug mode adds a thesaurus update.
     */
    private void setContextMenuForKeyword(Keyword keyword, PixelItem owner) {
        ContextMenu contextMenu = new ContextMenu();
        keyword.setContextMenu(contextMenu);
        if (!keyword.isCorrect()) {
            /* Spell checker engine. */
            for (String suggestion : spellChecking.getSuggestion(keyword.getName())) {
                MenuItem item = new MenuItem(suggestion);
                contextMenu.getItems().add(item);
            }
            // Handlers are attached in a second pass; each reads the replacement from the clicked
            // item's text, so one lambda serves all suggestions.
            for (MenuItem item : contextMenu.getItems()) {
                item.setOnAction((event) -> {
                    MenuItem source = (MenuItem) event.getSource();
                    /* Create new keyword instead of incorrect one. */
                    replaceKeyword(keyword, new Keyword(source.getText()), owner);
                    owner.getTfKeyword().requestFocus();
                    // Other selected items get the same replacement, each with its own new chip,
                    // since a JavaFX node can sit in only one parent.
                    if (owner.isSelected()) {
                        for (PixelItem otherItem : itemsContainer.selectionGetAll()) {
                            if (!otherItem.equals(owner)) {
                                replaceKeyword(keyword, new Keyword(source.getText()), otherItem);
                            }
                        }
                    }
                });
            }
            contextMenu.getItems().add(new SeparatorMenuItem());
            MenuItem item = new MenuItem("add to my dictionary");
            contextMenu.getItems().add(item);
            // Records the word in the user dictionary and restyles this chip as correct; in the
            // other selected items a matching chip, found by indexOf, is restyled too, and items
            // without one are skipped.
            item.setOnAction((event) -> {
                SpellChecker.getInstance().addToUserDictionary(keyword.getName());
                keyword.getStyleClass().remove("keyword-misspell");
                keyword.getStyleClass().add("keyword");
                if (owner.isSelected()) {
                    for (PixelItem otherItem : itemsContainer.selectionGetAll()) {
                        if (!otherItem.equals(owner)) {
                            int index = otherItem.getFpKeywords().getChildren().indexOf(keyword);
                            if (index == -1)
                                continue;
                            Keyword kw = (Keyword) otherItem.getFpKeywords().getChildren().get(index);
                            kw.getStyleClass().remove("keyword-misspell");
                            kw.getStyleClass().add("keyword");
                        }
                    }
                }
            });
            contextMenu.getItems().add(new SeparatorMenuItem());
        }
        /* Synonyms. */
        MenuItem addSynonyms = new MenuItem("add synonyms");
        contextMenu.getItems().add(addSynonyms);
        // Runs the suggestion task on the chip's owner with just this keyword as input, without
        // refreshing the cache.
        addSynonyms.setOnAction((event) -> owner.synonymsService(keyword.getName(), false));
        contextMenu.getItems().add(new SeparatorMenuItem());
        /* Unwanted keyword. */
        MenuItem unwantedKeyword = new MenuItem("don't show here");
        contextMenu.getItems().add(unwantedKeyword);
        // Removes the chip, and the same keyword in other selected items, and records it as
        // unwanted so addKeyword(String) filters it out later.
        unwantedKeyword.setOnAction((event) -> removeKeywords(keyword, owner, true));
        /* Unwanted spell check keyword. */
        MenuItem unwantedSpellCheckKeyword = new MenuItem("never show");
        contextMenu.getItems().add(unwantedSpellCheckKeyword);
        // Only adds the word to the spell checker's anti-dictionary; the chip stays.
        unwantedSpellCheckKeyword.setOnAction((event) -> SpellChecker.getInstance().addToAntiDictionary(keyword.getName()));
        // Debug-only entry that runs the same suggestion task with updateCache set to true.
        if (PixelConfig.getInstance().isDebug()) {
            /* Update Thesaurus synonyms. */
            contextMenu.getItems().add(new SeparatorMenuItem());
            MenuItem updateThesaurus = new MenuItem("update word in thesaurus");
            contextMenu.getItems().add(updateThesaurus);
            updateThesaurus.setOnAction((event) -> owner.synonymsService(keyword.getName(), true));
        }

    }

    /**
     * Removes the keyword from the model and the pane; with unwanted set, the name is also stored
     * in the media's unwanted list.
     */
    private void removeKeyword(Keyword keyword, PixelItem owner, boolean unwanted) {
        owner.getAbstractMedia().removeKeyword(keyword.getText());
        owner.getFpKeywords().getChildren().remove(keyword);
        if (unwanted)
            owner.getAbstractMedia().addUnwantedKeyword(keyword.getName());
    }

    /**
     * Deferred removal from the owner, then from each other selected item when the owner is
     * selected. Used by the chip close button, backspace and don't show here.
     */
    public void removeKeywords(Keyword keyword, PixelItem owner, boolean unwanted) {
        Platform.runLater(() -> {
            removeKeyword(keyword, owner, unwanted);
            if (owner.isSelected()) {
                for (PixelItem item : itemsContainer.selectionGetAll()) {
                    if (!item.equals(owner)) {
                        removeKeyword(keyword, item, unwanted);
                    }
                }
            }
        });
    }

    /**
     * The chip's close control removes it through the fan-out path and consumes the event so it
     * goes no further.
     */
    private void setOnRemoveKeyword(Keyword keyword, PixelItem owner) {
        keyword.setOnClose((event) -> {
            removeKeywords(keyword, owner, false);
            event.consume();
        });
    }

    /**
     * Constructor creates new instance of the Pixel item.
     *
     * @param media media file of the item.
     * @param owner Anchor Pane as main window.
     */
    public PixelItem(AbstractMedia media, AnchorPane owner) {
        // Fields are set before FXML loading because initialize, run at the end of construction,
        // reads media and owner.
        this.owner = owner;
        this.media = media;
        getStyleClass().add("pixel-item");
        try {
            // The item is its own controller, so loading injects the @FXML fields of this object.
            FXMLLoader loader = new FXMLLoader(getClass().getResource(FXMLFile));
            loader.setController(this);
            AnchorPane anchorPane = loader.load();
            // Adding the loaded children here reparents them; the loaded AnchorPane itself is not
            // kept.
            getChildren().addAll(anchorPane.getChildren());
            // Translucent overlay: dark on the white theme, light otherwise.
            selectPane.setBackground(new Background(new BackgroundFill(
                    ((PixelConfig.getInstance().getColorTheme() == PixelTheme.WHITE)
                            ? Color.rgb(0, 0, 0, 0.2)
                            : Color.rgb(255, 255, 255, 0.1)),
                    CornerRadii.EMPTY, Insets.EMPTY
            )));
            // Mouse events from child controls bubble up to these handlers, which is why handle
            // checks the target.
            addEventHandler(MouseEvent.MOUSE_PRESSED, this);
            addEventHandler(MouseEvent.MOUSE_MOVED, this);
            addEventHandler(MouseEvent.MOUSE_EXITED, this);
            addEventHandler(MouseEvent.MOUSE_DRAGGED, this);
            addEventHandler(MouseEvent.MOUSE_RELEASED, this);
            addEventHandler(MouseEvent.MOUSE_ENTERED, this);
            // Lets the separator drag-resize this item.
            new DragResizer(this, sepHor);
            // Created here but attached as a child only when the first upload indicator arrives.
            this.progressFtpUpload = new UploadPane();
            // Runs last because it uses the injected controls. It calls the subclass's
            // setThumbnail while this superclass constructor is still running, before the
            // subclass's own field initializers have run.
            initialize();
        } catch (IOException e) {
            // On a load failure the error is logged and shown, the item has no children and the
            // @FXML fields stay null.
            PixelConfig.logger.log(Level.INFO, e.getMessage(), e);
            Exceptions.showMessage(e, this.owner);
        }
    }

    /**
     * Called from the constructor. Wires the selection listener, the buttons and the switch
     * styling, and binds the media's editorial and animation flags to their switches.
     */
    protected void initialize() {
        // Both branches are deferred. Selecting restyles the item, registers each edit control
        // with its shared listener, attaches that listener and adds the item to the container;
        // deselecting reverses every step in the same order.
        selected.addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                Platform.runLater(() -> {
                    select(true);
                    titleChangeListener.add(fieldTitle);
                    fieldTitle.textProperty().addListener(titleChangeListener);
                    descriptionChangeListener.add(areaDesc);
                    areaDesc.textProperty().addListener(descriptionChangeListener);
                    sbExifChangeListener.add(clearExif);
                    clearExif.selectedProperty().addListener(sbExifChangeListener);
                    sbEditorialChangeListener.add(isEditorial);
                    isEditorial.selectedProperty().addListener(sbEditorialChangeListener);
                    sbAnimationChangeListener.add(isAnimation);
                    isAnimation.selectedProperty().addListener(sbAnimationChangeListener);
                    itemsContainer.selectionAdd(this);
                });
            } else {
                Platform.runLater(() -> {
                    select(false);
                    titleChangeListener.remove(fieldTitle);
                    fieldTitle.textProperty().removeListener(titleChangeListener);
                    descriptionChangeListener.remove(areaDesc);
                    areaDesc.textProperty().removeListener(descriptionChangeListener);
                    sbExifChangeListener.remove(clearExif);
                    clearExif.selectedProperty().removeListener(sbExifChangeListener);
                    sbEditorialChangeListener.remove(isEditorial);
                    isEditorial.selectedProperty().removeListener(sbEditorialChangeListener);
                    sbAnimationChangeListener.remove(isAnimation);
                    isAnimation.selectedProperty().removeListener(sbAnimationChangeListener);
                    itemsContainer.selectionRemove(this);
                });
            }
        });
        // Supplied by the subclass.
        setThumbnail();
        // Copies the keyword list, as one string from keywordsToString, to the system clipboard;
        // with no keywords only a notice appears. Both notices last 3000 ms.
        btnCopy.setOnAction(event -> {
            if (getAbstractMedia().getKeywordsSize() > 0) {
                Clipboard clipboard = Clipboard.getSystemClipboard();
                ClipboardContent content = new ClipboardContent();
                content.putString(getAbstractMedia().keywordsToString());
                clipboard.setContent(content);
                NotificationPane notification = new NotificationPane(
                        this.owner,
                        "Keywords have been copied to clipboard.",
                        null,
                        3000
                );
                notification.show();
            } else {
                NotificationPane notificationError = new NotificationPane(
                        this.owner,
                        "Nothing to copy.",
                        null,
                        3000
                );
                notificationError.show();
            }
        });
        // When selected, clears every selected item, this one included since it is in the
        // selection; otherwise only this one. Each keyword pane is emptied and its input put back
        // so it stays the last child.
        btnClear.setOnAction(event -> {
            if (isSelected()) {
                for (PixelItem item : itemsContainer.selectionGetAll()) {
                    item.getAbstractMedia().clearKeywords();
                    item.getFpKeywords().getChildren().clear();
                    item.getFpKeywords().getChildren().add(item.getTfKeyword());
                }
            } else {
                getAbstractMedia().clearKeywords();
                fpKeywords.getChildren().clear();
                fpKeywords.getChildren().add(tfKeyword);
                tfKeyword.requestFocus();
            }
        });
        // The whole title is passed as a one-element set to the suggestion task.
        btnPickKeywords.setOnAction(event -> {
            synonymsService(new HashSet<>(Collections.singletonList(fieldTitle.getText())), false);
        });
        btnPickKeywords.setDisable(isDisablePickKeywords());
        /* Service: Description */
        btnPickDescription.setDisable(!(fieldTitle.getLength() > 0));
        // Each click builds a new ServiceDescription for the title and media type and runs it on
        // the shared description executor. The button and the text area stay disabled until it
        // succeeds, fails or is cancelled, and each outcome re-enables both.
        btnPickDescription.setOnAction(event -> {
            btnPickDescription.setDisable(true);
            areaDesc.setDisable(true);
            ServiceDescription description = new ServiceDescription(fieldTitle.getText(), media.getMediaType());
            description.setOnSucceeded((WorkerStateEvent event1) -> {
                btnPickDescription.setDisable(false);
                areaDesc.setDisable(false);
                // Remove empty lines and spaces at the end of the text
                String words = description.getValue().replaceAll("[\r\n]+$", "");
                Platform.runLater(() -> areaDesc.setText(words));
            });
            description.setOnFailed((WorkerStateEvent event1) -> {
                btnPickDescription.setDisable(false);
                areaDesc.setDisable(false);
                // A notice appears only when the task recorded an exception.
                Exception exception = (Exception) description.getException();
                if (exception != null) {
                    NotificationPane notificationPane = new NotificationPane(
                            owner,
                            "Service unavailable"
                    );
                    notificationPane.show(2000);
                }
            });
            description.setOnCancelled(event1 -> {
                btnPickDescription.setDisable(false);
                areaDesc.setDisable(false);
                Exception exception = (Exception) description.getException();
                if (exception != null) {
                    NotificationPane notificationPane = new NotificationPane(
                            owner,
                            "Service unavailable"
                    );
                    notificationPane.show(2000);
                }
            });
            // restart runs the freshly built service on this executor.
            description.setExecutor(TaskServices.executorServicePickDescription);
            description.restart();
        });
        /* layout on start */
        btnDelete.setVisible(false);
        // The action buttons start hidden and appear through the hover branch of handle.
        btnSave.setVisible(false);
        btnUpload.setVisible(false);
        clearExif.setContentDisplay(ContentDisplay.LEFT);
        clearExif.setGraphicTextGap(0.5);
        clearExif.setGraphicScale(0.7);
        clearExif.setGraphicColor(Color.web("tomato"));
        clearExif.setTooltip(new Tooltip("Clear IPTC/EXIF before saving changes."));
        isEditorial.setContentDisplay(ContentDisplay.LEFT);
        isEditorial.setGraphicTextGap(0.75);
        isEditorial.setGraphicScale(0.7);
        isEditorial.setGraphicColor(Color.web("#6ebaf2"));
        isEditorial.setTooltip(new Tooltip("CSV field"));
        // One-way binding: the media flag follows the switch, so setEditorial changes it through
        // the switch.
        media.isEditorialProperty().bind(isEditorial.selectedProperty());
        isAnimation.setContentDisplay(ContentDisplay.LEFT);
        isAnimation.setGraphicTextGap(0.75);
        isAnimation.setGraphicScale(0.7);
        isAnimation.setGraphicColor(Color.web("#6ebaf2"));
        isAnimation.setTooltip(new Tooltip("CSV field"));
        media.isAnimationProperty().bind(isAnimation.selectedProperty());
        // Read-only; the prompt shows when the field has no date text.
        attrDate.setEditable(false);
        attrDate.setPromptText("No Exif data.");
        attrName.setText(getAbstractMedia().getFileName());
        // Double-clicking toggles between file name and full path in handle.
        attrName.addEventHandler(MouseEvent.MOUSE_PRESSED, this);
    }

    /**
     * Fills the fields from the media and registers the text, key, focus and keyword listeners,
     * all in one deferred block. Each call adds another set of listeners.
     */
    protected void setMetaData() {
        Platform.runLater(() -> {
            /* Title text. */
            fieldTitle.setText(getAbstractMedia().getTitle());
            // The title's length listener below is attached only after this text is set.
            btnPickDescription.setDisable(fieldTitle.getLength() == 0);
            btnPickKeywords.setDisable(isDisablePickKeywords());
            /* Spell checker correct analyze for title. */
            borderColor(fieldTitle.getText(), fieldTitle);
            // Remaining characters, e.g. a 65-character title shows 15.
            labelNumberTitle.setText(String.valueOf(LIMIT_TITLE
                    - getAbstractMedia().getTitle().length()));
            // On every length change: updates the button states, then spell-checks text within 80
            // characters or cuts longer text to 80 and puts the caret at the end. Cutting changes
            // the length again, so the listener reruns with 80 and does the spell check then;
            // pasting up to 95 characters leaves 80 and a counter of 0.
            fieldTitle.lengthProperty().addListener(
                    (observable, oldValue, newValue) -> {
                        Platform.runLater(() -> {
                            try {
                                btnPickDescription.setDisable(newValue.intValue() == 0);
                                btnPickKeywords.setDisable(isDisablePickKeywords());
                                if (newValue.intValue() <= LIMIT_TITLE)
                                    borderColor(fieldTitle.getText(), fieldTitle);
                                else {
                                    fieldTitle.setText(fieldTitle.getText().substring(0, LIMIT_TITLE));
                                    fieldTitle.positionCaret(LIMIT_TITLE);
                                }
                                labelNumberTitle.setText(String.valueOf(LIMIT_TITLE
                                        - fieldTitle.getText().length()));
                                // Every change is written to the media, so the model holds the
                                // field's current text.
                                getAbstractMedia().setTitle(fieldTitle.getText());
                            } catch (Exception e) {
                                // Errors are logged at INFO and not rethrown.
                                PixelConfig.logger.log(Level.INFO, e.getMessage(), e);
                            }
                        });
                    }
            );
            // Routes Tab and the suppressed context menu through handle.
            fieldTitle.addEventHandler(KeyEvent.KEY_PRESSED, this);
            fieldTitle.addEventHandler(ContextMenuEvent.CONTEXT_MENU_REQUESTED, this);
            /* Description text. */
            areaDesc.setText(getAbstractMedia().getDescription());
            /* Spell checker correct analyze for description. */
            borderColor(areaDesc.getText(), areaDesc);
            // Same scheme as the title with the 200-character cap, e.g. 150 characters show 50.
            labelNumberDesc.setText(String.valueOf(LIMIT_DESC
                    - getAbstractMedia().getDescription().length()));
            // Mirrors the title listener, without the button updates.
            areaDesc.lengthProperty().addListener(
                    (observable, oldValue, newValue) -> {
                        Platform.runLater(() -> {
                            try {
                                if (newValue.intValue() <= LIMIT_DESC)
                                    borderColor(areaDesc.getText(), areaDesc);
                                else {
                                    areaDesc.setText(areaDesc.getText().substring(0, LIMIT_DESC));
                                    areaDesc.positionCaret(LIMIT_DESC);
                                }
                                labelNumberDesc.setText(String.valueOf(LIMIT_DESC
                                        - areaDesc.getText().length()));
                                getAbstractMedia().setDescription(areaDesc.getText());
                            } catch (Exception e) {
                                PixelConfig.logger.log(Level.INFO, e.getMessage(), e);
                            }
                        });
                    }
            );
            areaDesc.addEventHandler(KeyEvent.KEY_PRESSED, this);
            areaDesc.addEventHandler(ContextMenuEvent.CONTEXT_MENU_REQUESTED, this);
            /* Keywords all events setup. */
            /* Horizontal scroll bar is unused. */
            spKeywords.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
            // Queued from inside the outer runnable, so it runs after it, by which time the
            // children listener is attached and counts the initial chips. Chips are built from the
            // media's existing keywords and the input is moved back to the end.
            Platform.runLater(() -> {
                if (getAbstractMedia().isNonEmptyKeywords()) {
                    for (String keyword : getAbstractMedia().keywords()) {
                        addKeyword(keyword, this);
                    }
                    fpKeywords.getChildren().remove(tfKeyword);
                    tfKeyword.setText("");
                    fpKeywords.getChildren().add(tfKeyword);
                }
            });
            // Sizes the input to its text: text width plus left and right padding plus 2, e.g. 40
            // px of text with 5 px padding on each side gives 52.
            tfKeyword.textProperty().addListener((observable, oldValue, newValue) -> {
                Text text = new Text(newValue);
                text.setFont(tfKeyword.getFont());
                double width = text.getLayoutBounds().getWidth()
                        + tfKeyword.getPadding().getLeft()
                        + tfKeyword.getPadding().getRight() + 2d;
                tfKeyword.setPrefWidth(width);
                tfKeyword.positionCaret(tfKeyword.getCaretPosition());
            });
            tfKeyword.addEventHandler(KeyEvent.KEY_PRESSED, this);
            tfKeyword.addEventHandler(ContextMenuEvent.CONTEXT_MENU_REQUESTED, this);
            // Focus changes commit pending input through keywordsChangeFocus.
            tfKeyword.focusedProperty().addListener(keywordsChangeFocus);
            fpKeywords.addEventHandler(KeyEvent.KEY_PRESSED, this);
            fpKeywords.addEventHandler(MouseEvent.MOUSE_PRESSED, this);
            // Registered before the deferred chip creation above runs, so the counter and pick
            // button reflect the initial keywords.
            fpKeywords.getChildren().addListener(keywordsDefaultListener);
        });
    }

    /**
     * Swaps the pixel-item and pixel-item-selected style classes; deferred like its caller.
     */
    private void select(boolean set) {
        Platform.runLater(() -> {
            if (set) {
                /* Has been selected. */
                getStyleClass().remove("pixel-item");
                getStyleClass().add("pixel-item-selected");
            } else {
                /* Cancel selection. */
                getStyleClass().remove("pixel-item-selected");
                getStyleClass().add("pixel-item");
            }
        });
    }

    private void synonymsService(String text, boolean updateCache) {
        synonymsService(new HashSet<>(Collections.singletonList(text)), updateCache);
    }

    /**
     * Does nothing at 50 keywords. Otherwise disables keyword actions, shows a 40 by 40 spinner
     * near the centre of the keyword pane and submits TaskPickKeywords to the shared executor.
     * Every outcome removes the reposition listener, hides the spinner and re-enables actions; on
     * success the results go through addKeywords, which applies the filters, the cap and the
     * fan-out to selected items.
     */
    private void synonymsService(Set<String> text, boolean updateCache) {
        if (getAbstractMedia().getKeywordsSize() == 50)
            return;
        setDisableKeywordActions(true);
        ProgressIndicatorPane loading = new ProgressIndicatorPane();
        // The spinner is centred on the pane's width and height and then shifted by fixed offsets.
        loading.setPos(
                spKeywords.getLayoutX() - 27d + (spKeywords.getWidth() / 2d),
                spKeywords.getLayoutY() - 25d + (spKeywords.getHeight() / 2d)
        );
        // Keeps the spinner placed relative to the keyword pane when the pane's height changes,
        // until the task ends.
        InvalidationListener reposition = observable -> {
            loading.setPos(
                    spKeywords.getLayoutX() - 27d + (spKeywords.getWidth() / 2d),
                    spKeywords.getLayoutY() - 25d + (spKeywords.getHeight() / 2d)
            );
        };
        spKeywords.heightProperty().addListener(reposition);
        loading.setSize(40, 40);
        loading.setParent(this);
        loading.setVisible(true);
        TaskPickKeywords pickKeywords = new TaskPickKeywords(text, media.getMediaType(), updateCache);
        pickKeywords.setOnSucceeded(event -> {
            Set<String> keywords = pickKeywords.getValue();
            spKeywords.heightProperty().removeListener(reposition);
            loading.setVisible(false);
            setDisableKeywordActions(false);
            Platform.runLater(() -> {
                addKeywords(keywords);
            });
        });
        pickKeywords.setOnFailed(event -> {
            spKeywords.heightProperty().removeListener(reposition);
            loading.setVisible(false);
            setDisableKeywordActions(false);
            // A failure with an exception shows a three-second notice and is logged.
            Exception exception = (Exception) pickKeywords.getException();
            if (exception != null) {
                NotificationPane notificationPane = new NotificationPane(
                        owner,
                        "Failed pick keywords."
                );
                notificationPane.show(3000);
                PixelConfig.logger.log(Level.INFO, exception.getMessage(), exception);
            }
        });
        pickKeywords.setOnCancelled(event -> {
            spKeywords.heightProperty().removeListener(reposition);
            loading.setVisible(false);
            setDisableKeywordActions(false);
            Exception exception = (Exception) pickKeywords.getException();
            if (exception != null) {
                NotificationPane notificationPane = new NotificationPane(
                        owner,
                        "Service unavailable"
                );
                notificationPane.show(3000);
            }
        });
        // Submitted directly, so the task starts when the executor has a free thread.
        TaskServices.executorServicePickKeywords.submit(pickKeywords);
    }

    /**
     * Called with true before a suggestion task starts and with false after it ends, whatever the
     * outcome.
     */
    protected abstract void setDisableKeywordActions(boolean disable);

    /**
     * Called from initialize during construction of the base class.
     */
    protected abstract void setThumbnail();

    /**
     * Same as clicking the button, but does nothing while it is disabled.
     */
    public void pickKeywords() {
        if (!btnPickKeywords.isDisabled())
            btnPickKeywords.fire();
    }

    /**
     * Adds a coloured strip to the select pane and re-splits the pane's preferred height evenly
     * over all strips, stacking them top to bottom: with a height of 120, a third strip makes each
     * 40 tall at y 0, 40 and 80. Every child must be a Pane, and a tooltip is installed on the new
     * strip.
     */
    public void addMarkOnSelectPane(Color color, String tooltipText) {
        Pane pane = new Pane();
        pane.setPrefWidth(selectPane.getPrefWidth());
        pane.setBackground(new Background(new BackgroundFill(color, CornerRadii.EMPTY, Insets.EMPTY)));
        selectPane.getChildren().add(pane);
        int containersSize = selectPane.getChildren().size();
        if (containersSize > 0) {
            for (int i = 0; i < containersSize; i++) {
                Pane p = (Pane) selectPane.getChildren().get(i);
                p.setPrefHeight(selectPane.getPrefHeight() / containersSize);
                p.setLayoutY(selectPane.getPrefHeight() / containersSize * i);
            }
        } else {
            pane.setLayoutX(0);
            pane.setLayoutY(0);
            pane.setPrefHeight(selectPane.getPrefHeight() / 2d);
        }
        Tooltip.install(pane, new Tooltip(tooltipText));
    }

    /**
     * Marks the item as saved by swapping in a fixed background.
     */
    public void setColorSelectPaneSaved() {
        selectPane.setBackground(PixelBackgrounds.selectPaneSavedBg);
    }

    /**
     * The first indicator attaches the upload pane and sets the uploading flag.
     */
    public void addUploadItem(final UploadItem item) {
        if (progressFtpUpload.count() == 0) {
            setIsUploading(true);
            getChildren().add(progressFtpUpload);
        }
        progressFtpUpload.addIndicator(item);
    }

    /**
     * When the last indicator goes, the upload pane is detached, uploading is cleared, and the
     * item is marked uploaded and deselected. Focus returns to the item in every case.
     */
    public void removeUploadItem(final UploadItem item) {
        progressFtpUpload.removeIndicator(item);
        if (progressFtpUpload.count() == 0) {
            getChildren().remove(progressFtpUpload);
            setIsUploading(false);
            wasUploaded = true;
            setSelected(false);
        }
        requestFocus();
    }

    public BooleanProperty isSelectedProperty() {
        return selected;
    }

    public boolean isSelected() {
        return selected.get();
    }

    public void setSelected(boolean value) {
        selected.set(value);
    }

    /**
     * Goes through the switch because the media flag is bound to it.
     */
    public void setEditorial(boolean value) {
        isEditorial.setSelected(value);
    }

    public boolean isUploading() {
        return isUploading.get();
    }

    public void setIsUploading(boolean value) {
        isUploading.set(value);
    }

    public boolean wasUploaded() {
        return wasUploaded;
    }

    public Button getBtnUpload() {
        return btnUpload;
    }

    public Button getBtnDelete() {
        return btnDelete;
    }

    public TextArea getFieldTitle() {
        return fieldTitle;
    }

    public TextArea getAreaDesc() {
        return areaDesc;
    }

    public TextField getTfKeyword() {
        return tfKeyword;
    }

    public FlowPane getFpKeywords() {
        return fpKeywords;
    }

    /**
     * Read straight from the clear-EXIF switch.
     */
    public boolean isClearMetadata() {
        return clearExif.isSelected();
    }

    /**
     * Only direct children count, which covers the strips added by addMarkOnSelectPane.
     */
    private boolean isChildOfSelectPane(EventTarget target) {
        for (Node child : this.selectPane.getChildren()) {
            if (target.equals(child))
                return true;
        }
        return false;
    }

    /**
     * Tints the control's border when any word fails the spell check. Text is lowercased,
     * everything but letters, digits, apostrophes, hyphens and whitespace is removed, and the rest
     * is split on common delimiters: Red-fox, dawn! becomes red, fox and dawn. Empty text clears
     * the style.
     */
    private void borderColor(String text, TextInputControl control) {
        if (text.length() > 0) {
            /* Spell checker correct analyze. */
            String[] words = text.toLowerCase()
                    .replaceAll("[^a-zA-Z0-9'\\-\\s]", "")
                    .split("[ .,;:!?\\-/\\\\]"); /* Support for common delimiters. */
            boolean correct = true;
            for (int i = 0; i < words.length; i++) {
                // Non-short-circuit &, so every word is passed to the checker even after a
                // failure.
                correct = correct & spellChecking.isCorrect(words[i]);
            }
            if (correct)
                control.setStyle("");
            else
                control.setStyle("-fx-border-color: tomato;");
        } else {
            control.setStyle("");
        }
    }

    /**
     * Gives a chip double-click copy and drag reordering. The three drag handlers share the target
     * index through a one-element array and use a placeholder chip named with the keyword in angle
     * brackets to show where the drop will land.
     */
    private void addListenersToKeyword(Keyword keyword, PixelItem owner) {
        Keyword temp = new Keyword("<" + keyword.getName() + ">");
        temp.getStyleClass().clear();
        temp.addStyleClass("keyword-temp");
        int[] index = {-1};
        Delta dragDelta = new Delta();
        keyword.setOnMousePressed(event -> {
            // Double-click copies the keyword name to the clipboard.
            if (event.getClickCount() == 2) {
                Clipboard clipboard = Clipboard.getSystemClipboard();
                ClipboardContent content = new ClipboardContent();
                content.putString(keyword.getName());
                clipboard.setContent(content);
                event.consume();
            } else if (!event.getButton().equals(MouseButton.SECONDARY)) {
                // A press other than right-click on the chip or its text starts a drag: the chip's
                // index is remembered, it is lifted into the keyword pane's parent so it can move
                // freely, and dragDelta holds the offset between its layout position and the
                // pointer.
                if (event.getTarget() instanceof Keyword
                        || event.getTarget() instanceof Text) {
                    index[0] = owner.getFpKeywords().getChildren().indexOf(keyword);
                    owner.getFpKeywords().getChildren().remove(keyword);
                    ((Pane) owner.getFpKeywords().getParent()).getChildren().add(keyword);
                    keyword.toFront();
                    dragDelta.x = keyword.getLayoutX() - event.getSceneX();
                    dragDelta.y = keyword.getLayoutY() - event.getSceneY();
                    keyword.setCursor(Cursor.MOVE);
                }

            }
        });
        keyword.setOnMouseReleased(event -> {
            if (event.getTarget() instanceof Keyword
                    || event.getTarget() instanceof Text) {
                // On release the placeholder and the floating chip are removed and the chip is
                // reinserted at the last computed index.
                if (owner.getFpKeywords().getChildren().contains(temp))
                    owner.getFpKeywords().getChildren().remove(temp);
                keyword.setCursor(Cursor.HAND);
                ((Pane) owner.getFpKeywords().getParent()).getChildren().remove(keyword);
                moveKeyword(keyword, index[0], owner);
            }
        });
        keyword.setOnMouseDragged(event -> {
            if (event.getTarget() instanceof Keyword
                    || event.getTarget() instanceof Text) {
                // The placeholder is removed first so the indexes below refer to real children
                // only.
                if (owner.getFpKeywords().getChildren().contains(temp))
                    owner.getFpKeywords().getChildren().remove(temp);
                keyword.setLayoutX(event.getSceneX() + dragDelta.x);
                keyword.setLayoutY(event.getSceneY() + dragDelta.y);
                // Counts the children the chip overlaps; the index becomes the second or later
                // overlapping child, or the first child if that one overlaps. Overlaps with
                // children 2 and 3 give 3, an overlap with child 0 alone gives 0, and a single
                // overlap elsewhere keeps the previous index.
                int overlapCount = 0;
                for (Node child : owner.getFpKeywords().getChildren()) {
                    if (!child.equals(temp)) {
                        if (intersect(child.getBoundsInParent(), keyword.getBoundsInParent())) {
                            ++overlapCount;
                            if ((overlapCount >= 2) || (owner.getFpKeywords().getChildren().indexOf(child) == 0)) {
                                index[0] = owner.getFpKeywords().getChildren().indexOf(child);
                            }
                        }
                    }
                }
                // With no index, the placeholder goes just before the input, the last child.
                if (index[0] != -1) {
                    owner.getFpKeywords().getChildren().add(index[0], temp);
                } else {
                    int lastIndex = owner.getFpKeywords().getChildren().size() - 1;
                    owner.getFpKeywords().getChildren().add(lastIndex, temp);
                }
            }
        });
        keyword.setOnMouseEntered(event -> {
            keyword.setCursor(Cursor.HAND);
        });
    }

    /**
     * Deferred reinsert used after a drag. A lifted chip is added at the index or, at -1, just
     * before the input, and the model gets the same index so its order matches. A chip still in
     * the pane is moved only when an index is known.
     */
    private void moveKeyword(Keyword keyword, int index, PixelItem owner) {
        Platform.runLater(() -> {
            if (!owner.getFpKeywords().getChildren().contains(keyword)) {
                if (index != -1) {
                    owner.getFpKeywords().getChildren().add(index, keyword);
                    owner.getAbstractMedia().changeIndexKeyword(index, keyword.getText());
                } else {
                    int lastIndex = owner.getFpKeywords().getChildren().size() - 1;
                    owner.getFpKeywords().getChildren().add(lastIndex, keyword);
                    owner.getAbstractMedia().changeIndexKeyword(lastIndex, keyword.getText());
                }
            } else {
                if (index != -1) {
                    owner.getFpKeywords().getChildren().remove(keyword);
                    owner.getFpKeywords().getChildren().add(index, keyword);
                    owner.getAbstractMedia().changeIndexKeyword(index, keyword.getText());
                }
            }
        });
    }

    /**
     * Inclusive box test on all three axes, so touching edges count: a box ending at x 100
     * overlaps one starting at x 100.
     */
    private boolean intersect(Bounds a, Bounds b) {
        return (a.getMinX() + a.getWidth() >= b.getMinX()) &&
                (a.getMinY() + a.getHeight() >= b.getMinY()) &&
                (a.getMinZ() + a.getDepth() >= b.getMinZ()) &&
                (a.getMinX() <= b.getMaxX()) &&
                (a.getMinY() <= b.getMaxY()) &&
                (a.getMinZ() <= b.getMaxZ());
    }

    private boolean isExistVectorFile(String fileName) {
        int posExt = fileName.lastIndexOf('.');
        String fileNamePrefix = fileName.substring(0, posExt + 1);
        File vector = new File(fileNamePrefix.concat("eps"));
        return vector.exists();
    }

    /**
     * Deferred teardown that undoes the registrations made by the constructor, initialize and
     * setMetaData, leaves the selection, clears all children and nulls the fields. Afterwards the
     * item cannot be used again.
     */
    @Override
    public void remove() {
        Platform.runLater(() -> {
            backgroundProperty().unbind();
            removeEventHandler(MouseEvent.MOUSE_PRESSED, this);
            removeEventHandler(MouseEvent.MOUSE_MOVED, this);
            removeEventHandler(MouseEvent.MOUSE_EXITED, this);
            removeEventHandler(MouseEvent.MOUSE_DRAGGED, this);
            removeEventHandler(MouseEvent.MOUSE_RELEASED, this);
            removeEventHandler(MouseEvent.MOUSE_ENTERED, this);
            fieldTitle.removeEventHandler(KeyEvent.KEY_PRESSED, this);
            fieldTitle.removeEventHandler(ContextMenuEvent.CONTEXT_MENU_REQUESTED, this);
            areaDesc.removeEventHandler(KeyEvent.KEY_PRESSED, this);
            areaDesc.removeEventHandler(ContextMenuEvent.CONTEXT_MENU_REQUESTED, this);
            tfKeyword.removeEventHandler(KeyEvent.KEY_PRESSED, this);
            tfKeyword.removeEventHandler(ContextMenuEvent.CONTEXT_MENU_REQUESTED, this);
            tfKeyword.focusedProperty().removeListener(keywordsChangeFocus);
            fpKeywords.removeEventHandler(KeyEvent.KEY_PRESSED, this);
            fpKeywords.removeEventHandler(MouseEvent.MOUSE_PRESSED, this);
            fpKeywords.getChildren().removeListener(keywordsDefaultListener);
            attrName.removeEventHandler(MouseEvent.MOUSE_PRESSED, this);
            titleChangeListener.remove(fieldTitle);
            fieldTitle.textProperty().removeListener(titleChangeListener);
            descriptionChangeListener.remove(areaDesc);
            areaDesc.textProperty().removeListener(descriptionChangeListener);
            sbExifChangeListener.remove(clearExif);
            clearExif.selectedProperty().removeListener(sbExifChangeListener);
            sbEditorialChangeListener.remove(isEditorial);
            isEditorial.selectedProperty().removeListener(sbEditorialChangeListener);
            sbAnimationChangeListener.remove(isAnimation);
            isAnimation.selectedProperty().removeListener(sbAnimationChangeListener);
            // Releases the image shown in the thumbnail.
            if (imageView != null)
                imageView.setImage(null);
            itemsContainer.selectionRemove(this);
            fpKeywords.getChildren().clear();
            getChildren().clear();
            progressFtpUpload = null;
            selected = null;
            isUploading = null;
            keywordsDefaultListener = null;
            keywordsChangeFocus = null;
            selectPane = null;
            imageView = null;
            btnSave = null;
            btnUpload = null;
            btnDelete = null;
            btnRecognize = null;
            imageSize = null;
            actionImagePane = null;
            btnPickKeywords = null;
            btnCopy = null;
            btnClear = null;
            clearExif = null;
            isEditorial = null;
            isAnimation = null;
            fieldTitle = null;
            attrName = null;
            attrSize = null;
            attrDate = null;
            attrDateTimePicker = null;
            attrLength = null;
            areaDesc = null;
            fpKeywords = null;
            tfKeyword = null;
            spKeywords = null;
            labelNumberTitle = null;
            labelNumberDesc = null;
            labelNumberKeywords = null;
            sepHor = null;
            btnPickDescription = null;
            owner = null;
            media = null;
        });
    }

}
