package com.velvolio;

import com.velvolio.data.Contact;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The groups and broadcast lists the app knows, by jid.
 */
public final class GroupCache {

    private static volatile GroupCache instance;

    private final Map<String, GroupInfo> groups = new ConcurrentHashMap<>();

    public static GroupCache getInstance() {
        if (instance == null) {
            synchronized (GroupCache.class) {
                if (instance == null) {
                    instance = new GroupCache();
                }
            }
        }
        return instance;
    }

    /** The group's info, empty when the app knows nothing of it yet. */
    public GroupInfo getGroupInfo(String jid) {
        return groups.computeIfAbsent(jid, GroupInfo::new);
    }

    /** The user is among the group's participants. */
    public boolean isMember(String jid) {
        GroupInfo group = groups.get(jid);
        Contact me = UserAccount.getInstance().getMe();
        return group != null && me != null && group.participants.contains(me.jid);
    }

    /** The user is one of the group's admins. */
    public boolean isAdmin(String jid) {
        GroupInfo group = groups.get(jid);
        Contact me = UserAccount.getInstance().getMe();
        return group != null && me != null && group.admins.contains(me.jid);
    }
}
