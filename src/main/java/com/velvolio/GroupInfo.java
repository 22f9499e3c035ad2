package com.velvolio;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A group or broadcast list: its participants (for a group, the user among them).
 */
public final class GroupInfo {

    public final String jid;
    public final Set<String> participants = ConcurrentHashMap.newKeySet();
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

    /** "2:" and the first bytes of the SHA-1 of the sorted jids, in hex. */
    static String hash(Set<String> jids) {
        List<String> sorted = new ArrayList<>(jids);
        Collections.sort(sorted);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(String.join(",", sorted).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder("2:");
            for (int i = 0; i < 6; i++) {
                sb.append(String.format("%02x", digest[i]));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
