package com.dorvevik.uploader.csv;

/**
 * Column separators a template can use; stored in the templates file by name.
 */
public enum CsvDelimiter {
    COMMA(','),
    TAB('\t'),
    SPACE(' '),
    ;

    private final char delimiter;

    CsvDelimiter( char delimiter ) {
        this.delimiter = delimiter;
    }

    public static char getChar( CsvDelimiter delimiter ) {
        return delimiter.delimiter;
    }

    /**
     * A character no delimiter uses gives null.
     */
    public static CsvDelimiter getDelimiter( char delimiter ) {
        for (CsvDelimiter d : values()) {
            if (d.delimiter == delimiter) {
                return d;
            }
        }
        return null;
    }
}
