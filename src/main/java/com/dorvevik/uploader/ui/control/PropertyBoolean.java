/*
 * Pairs a styled name label with a SwitchButton for a boolean setting and exposes both through
 * getters, since the class is not a Node itself. Its own value property is separate from the
 * switch; only bind connects the switch to outside state.
 */
package com.dorvevik.uploader.ui.control;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;

public class PropertyBoolean {

    private Label name;
    private SwitchButton switchButton;
    private SimpleBooleanProperty value;

    public PropertyBoolean(String propertyName) {
        this.value = new SimpleBooleanProperty();

        this.name = new Label(propertyName);
        this.name.getStyleClass().add("property-name");

        this.switchButton = new SwitchButton(35);
        this.switchButton.setContentDisplay(ContentDisplay.RIGHT);

        initialize();
    }

    /**
     * The switch first takes the given property's current value, and after that each property
     * follows changes in the other.
     */
    public void bind(SimpleBooleanProperty property) {
        Bindings.bindBidirectional(switchButton.selectedProperty(), property);
    }

    private void initialize() {}

    public boolean isValue() {
        return value.get();
    }

    public SimpleBooleanProperty getValueProperty() {
        return value;
    }

    public void setValue(boolean value) {
        this.value.set(value);
    }

    public Label getName() {
        return name;
    }

    public SwitchButton getSwitchButton() {
        return switchButton;
    }
}
