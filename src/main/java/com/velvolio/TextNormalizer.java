package com.velvolio;

import java.text.Normalizer;

/**
 * Brings text to the form search compares: accents and other combining marks removed, so "café"
 * finds "cafe".
 */
public final class TextNormalizer {

    private static volatile TextNormalizer instance;

    public static TextNormalizer getInstance() {
        if (instance == null) {
            synchronized (TextNormalizer.class) {
                if (instance == null) {
                    instance = new TextNormalizer();
                }
            }
        }
        return instance;
    }

    public String normalize(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
    }
}
