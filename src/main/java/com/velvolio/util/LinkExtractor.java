package com.velvolio.util;

import android.util.Patterns;

import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * Finds the web links in a text.
 */
public final class LinkExtractor {

    private LinkExtractor() {
    }

    /** The links in order, or null when the text has none. */
    public static ArrayList<String> extract(String text) {
        if (text == null) {
            return null;
        }
        ArrayList<String> links = new ArrayList<>();
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            links.add(matcher.group());
        }
        return links.isEmpty() ? null : links;
    }
}
