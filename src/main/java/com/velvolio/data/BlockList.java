/*
 * Keeps blocked jids as one comma-joined string in settings: contains splits it and checks
 * membership, and unblock rewrites it without the jid, then sends an unblock with that jid to the
 * messaging server.
 */
package com.velvolio.data;

import android.text.TextUtils;

import com.velvolio.App;
import com.velvolio.server.MessagingServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The jids the user blocked, kept comma-joined in the app setting "block_list".
 */
public final class BlockList {

    private static volatile BlockList instance;

    public static BlockList getInstance() {
        if (instance == null) {
            synchronized (BlockList.class) {
                if (instance == null) {
                    instance = new BlockList();
                }
            }
        }
        return instance;
    }

    public boolean contains(String jid) {
        String list = App.getSettings().getString("block_list", "");
        // An empty setting means no jids at all; matching is exact equality with a whole entry.
        return !TextUtils.isEmpty(list) && Arrays.asList(list.split(",")).contains(jid);
    }

    /** Takes jid off the list and tells the server. */
    public void unblock(String jid) {
        String list = App.getSettings().getString("block_list", "");
        List<String> jids = new ArrayList<>(Arrays.asList(list.split(",")));
        // remove drops only the first matching entry; a jid not in the list leaves it unchanged,
        // and the server is still told.
        jids.remove(jid);
        App.getSettings().edit().putString("block_list", TextUtils.join(",", jids)).apply();
        MessagingServer.getInstance().send("unblock", "jid", jid);
    }
}
