package com.velvolio.data;

/**
 * Someone the app knows by jid: a person, a group or a broadcast list.
 */
public final class Contact {

    public final String jid;

    /** The name in the address book; null when the jid is not in it. */
    public volatile String contactInfo;

    /** The name the user gave themselves. */
    public volatile String nickname;

    public volatile boolean statusUnseen;

    /** Until when statuses from this contact are taken although it is not in the address book. */
    public volatile long statusValidUntil;

    public volatile boolean hasNewStatus;

    /** A group in which only admins may send. */
    public volatile boolean announcementOnly;

    public Contact(String jid) {
        this.jid = jid;
    }

    public boolean isGroup() {
        return jid.contains("-") || jid.endsWith("@g.us");
    }

    /** The nickname is shown beside the number when the address book gives no name. */
    public boolean showsNickname() {
        return contactInfo == null && nickname != null && !isGroup();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Contact && jid.equals(((Contact) o).jid);
    }

    @Override
    public int hashCode() {
        return jid.hashCode();
    }
}
