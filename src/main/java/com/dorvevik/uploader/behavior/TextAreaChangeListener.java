/*
 * Keeps a group of TextAreas showing the same text: once registered on a string value, it copies
 * each new value into every held area whose text differs. The copy-on-write list allows changes
 * during iteration.
 */
package com.dorvevik.uploader.behavior;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.beans.WeakListener;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextArea;

public class TextAreaChangeListener implements ChangeListener<String>, WeakListener {

  private final List<TextArea> items = new CopyOnWriteArrayList<>();
  private final WeakReference<List<TextArea>> refItems = new WeakReference<>(items);

  public boolean add(TextArea item) {
    return Objects.requireNonNull(refItems.get()).add(item);
  }

  public boolean remove(TextArea item) {
    return Objects.requireNonNull(refItems.get()).remove(item);
  }

  @Override
  public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
    Objects.requireNonNull(refItems.get())
            .stream()
            .filter(item -> !newValue.equals(item.textProperty().get()))
            .forEach(item -> item.textProperty().set(newValue));
  }

  @Override
  public boolean wasGarbageCollected() {
    return refItems.get() == null;
  }
}
