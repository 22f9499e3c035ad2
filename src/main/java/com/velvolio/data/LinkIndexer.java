package com.velvolio.data;

/**
 * The index of the links in messages (messages_links), on unless the setting "links_ready" says 0.
 */
public final class LinkIndexer {

    private static volatile LinkIndexer instance;

    public static LinkIndexer getInstance() {
        if (instance == null) {
            synchronized (LinkIndexer.class) {
                if (instance == null) {
                    instance = new LinkIndexer();
                }
            }
        }
        return instance;
    }

    public boolean isEnabled() {
        return StorePreferences.getInstance().getInt("links_ready", 1) == 1;
    }
}
