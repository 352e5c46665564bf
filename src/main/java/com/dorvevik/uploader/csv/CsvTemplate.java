/*
 * Holds one CSV export template: the target stock, output file, delimiter, quoting, header flag
 * and the ordered field list. The enable and first-row-header flags are stored twice. One copy is
 * a plain field read by isEnable and isFirstRowHeader. The other is a JavaFX property marked
 * JsonIgnore, so it is left out of JSON. The plain setters write both copies, while the property
 * setters write only the property.
 */
package com.dorvevik.uploader.csv;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;

public class CsvTemplate {
    private String stock;
    private String csvFile;
    private CsvDelimiter delimiter;
    private CsvQuotes quotes;
    private boolean enable;
    private boolean firstRowHeader;
    private List<CsvField> fields;
    @JsonIgnore
    private SimpleBooleanProperty enableProperty = new SimpleBooleanProperty(  );
    @JsonIgnore
    private SimpleBooleanProperty isFirstRowHeaderProperty = new SimpleBooleanProperty(  );

    public String getStock() {
        return stock;
    }

    public void setStock( String stock ) {
        this.stock = stock;
    }

    public String getCsvFile() {
        return csvFile;
    }

    public void setCsvFile( String csvFile ) {
        this.csvFile = csvFile;
    }

    public CsvDelimiter getDelimiter() {
        return delimiter;
    }

    public void setDelimiter( CsvDelimiter delimiter ) {
        this.delimiter = delimiter;
    }

    public CsvQuotes getQuotes() {
        return quotes;
    }

    public void setQuotes( CsvQuotes quotes ) {
        this.quotes = quotes;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable( boolean enable ) {
        this.enableProperty.set( enable );
        this.enable = enable;
    }

    public boolean isFirstRowHeader() {
        return firstRowHeader;
    }

    public void setFirstRowHeader( boolean firstRowHeader ) {
        this.isFirstRowHeaderProperty.set( firstRowHeader );
        this.firstRowHeader = firstRowHeader;
    }

    public List<CsvField> getFields() {
        return fields;
    }

    public void setFields( List<CsvField> fields ) {
        this.fields = fields;
    }


    public boolean isEnableProperty() {
        return this.enableProperty.get();
    }


    public SimpleBooleanProperty enableProperty() {
        return this.enableProperty;
    }


    /**
     * After this call isEnable still returns the old plain value, and only isEnableProperty and
     * bound controls see the new one.
     */
    public void setEnableProperty( boolean enableProperty ) {
        this.enableProperty.set( enableProperty );
    }


    public boolean isIsFirstRowHeaderProperty() {
        return this.isFirstRowHeaderProperty.get();
    }


    public SimpleBooleanProperty isFirstRowHeaderProperty() {
        return this.isFirstRowHeaderProperty;
    }


    /**
     * Same split as setEnableProperty: isFirstRowHeader keeps its previous value until
     * setFirstRowHeader is called.
     */
    public void setIsFirstRowHeaderProperty( boolean isFirstRowHeaderProperty ) {
        this.isFirstRowHeaderProperty.set( isFirstRowHeaderProperty );
    }
}
