/*
 * Shows and clears a chat's notification, using the chat's remote jid as tag and the fixed id 1. A
 * newer unread message therefore replaces that chat's earlier notification, and notifyRead cancels
 * it. All calls share one lazily built instance and reach the system through the app's stored
 * Context.
 */
package com.velvolio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.velvolio.core.AppContext;
import com.velvolio.protocol.FMessage;

/**
 * The notification of a chat's unread messages: shown for an unread message, taken away once the
 * chat is read.
 */
public final class ChatNotifier {

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ChatNotifier instance;

    public static ChatNotifier getInstance() {
        if (instance == null) {
            synchronized (ChatNotifier.class) {
                if (instance == null) {
                    instance = new ChatNotifier();
                }
            }
        }
        return instance;
    }

    private static NotificationManager manager() {
        NotificationManager manager = (NotificationManager) AppContext.INSTANCE.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created on every call so it exists before posting; creating one that
        // already exists leaves it in place.
        manager.createNotificationChannel(new NotificationChannel("messages", "messages", NotificationManager.IMPORTANCE_DEFAULT));
        return manager;
    }

    public void notifyUnread(FMessage message) {
        Notification notification = new Notification.Builder(AppContext.INSTANCE.context, "messages")
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(message.key.remoteJid)
                .setContentText(message.getText())
                .build();
        manager().notify(message.key.remoteJid, 1, notification);
    }

    public void notifyRead(FMessage message) {
        manager().cancel(message.key.remoteJid, 1);
    }
}
