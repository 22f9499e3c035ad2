/*
 * Shows one contact's name as the whole screen. show starts it with the contact's jid as the "jid"
 * extra, and onCreate reads that extra back to look the contact up in the contact store.
 */
package com.velvolio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.velvolio.contact.ContactNames;
import com.velvolio.data.Contact;
import com.velvolio.data.ContactStore;

/**
 * The screen about one contact.
 */
public class ContactInfo extends Activity {

    public static void show(Contact contact, Activity activity) {
        activity.startActivity(new Intent(activity, ContactInfo.class).putExtra("jid", contact.jid));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView nameView = new TextView(this);
        nameView.setText(ContactNames.getInstance().getName(ContactStore.getInstance().getContact(getIntent().getStringExtra("jid"))));
        setContentView(nameView);
    }
}
