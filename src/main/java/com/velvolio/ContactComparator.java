package com.velvolio;

import com.velvolio.contact.ContactNames;
import com.velvolio.data.Contact;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders contacts as the lists show them: the user first, then by shown name in the locale's
 * order, then by jid.
 */
public final class ContactComparator implements Comparator<Contact> {

    private final UserAccount account;
    private final ContactNames contactNames;
    private final Collator collator = Collator.getInstance();

    public ContactComparator(UserAccount account, ContactNames contactNames) {
        this.account = account;
        this.contactNames = contactNames;
    }

    @Override
    public int compare(Contact lhs, Contact rhs) {
        boolean lMe = account.isMe(lhs.jid);
        if (lMe != account.isMe(rhs.jid)) {
            return lMe ? -1 : 1;
        }
        int byName = collator.compare(contactNames.getDisplayName(lhs), contactNames.getDisplayName(rhs));
        return byName != 0 ? byName : lhs.jid.compareTo(rhs.jid);
    }
}
