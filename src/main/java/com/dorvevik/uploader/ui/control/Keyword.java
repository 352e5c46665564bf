package com.dorvevik.uploader.ui.control;

import com.dorvevik.uploader.spelling.SpellChecker;

/**
 * One keyword chip. Its text is its name. The style class is "keyword" for a word the spell checker
 * accepts and "keyword-misspell" otherwise; it is set once here and swapped by the item when the
 * word is added to the user dictionary.
 */
public class Keyword extends Span {

    private String name;


    public Keyword(String text) {
        super(text);

        this.name = text;

        addStyleClass(isCorrect() ? "keyword" : "keyword-misspell");
    }

    public String getName() {
        return name;
    }

    /**
     * A keyword of several words is correct when the checker accepts it whole, e.g. once added to
     * the user dictionary, or accepts each of its words ("red car").
     */
    public boolean isCorrect() {
        SpellChecker checker = SpellChecker.getInstance();
        if (checker.isCorrect(name)) {
            return true;
        }
        for (String word : name.trim().split("\\s+")) {
            if (!checker.isCorrect(word)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Two chips are equal when their names are, so a fresh chip or the chip of another item finds
     * the one shown in a keyword pane.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Keyword && name.equals(((Keyword) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
