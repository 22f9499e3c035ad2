/*
 * Keeps the jids of contacts whose statuses are muted as a string set in the app's settings. Each
 * call reads the set fresh from the settings, and this class caches no copy of its own.
 */
package com.velvolio;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The user's privacy choices, kept in the app's settings: the contacts whose statuses are muted
 * ("status_muted_jids").
 */
public final class PrivacySettings {

    private static volatile PrivacySettings instance;

    public static PrivacySettings getInstance() {
        if (instance == null) {
            synchronized (PrivacySettings.class) {
                if (instance == null) {
                    instance = new PrivacySettings();
                }
            }
        }
        return instance;
    }

    public boolean isStatusMuted(String jid) {
        return App.getSettings().getStringSet("status_muted_jids", Collections.emptySet()).contains(jid);
    }

    public void setStatusMuted(String jid, boolean muted) {
        // The copy is what gets edited, so the set handed out by the settings is never changed in
        // place.
        Set<String> jids = new HashSet<>(App.getSettings().getStringSet("status_muted_jids", Collections.emptySet()));
        // add and remove return false when nothing changes, for example when muting a jid that is
        // already muted, and then nothing is written.
        if (muted ? jids.add(jid) : jids.remove(jid)) {
            App.getSettings().edit().putStringSet("status_muted_jids", jids).apply();
        }
    }
}
