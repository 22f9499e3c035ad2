/*
 * Derives the names shown for a contact: the address-book name or else the jid's user part, a
 * nickname instead where the contact shows one, and the first word of that.
 */
package com.velvolio.contact;

import com.velvolio.data.Contact;

/**
 * The names under which contacts are shown.
 */
public final class ContactNames {

    private static volatile ContactNames instance;

    public static ContactNames getInstance() {
        if (instance == null) {
            synchronized (ContactNames.class) {
                if (instance == null) {
                    instance = new ContactNames();
                }
            }
        }
        return instance;
    }

    /** The address book name, else the number. */
    public String getName(Contact contact) {
        if (contact.contactInfo != null) {
            return contact.contactInfo;
        }
        int at = contact.jid.indexOf('@');
        // Example: jid 15551234@host gives 15551234, shown as +15551234; a group's user part gets
        // no plus, and a jid without '@' is used whole.
        String user = at < 0 ? contact.jid : contact.jid.substring(0, at);
        return contact.isGroup() ? user : "+" + user;
    }

    /** The address book name, else the nickname, else the number. */
    public String getDisplayName(Contact contact) {
        return contact.showsNickname() ? contact.nickname : getName(contact);
    }

    public String getFirstName(Contact contact) {
        String name = getDisplayName(contact);
        if (contact.contactInfo == null || contact.isGroup()) {
            return name;
        }
        // Example: "Ana Lima" gives "Ana"; a name without a space, or starting with one, comes
        // back whole.
        int space = name.indexOf(' ');
        return space > 0 ? name.substring(0, space) : name;
    }

    public String getShortName(Contact contact) {
        return getFirstName(contact);
    }
}
