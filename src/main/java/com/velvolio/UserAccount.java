package com.velvolio;

import com.velvolio.data.Contact;
import com.velvolio.data.ContactStore;

/**
 * The user's own account: the number the app is registered with, kept in the app's settings
 * under "me_user". No number means no account yet.
 */
public final class UserAccount {

    private static volatile UserAccount instance;

    public static UserAccount getInstance() {
        if (instance == null) {
            synchronized (UserAccount.class) {
                if (instance == null) {
                    instance = new UserAccount();
                }
            }
        }
        return instance;
    }

    /** The registered number, or null. */
    public String getUser() {
        return App.getSettings().getString("me_user", null);
    }

    /** The user as a contact, or null before registration. */
    public Contact getMe() {
        String user = getUser();
        return user == null ? null : ContactStore.getInstance().getContact(user + "@s.whatsapp.net");
    }

    public boolean isMe(String jid) {
        Contact me = getMe();
        return me != null && me.jid.equals(jid);
    }
}
