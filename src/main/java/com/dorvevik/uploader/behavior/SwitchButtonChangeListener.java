/*
 * Keeps a group of SwitchButtons in step: once registered on a boolean value, it sets each held
 * button whose selection differs to the new value. The copy-on-write list lets add and remove run
 * while changed iterates.
 */
package com.dorvevik.uploader.behavior;

import com.dorvevik.uploader.ui.control.SwitchButton;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.beans.WeakListener;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public class SwitchButtonChangeListener implements ChangeListener<Boolean>, WeakListener {

  private final List<SwitchButton> items = new CopyOnWriteArrayList<>();
  /**
   * The referent is the strongly held items field, so this reference clears only once the listener
   * itself is unreachable.
   */
  private final WeakReference<List<SwitchButton>> refItems = new WeakReference<>(items);

  public boolean add(SwitchButton item) {
    return Objects.requireNonNull(refItems.get()).add(item);
  }

  public boolean remove(SwitchButton item) {
    return Objects.requireNonNull(refItems.get()).remove(item);
  }

  @Override
  public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
    Objects.requireNonNull(refItems.get())
            .stream()
            .filter(item -> !newValue.equals(item.isSelected()))
            .forEach(item -> item.setSelected(newValue));
  }

  @Override
  public boolean wasGarbageCollected() {
    return refItems.get() == null;
  }
}
