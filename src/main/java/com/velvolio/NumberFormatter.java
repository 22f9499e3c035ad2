package com.velvolio;

import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;

/**
 * Writes phone numbers into texts of the app's locale so they read left to right, also in a
 * right-to-left text.
 */
public final class NumberFormatter {

    private final LocaleStrings strings;

    public NumberFormatter(LocaleStrings strings) {
        this.strings = strings;
    }

    public String format(String number) {
        return BidiFormatter.getInstance(strings.locale).unicodeWrap(number, TextDirectionHeuristics.LTR);
    }
}
