package com.velvolio.data;

import com.velvolio.ContactObservable;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The contacts the app knows, by jid.
 */
public final class ContactStore {

    private static volatile ContactStore instance;

    private final ConcurrentHashMap<String, Contact> contacts = new ConcurrentHashMap<>();

    public static ContactStore getInstance() {
        if (instance == null) {
            synchronized (ContactStore.class) {
                if (instance == null) {
                    instance = new ContactStore();
                }
            }
        }
        return instance;
    }

    /** The contact for jid, made when the app did not know it yet. */
    public Contact getContact(String jid) {
        return contacts.computeIfAbsent(jid, Contact::new);
    }

    /** The contact for jid, or null when the app does not know it. */
    public Contact findContact(String jid) {
        return jid == null ? null : contacts.get(jid);
    }

    public void updateContact(Contact contact) {
        contacts.put(contact.jid, contact);
        ContactObservable.INSTANCE.notifyContactChanged(contact.jid);
    }

    public void updateContacts(Collection<Contact> updated) {
        for (Contact contact : updated) {
            contacts.put(contact.jid, contact);
        }
        ContactObservable.INSTANCE.notifyContactsChanged();
    }
}
