package com.velvolio.util;

import com.velvolio.App;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Scores the tone of incoming texts, which the chat list keeps per sender as its gen value. On
 * unless the app setting "text_scoring" is off.
 */
public final class TextScoring {

    /** Scores a text from -1 (all words negative) to 1 (all positive); 0 for neutral text. */
    public static final class Model {
        private static final Set<String> POSITIVE = new HashSet<>(Arrays.asList("thanks", "great", "good", "love", "yes", "ok"));
        private static final Set<String> NEGATIVE = new HashSet<>(Arrays.asList("no", "bad", "stop", "spam", "hate"));

        public double score(String text) {
            String[] words = text.toLowerCase(Locale.ROOT).split("[^\\p{L}]+");
            int score = 0;
            int count = 0;
            for (String word : words) {
                if (!word.isEmpty()) {
                    count++;
                    score += POSITIVE.contains(word) ? 1 : NEGATIVE.contains(word) ? -1 : 0;
                }
            }
            return count == 0 ? 0.0 : (double) score / count;
        }
    }

    private static volatile TextScoring instance;

    private final Model model = new Model();

    public static TextScoring getInstance() {
        if (instance == null) {
            synchronized (TextScoring.class) {
                if (instance == null) {
                    instance = new TextScoring();
                }
            }
        }
        return instance;
    }

    public boolean isEnabled() {
        return App.getSettings().getBoolean("text_scoring", true);
    }

    public Model getModel() {
        return model;
    }
}
