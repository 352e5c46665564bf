/*
 * Turns a CSV column into the value for one media item. A field with no bind keeps its literal
 * value. A bound field reads the matching item from the media's exported metadata, and falls back
 * to the literal when that item is null or empty.
 */
package com.dorvevik.uploader.csv;

import com.dorvevik.uploader.media.Media;
import com.dorvevik.uploader.meta.MetaData;

import java.util.Objects;

public enum CsvBind {
    FILE,
    TITLE,
    DESCRIPTION,
    KEYWORDS,
    EDITORIAL,
    CREATED_DATE,
    ;

    public static String getBoundValue( CsvField field, Media media ) {

        if (Objects.isNull( field.getBind() )) {
            return field.getValue();
        }

        MetaData data = media.export(  );

        switch ( field.getBind() ) {
            case FILE:
                return getValue( field.getValue(), data.getFileName() );
            case TITLE:
                return getValue( field.getValue(), data.getTitle() );
            case DESCRIPTION:
                return getValue( field.getValue(), data.getDescription() );
            case KEYWORDS:
                return getValue( field.getValue(), data.keywordsToString() );
            case EDITORIAL:
                // Bit-typed columns get 1 or 0, and every other type gets yes or no.
                return media.isEditorial() ? (field.getType() == CsvType.Bit ? "1" : "yes") : (field.getType() == CsvType.Bit ? "0" : "no");
            case CREATED_DATE:
                // Returned as exported, with no fallback to the field's literal value.
                return data.getCreationDateTime();
            default:
                return field.getValue();
        }
    }

    private static String getValue( String value, String bind ) {
        return Objects.nonNull( bind ) && bind.length() != 0 ? bind : value;
    }

}
