package com.dorvevik.uploader.csv;

/**
 * Quote characters a template can use. NO_QUOTES is a space, which the writer takes as "write the
 * values bare".
 */
public enum CsvQuotes {
    DOUBLE_QUOTES('"'),
    NO_QUOTES(' '),
    ;

    private final char quote;

    CsvQuotes( char quote ) {
        this.quote = quote;
    }

    public static char getChar( CsvQuotes quotes ) {
        return quotes.quote;
    }

    /**
     * A character no quotes use gives null.
     */
    public static CsvQuotes getQuotes( char quote ) {
        for (CsvQuotes q : values()) {
            if (q.quote == quote) {
                return q;
            }
        }
        return null;
    }
}
