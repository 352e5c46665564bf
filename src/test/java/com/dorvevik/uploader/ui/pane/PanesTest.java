package com.dorvevik.uploader.ui.pane;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.dorvevik.uploader.FxTest;
import com.dorvevik.uploader.configuration.AgencyConfig;
import com.dorvevik.uploader.ui.control.FilterListView;
import com.dorvevik.uploader.ui.control.FolderTreeView;
import com.dorvevik.uploader.ui.csv.CsvConverterPane;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.application.Platform;
import javafx.collections.MapChangeListener;
import javafx.event.Event;
import javafx.scene.Scene;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class PanesTest extends FxTest {

    /** Shown, hidden and shown again, the popups grow up from their first bottom edge, top at 0. */
    @Test
    void popupsShownAgainOpenWhereTheyFirstOpened() throws Exception {
        FilterListView list = onFx(FilterListView::new);
        FolderTreeView tree = onFx(() -> new FolderTreeView(new TreeItem<>("/")));
        CsvConverterPane converter = onFx(() -> {
            CsvConverterPane p = new CsvConverterPane();
            p.setVisible(false);
            new Scene(new AnchorPane(p), 400, 300);
            return p;
        });
        onFx(() -> { list.show(); tree.show(); converter.show(); });
        Thread.sleep(700);
        onFx(() -> { list.hide(); tree.hide(); converter.hide(); });
        Thread.sleep(700);
        onFx(() -> { list.show(); tree.show(); converter.show(); });
        Thread.sleep(700);
        assertEquals(0, list.getLayoutY());
        assertEquals(0, tree.getLayoutY());
        assertEquals(0, converter.getLayoutY());
    }

    /** The pane's anchors live in its properties: the auto-hide must change them on the FX thread. */
    @Test
    void notificationHidesItselfOnTheFxThreadAfterItsDuration() throws Exception {
        AnchorPane owner = new AnchorPane();
        NotificationPane pane = onFx(() -> new NotificationPane(owner, "auto hide", null, 500));
        List<Boolean> onFxThread = new CopyOnWriteArrayList<>();
        pane.getProperties().addListener((MapChangeListener<Object, Object>) c -> onFxThread.add(Platform.isFxApplicationThread()));
        onFx(() -> pane.show());
        Thread.sleep(1500);
        assertFalse(onFx(() -> owner.getChildren().contains(pane)));
        assertFalse(onFxThread.contains(false));
    }

    /** A unique message made while another is shown stays out, and the first keeps its Close button. */
    @Test
    void secondUniqueMessageLeavesTheFirstUsable() throws Exception {
        Pane owner = new Pane();
        new Pane(owner);
        MessagePane<Pane> first = onFx(() -> new MessagePane<>(owner, "first"));
        onFx(() -> { first.show(); new MessagePane<>(owner, "second").show(); });
        assertEquals(List.of(first), owner.getChildren());
        assertFalse(first.isDisabled());
    }

    @Test
    void escapeInTheRenameFieldKeepsTheAgencyName() throws Exception {
        AgencyConfig agency = new AgencyConfig();
        agency.setTitle("Stock One");
        agency.setColorString("0xff0000ff");
        AgencyPane pane = onFx(() -> new AgencyPane(agency));
        Stage stage = onFx(() -> {
            Stage s = new Stage();
            s.setScene(new Scene(pane, 400, 300));
            s.show();
            return s;
        });
        TextField field = (TextField) pane.lookup(".text-field-agency");
        onFx(() -> {
            field.setVisible(true);
            field.requestFocus();
            field.setText("Typed");
            Event.fireEvent(field, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ESCAPE, false, false, false, false));
        });
        onFx(stage::close);
        assertEquals("Stock One", agency.getTitle());
    }
}
