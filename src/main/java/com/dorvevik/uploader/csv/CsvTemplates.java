/*
 * Top-level holder for a list of CSV templates, a version number and a flag for putting a
 * timestamp in the output file name. The flag also has a JavaFX property, which JsonIgnore keeps
 * out of JSON.
 */
package com.dorvevik.uploader.csv;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;

public class CsvTemplates {
    /**
     * Boxed, so it stays null when never set.
     */
    private Integer version;
    private boolean timestampInFileName;
    private List <CsvTemplate> csvTemplates;
    @JsonIgnore
    private SimpleBooleanProperty timestampInFileNameProperty = new SimpleBooleanProperty( );

    public Integer getVersion() {
        return version;
    }

    public void setVersion( Integer version ) {
        this.version = version;
    }

    public List <CsvTemplate> getCsvTemplates() {
        return csvTemplates;
    }

    public boolean isTimestampInFileName() {
        return timestampInFileName;
    }

    /**
     * Writes only the plain field; the property changes only through
     * setTimestampInFileNameProperty, so the two values are set separately.
     */
    public void setTimestampInFileName( boolean timestampInFileName ) {
        this.timestampInFileName = timestampInFileName;
    }

    public void setCsvTemplates( List <CsvTemplate> csvTemplates ) {
        this.csvTemplates = csvTemplates;
    }


    public boolean isTimestampInFileNameProperty() {
        return this.timestampInFileNameProperty.get();
    }


    public SimpleBooleanProperty timestampInFileNameProperty() {
        return this.timestampInFileNameProperty;
    }


    public void setTimestampInFileNameProperty( boolean timestampInFileNameProperty ) {
        this.timestampInFileNameProperty.set( timestampInFileNameProperty );
    }
}
