package com.velvolio;

import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A group or broadcast list: its participants (for a group, the user among them).
 */
public final class GroupInfo {

    public final String jid;
    public final Set<String> participants = ConcurrentHashMap.newKeySet();
    public final Set<String> admins = ConcurrentHashMap.newKeySet();
    public volatile String participantHash;

    public GroupInfo(String jid) {
        this.jid = jid;
        participantHash = hash(participants);
    }

    public int getParticipantCount() {
        return participants.size();
    }

    /** The participants changed: the hash that messages record is taken again. */
    public void setParticipants(Iterable<String> jids) {
        participants.clear();
        for (String participant : jids) {
            participants.add(participant);
        }
        participantHash = hash(participants);
    }

    /** The sorted participants' hash, in hex. */
    static String hash(Set<String> jids) {
        return Integer.toHexString(new TreeSet<>(jids).toString().hashCode());
    }
}
