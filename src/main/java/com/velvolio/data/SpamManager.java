package com.velvolio.data;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/**
 * The jids the user marked as not spam after a call, kept comma-joined under
 * "call_not_spam_jids".
 */
public final class SpamManager {

    private static volatile SpamManager instance;

    public final StorePreferences preferences;

    private SpamManager(StorePreferences preferences) {
        this.preferences = preferences;
    }

    public static SpamManager getInstance() {
        if (instance == null) {
            synchronized (SpamManager.class) {
                if (instance == null) {
                    instance = new SpamManager(StorePreferences.getInstance());
                }
            }
        }
        return instance;
    }

    /** The jids, or null when there are none. */
    public List<String> getCallNotSpamJids() {
        String jids = preferences.getString("call_not_spam_jids", null);
        return TextUtils.isEmpty(jids) ? null : Arrays.asList(jids.split(","));
    }

    public boolean isCallNotSpam(String jid) {
        List<String> jids = getCallNotSpamJids();
        return jids != null && jids.contains(jid);
    }
}
