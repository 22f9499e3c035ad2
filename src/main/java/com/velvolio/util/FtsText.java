package com.velvolio.util;

import com.velvolio.TextNormalizer;

import java.util.Locale;

/**
 * Text in the form the full-text index holds: normalized, lower case, single spaces.
 */
public final class FtsText {

    private FtsText() {
    }

    public static String normalize(String text, TextNormalizer normalizer) {
        return normalizer.normalize(text).toLowerCase(Locale.ROOT).trim().replaceAll("\\s+", " ");
    }
}
