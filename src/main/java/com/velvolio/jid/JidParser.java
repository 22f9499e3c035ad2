package com.velvolio.jid;

/**
 * Reads jids from the form the database stores them in.
 */
public final class JidParser {

    private static volatile JidParser instance;

    public static JidParser getInstance() {
        if (instance == null) {
            synchronized (JidParser.class) {
                if (instance == null) {
                    instance = new JidParser();
                }
            }
        }
        return instance;
    }

    public Jid parse(String rawString) {
        return new Jid(rawString);
    }
}
