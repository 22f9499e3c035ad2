package com.velvolio;

import android.app.Activity;

import com.velvolio.data.Contact;
import com.velvolio.util.Log;

/**
 * Stands in for the voice and video call host (a device service): startCall prints and logs
 * the call it was asked to place. Video calls are offered when the app's setting
 * video_calls_enabled is on (default on).
 */
public final class CallHelper {

    private static volatile CallHelper instance;

    public static CallHelper getInstance() {
        if (instance == null) {
            synchronized (CallHelper.class) {
                if (instance == null) {
                    instance = new CallHelper();
                }
            }
        }
        return instance;
    }

    public static boolean videoCallsEnabled() {
        return App.getSettings().getBoolean("video_calls_enabled", true);
    }

    /** origin tells which screen asked; option is passed on as the caller gives it. */
    public void startCall(Contact contact, Activity activity, Integer origin, boolean option, boolean video) {
        String call = "CallHelper/startCall/" + (video ? "video " : "voice ") + contact.jid + " origin " + origin;
        Log.i(call);
        System.out.println(call);
    }
}
