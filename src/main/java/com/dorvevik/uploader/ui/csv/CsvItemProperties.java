/*
 * Holds a CsvTemplate and exposes its settings as JavaFX properties whose set methods also write
 * each new value into that template. Controls bound to these properties update the template as
 * they change, because bidirectional bindings write through setValue, which calls set.
 * setCsvTemplate reads another template and pushes its values through the same setters, so the
 * properties and the held template both receive them while the argument is not kept. The field
 * list is one object shared with the held template.
 */
package com.dorvevik.uploader.ui.csv;

import com.dorvevik.uploader.csv.CsvDelimiter;
import com.dorvevik.uploader.csv.CsvField;
import com.dorvevik.uploader.csv.CsvQuotes;
import com.dorvevik.uploader.csv.CsvTemplate;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class CsvItemProperties {

    /**
     * Created in the constructor; the property overrides read it, and none of them run during
     * field initialization, so it is set before any call reaches them.
     */
    private CsvTemplate csvTemplate;

    // CSV template properties
    private SimpleStringProperty stock = new SimpleStringProperty() {
        @Override
        public void set(String newValue) {
            super.set(newValue);
            csvTemplate.setStock(newValue);
        }
    };

    private SimpleStringProperty csvFile = new SimpleStringProperty() {
        @Override
        public void set(String newValue) {
            super.set(newValue);
            csvTemplate.setCsvFile(newValue);
        }
    };

    private SimpleStringProperty delimiter = new SimpleStringProperty() {
        @Override
        public void set(String newValue) {
            super.set(newValue);
            // Only the first character counts. The property stores the value before converting it,
            // so an empty string throws StringIndexOutOfBoundsException and a null throws
            // NullPointerException after the property has changed but before the template has.
            csvTemplate.setDelimiter(CsvDelimiter.getDelimiter(newValue.charAt(0)));
        }
    };

    private SimpleStringProperty quotes = new SimpleStringProperty() {
        @Override
        public void set(String newValue) {
            super.set(newValue);
            // Same first-character rule and failure order as the delimiter.
            csvTemplate.setQuotes(CsvQuotes.getQuotes(newValue.charAt(0)));
        }
    };

    private SimpleBooleanProperty enable = new SimpleBooleanProperty() {
        @Override
        public void set(boolean newValue) {
            super.set(newValue);
            csvTemplate.setEnable(newValue);
        }
    };

    private SimpleBooleanProperty firstRowHeader = new SimpleBooleanProperty() {
        @Override
        public void set(boolean newValue) {
            super.set(newValue);
            csvTemplate.setFirstRowHeader(newValue);
        }
    };

    private ObservableList<CsvField> fields = FXCollections.observableArrayList();


    public CsvItemProperties() {
        csvTemplate = new CsvTemplate();
        // The held template shares the field list, so loaded and edited fields reach it.
        csvTemplate.setFields(fields);
    }

    /**
     * Returns the live held template, so later changes made through the properties show up in the
     * returned object.
     */
    public CsvTemplate getCsvTemplate() {
        return csvTemplate;
    }

    /**
     * Each value passes through its property setter, which also writes the held template and
     * updates any bound control. Delimiter and quotes go through text: the enum becomes a char c,
     * then the one-character string of c, whose charAt(0) gives c back for the lookup. The field
     * list is cleared and refilled, not replaced, so the held template and listeners keep the same
     * list, now holding the same CsvField objects as the argument's list.
     */
    public void setCsvTemplate(CsvTemplate csvTemplate) {
        stock.set(csvTemplate.getStock());
        csvFile.set(csvTemplate.getCsvFile());
        delimiter.set(Character.toString(CsvDelimiter.getChar(csvTemplate.getDelimiter())));
        quotes.set(Character.toString(CsvQuotes.getChar(csvTemplate.getQuotes())));
        enable.set(csvTemplate.isEnable());
        firstRowHeader.set(csvTemplate.isFirstRowHeader());
        fields.clear();
        fields.addAll(csvTemplate.getFields());
    }

    public String getStock() {
        return stock.get();
    }

    public SimpleStringProperty stockProperty() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock.set(stock);
    }

    public String getCsvFile() {
        return csvFile.get();
    }

    public SimpleStringProperty csvFileProperty() {
        return csvFile;
    }

    public void setCsvFile(String csvFile) {
        this.csvFile.set(csvFile);
    }

    public String getDelimiter() {
        return delimiter.get();
    }

    public SimpleStringProperty delimiterProperty() {
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter.set(delimiter);
    }

    public String getQuotes() {
        return quotes.get();
    }

    public SimpleStringProperty quotesProperty() {
        return quotes;
    }

    public void setQuotes(String quotes) {
        this.quotes.set(quotes);
    }

    public boolean isEnable() {
        return enable.get();
    }

    public SimpleBooleanProperty enableProperty() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable.set(enable);
    }

    public boolean isFirstRowHeader() {
        return firstRowHeader.get();
    }

    public SimpleBooleanProperty firstRowHeaderProperty() {
        return firstRowHeader;
    }

    public void setFirstRowHeader(boolean firstRowHeader) {
        this.firstRowHeader.set(firstRowHeader);
    }

    public ObservableList<CsvField> getFields() {
        return fields;
    }

    /**
     * This replaces the list object, in the held template too. Listeners on the previous list see
     * no further changes, and setCsvTemplate refills the new one.
     */
    public void setFields(ObservableList<CsvField> fields) {
        this.fields = fields;
        csvTemplate.setFields(fields);
    }
}
