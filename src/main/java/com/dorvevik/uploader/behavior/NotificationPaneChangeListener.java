package com.dorvevik.uploader.behavior;

import com.dorvevik.uploader.ui.pane.NotificationPane;

import java.util.Objects;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;

/**
 * Stacks notification panes vertically, 20 from the top and 70 apart, and hides a new pane whose
 * name is already shown.
 */
public class NotificationPaneChangeListener implements ListChangeListener<Node> {

  private static final double HEIGHT_DEFAULT = 70.0d;
  private final static double Y_DEFAULT = 20.0d;

  /**
   * Static, so all instances share one list, and each constructor call registers one more listener
   * on it.
   */
  private static final ObservableList<NotificationPane> refItems = FXCollections.observableArrayList();

  public NotificationPaneChangeListener() {
    refItems.addListener(this);
  }

  public synchronized boolean add(NotificationPane item) {
    return refItems.add(item);
  }

  public synchronized boolean remove(NotificationPane item) {
    return refItems.remove(item);
  }

  @Override
  public synchronized void onChanged(Change<? extends Node> change) {
    if (!Objects.isNull(change)) {
      while (change.next()) {
        if (change.wasAdded()) {
          // The newest added item.
          NotificationPane newestPane = (NotificationPane) change.getAddedSubList()
                                                                 .get(change.getAddedSubList()
                                                                            .size() - 1);
          if (!isShowingTheSame(newestPane)) {
            // Calculates the Y position for displaying the notification.
            if (refItems.size() > 1) {
              // Places the pane one slot below the previous one, e.g. 90 becomes 160. If that is
              // off the 20 + 70n grid, it falls back to 20 + (size - 1) * 70, e.g. 160 for the
              // third pane.
              double y = refItems.get(refItems.size() - 2)
                                 .getLayoutY() + HEIGHT_DEFAULT;
              if (((y - Y_DEFAULT) % HEIGHT_DEFAULT) != 0) {
                y = Y_DEFAULT + (refItems.size() - 1) * HEIGHT_DEFAULT;
              }
              newestPane.setLayoutY(y);
            } else {
              newestPane.setLayoutY(Y_DEFAULT);
            }
            newestPane.setVisible(true);
          } else {
            // A pane with a duplicate name is hidden instead of positioned.
            newestPane.hide();
          }
        }
        if (change.wasRemoved()) {
          // After a removal, all remaining panes are restacked from the top: 20, 90, 160, and so
          // on.
          double y = Y_DEFAULT;
          for (int i = 0; i < refItems.size(); i++) {
            NotificationPane notificationPane = refItems.get(i);
            if (i > 0) {
              y += HEIGHT_DEFAULT;
            }
            notificationPane.setLayoutY(y);
          }
        }
      }
    }
  }

  /**
   * Avoid showing two notification panes with the same text and title.
   *
   * @param newestPane The newest notification pane.
   *
   * @return If there are two panes same.
   */
  private boolean isShowingTheSame(NotificationPane newestPane) {
    // The identity check skips the new pane itself, so it is compared only against the others.
    if (refItems.size() > 1) {
      for (NotificationPane pane : refItems) {
        if (pane.getName()
                .equals(newestPane.getName())) {
          if (pane != newestPane) {
            return true;
          }
        }
      }
    }
    return false;
  }
}
