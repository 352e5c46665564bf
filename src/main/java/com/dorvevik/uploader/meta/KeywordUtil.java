package com.dorvevik.uploader.meta;

import java.util.ArrayList;
import java.util.List;

public final class KeywordUtil {

    private KeywordUtil() {
    }

    /**
     * Splits the text at commas and trims each part, keeping empty parts and duplicates; e.g.
     * "sky, sea,,sky" gives "sky", "sea", "" and "sky". The callers skip those and stop at 50.
     */
    public static List<String> stringToKeywords(String text) {
        List<String> keywords = new ArrayList<>();
        for (String part : text.split(",")) {
            keywords.add(part.trim());
        }
        return keywords;
    }
}
