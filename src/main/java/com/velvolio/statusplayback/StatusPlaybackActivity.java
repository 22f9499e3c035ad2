/*
 * Hosts one StatusPlaybackFragment at a time in the content area and answers its callbacks. It
 * starts with the contact named in the intent. When the fragment asks to move, it builds the list
 * of contacts to step through and either replaces the fragment with the next contact's unseen
 * statuses or finishes. It keeps the latest window insets so it can hand them to the fragment once
 * the statuses are loaded, and it updates a contact's unseen mark after a status is seen.
 */
package com.velvolio.statusplayback;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.velvolio.ParcelableMessageKey;
import com.velvolio.data.Contact;
import com.velvolio.data.ContactStore;
import com.velvolio.data.StatusInfo;
import com.velvolio.data.StatusStore;
import com.velvolio.protocol.FMessage;
import com.velvolio.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Plays the statuses of the contact in "jid" ("" for the user's own), from the first unseen one,
 * or the one status of "message_key" ("show_details" opens its details); then moves on through
 * the contacts with statuses, the most recent first, and closes after the last.
 */
public final class StatusPlaybackActivity extends FragmentActivity implements StatusPlaybackFragment.PlaybackHost {

    StatusPlaybackFragment fragment;
    private final Rect insets = new Rect();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Insets are stored even while the fragment has no view, so that onLoaded can apply them
        // later.
        getWindow().getDecorView().setOnApplyWindowInsetsListener((view, windowInsets) -> {
            insets.set(windowInsets.getSystemWindowInsetLeft(), windowInsets.getSystemWindowInsetTop(),
                    windowInsets.getSystemWindowInsetRight(), windowInsets.getSystemWindowInsetBottom());
            if (fragment != null && fragment.getView() != null) {
                fragment.setInsets(insets);
            }
            return view.onApplyWindowInsets(windowInsets);
        });
        // After a restore the fragment manager has already re-added the fragment, so only the
        // field is pointed at it and no new fragment is made.
        if (savedInstanceState != null) {
            fragment = (StatusPlaybackFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            return;
        }
        // A missing extra and an empty one both become "", the user's own statuses.
        String jid = TextUtils.isEmpty(getIntent().getStringExtra("jid")) ? "" : getIntent().getStringExtra("jid");
        ParcelableMessageKey key = getIntent().getParcelableExtra("message_key");
        show(key == null ? StatusPlaybackFragment.newUnseenInstance(jid, true)
                : StatusPlaybackFragment.newInstance(jid, key, getIntent().getBooleanExtra("show_details", false)));
    }

    private void show(StatusPlaybackFragment next) {
        fragment = next;
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, next).commit();
    }

    /** The contacts to move through: those with statuses of the last day, the most recent first. */
    private List<String> contacts(String jid) {
        // The user's own statuses, or a single requested message, give a one-item list, so moving
        // either way from it finishes the activity.
        if (TextUtils.isEmpty(jid) || getIntent().hasExtra("message_key")) {
            return Collections.singletonList(jid);
        }
        List<StatusInfo> statuses = new ArrayList<>(StatusStore.getInstance().getStatuses().values());
        // Orders by newest timestamp first and breaks ties by jid. Only entries with a jid, at
        // least one status and isLive are kept.
        statuses.sort(Comparator.comparingLong((StatusInfo status) -> -status.timestamp).thenComparing(status -> status.jid));
        List<String> jids = new ArrayList<>();
        for (StatusInfo status : statuses) {
            if (!TextUtils.isEmpty(status.jid) && status.totalCount > 0 && status.isLive()) {
                jids.add(status.jid);
            }
        }
        return jids;
    }

    @Override
    public boolean navigate(String jid, boolean forward, int reason) {
        List<String> jids = contacts(jid);
        // Example: with the list [a, b, c], moving forward from b shows c. Moving forward from c
        // gives index 3, past the end. A jid missing from the list gives at -1. In both of these
        // cases the activity finishes and the method returns false.
        int at = jids.indexOf(jid);
        int index = at + (forward ? 1 : -1);
        if (at < 0 || index < 0 || index >= jids.size()) {
            Log.i("statusplayback/navigate/done " + jid);
            finish();
            return false;
        }
        show(StatusPlaybackFragment.newUnseenInstance(jids.get(index), true));
        return true;
    }

    @Override
    public void onLoaded(String jid, int count) {
        // A load reported for any jid other than the shown fragment's is ignored. A contact with
        // no statuses is skipped forward; otherwise the stored insets are applied and playback is
        // positioned at 0.
        if (fragment == null || !TextUtils.equals(jid, fragment.contactJid)) {
            return;
        }
        if (count == 0) {
            navigate(jid, true, 0);
        } else {
            fragment.setInsets(insets);
            fragment.reposition(0);
        }
    }

    /** The contact's unseen mark follows what is left unseen. */
    @Override
    public void onMessageSeen(FMessage message) {
        StatusInfo status = StatusStore.getInstance().get(message.remoteResource);
        // The contact is written back only when its unseen flag changes. A contact with no status
        // entry counts as having nothing unseen.
        Contact contact = ContactStore.getInstance().getContact(message.remoteResource);
        boolean unseen = status != null && status.hasUnseen();
        if (contact.statusUnseen != unseen) {
            contact.statusUnseen = unseen;
            ContactStore.getInstance().updateContact(contact);
        }
    }

    @Override
    public void onMessageChanged(FMessage message) {
        Log.i("statusplayback/changed " + message.key);
    }

    @Override
    public void setVolume(float volume) {
        Log.i("statusplayback/volume " + volume);
    }

    @Override
    public void onEvent(Object event) {
        Log.i("statusplayback/event " + event);
    }

    @Override
    public void onEventAlt(Object event) {
        Log.i("statusplayback/event " + event);
    }

    @Override
    public boolean canHandleBack() {
        return false;
    }
}
