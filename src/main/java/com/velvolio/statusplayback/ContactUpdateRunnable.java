package com.velvolio.statusplayback;

import com.velvolio.data.Contact;

/**
 * Stores the contact's cleared new-status flag off the main thread.
 */
final class ContactUpdateRunnable implements Runnable {

    private final StatusPlaybackFragment fragment;
    private final Contact contact;

    ContactUpdateRunnable(StatusPlaybackFragment fragment, Contact contact) {
        this.fragment = fragment;
        this.contact = contact;
    }

    @Override
    public void run() {
        fragment.contactRepo.updateContact(contact);
    }
}
