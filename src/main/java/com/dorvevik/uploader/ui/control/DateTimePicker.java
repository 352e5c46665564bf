package com.dorvevik.uploader.ui.control;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.DatePicker;
import javafx.util.StringConverter;

/**
 * DatePicker that also holds a LocalDateTime; the editor shows date and time in the current
 * format.
 */
public class DateTimePicker extends DatePicker {

    private DateTimeFormatter formatter;

    /**
     * Starts at the current moment, so a new picker already holds a value.
     */
    private ObjectProperty<LocalDateTime> dateTimeValue = new SimpleObjectProperty<>(LocalDateTime.now());

    /**
     * Storing a pattern rebuilds formatter; an invalid pattern makes ofPattern throw
     * IllegalArgumentException.
     */
    private ObjectProperty<String> format = new SimpleObjectProperty<String>() {
        @Override
        public void set(String newValue) {
            super.set(newValue);
            formatter = DateTimeFormatter.ofPattern(newValue);
        }
    };

    private ObjectProperty<String> textProperty = new SimpleObjectProperty<>();

    /**
     * The constructor of the DateTimePicker
     */
    public DateTimePicker() {
        // Sets the default format
        setFormat("yyyy:MM:dd HH:mm:ss");

        // Sets the default converter
        setConverter(new InternalConverter());

        // If the user chooses a new date, we update the date time value (using the time of the time selection),
        // unless the new date is null in which case we also set the dateTimeValue to null
        valueProperty().addListener((observable, oldDate, newDate) -> {
            // A new date keeps the current time of day; with no previous value, the current time
            // is used.
            if (newDate == null) {
                dateTimeValue.set(null);
            } else if (dateTimeValue.get() == null) {
                dateTimeValue.set(LocalDateTime.of(newDate, LocalTime.now()));
            } else {
                LocalTime time = dateTimeValue.get().toLocalTime();
                dateTimeValue.set(LocalDateTime.of(newDate, time));
            }
        });

        // If the user, or code, chooses a new dateTimeValue, we display the new date (and implicitly the time)
        dateTimeValue.addListener((observable, oldTime, newTime) -> {
            // This re-enters the date listener, which rebuilds an equal LocalDateTime; an equal
            // value reports no change, so the loop stops.
            setValue(newTime == null ? null : newTime.toLocalDate());
        });

        // If the DateTimePicker looses the focus, we simulate an ENTER pressed to write
        // the last edits in the DateTimePicker's value
        getEditor().focusedProperty().addListener((observable, oldFocused, newFocused) -> {
            // Losing focus commits typed text through the converter, so edits are not lost when
            // the user clicks elsewhere.
            if (!newFocused) {
                simulateEnterPressed();
            }
        });
    }

    private void simulateEnterPressed() {
        getEditor().commitValue();
    }

    /**
     * Converts the {@link DatePicker}'s String in the {@link #dateTimeValue}
     * property (and vice versa)
     */
    class InternalConverter extends StringConverter<LocalDate> {

        /**
         * Ignores the date argument and renders dateTimeValue, so the editor always shows the time
         * as well; null gives an empty string.
         */
        @Override
        public String toString(LocalDate date) {
            final LocalDateTime value = getDateTimeValue();
            return (value != null) ? value.format(formatter) : "";
        }

        /**
         * Sets dateTimeValue as a side effect; empty text clears it, and text not matching the
         * format throws DateTimeParseException.
         */
        @Override
        public LocalDate fromString(String text) {
            if (text == null || text.isEmpty()) {
                dateTimeValue.set(null);
                return null;
            } else {
                dateTimeValue.set(LocalDateTime.parse(text, formatter));
                return dateTimeValue.get().toLocalDate();
            }
        }
    }

    public LocalDateTime getDateTimeValue() {
        return dateTimeValue.get();
    }

    public void setDateTimeValue(LocalDateTime dateTimeValue) {
        this.dateTimeValue.set(dateTimeValue);
    }

    public ObjectProperty<LocalDateTime> dateTimeValueProperty() {
        return dateTimeValue;
    }

    public ObjectProperty<String> textProperty() {
        return textProperty;
    }

    public void setTextProperty(String textProperty) {
        this.textProperty.set(textProperty);
    }

    public String getFormat() {
        return format.get();
    }

    public ObjectProperty<String> formatProperty() {
        return format;
    }

    public void setFormat(String format) {
        this.format.set(format);
    }
}
