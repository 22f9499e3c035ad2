/*
 * Records and prints each request passed to send, keeping a copy for getRequests. deliverInbox
 * reads an inbox file line by line, skipping blank lines and lines that fail to parse. Each JSON
 * entry becomes a stored message (any payment is stored before the message), a contact name
 * update, or a group participant list.
 */
package com.velvolio.server;

import com.velvolio.GroupCache;
import com.velvolio.MediaData;
import com.velvolio.UserAccount;
import com.velvolio.data.Contact;
import com.velvolio.data.ContactStore;
import com.velvolio.data.MessageStore2;
import com.velvolio.data.PaymentTransactionStore;
import com.velvolio.data.money.Amount;
import com.velvolio.data.payments.PaymentTransaction;
import com.velvolio.payments.Currency;
import com.velvolio.protocol.FMessage;
import com.velvolio.protocol.MessageFactory;
import com.velvolio.protocol.messages.MediaMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the messaging server: send records and prints each request the app hands it;
 * deliverInbox hands each entry of an inbox file (one JSON object a line: message, possibly with
 * its payment, contact or group; README) to the app's receive path, as the server's push would.
 */
public final class MessagingServer {

    private static volatile MessagingServer instance;

    private final List<JSONObject> requests = new ArrayList<>();

    public static MessagingServer getInstance() {
        if (instance == null) {
            synchronized (MessagingServer.class) {
                if (instance == null) {
                    instance = new MessagingServer();
                }
            }
        }
        return instance;
    }

    /** Records and prints one request of the given type; fields are name, value pairs. */
    public synchronized JSONObject send(String type, Object... fields) {
        JSONObject request = new JSONObject();
        try {
            request.put("type", type);
            for (int i = 0; i < fields.length; i += 2) {
                request.put((String) fields[i], fields[i + 1] == null ? JSONObject.NULL : fields[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        requests.add(request);
        System.out.println("MessagingServer: " + request);
        return request;
    }

    /** The requests handed in so far, oldest first. */
    public synchronized List<JSONObject> getRequests() {
        return new ArrayList<>(requests);
    }

    /** Hands each entry of the inbox file to the app; returns how many were taken. */
    public int deliverInbox(File inbox) throws IOException {
        int delivered = 0;
        for (String line : Files.readAllLines(inbox.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty()) {
                continue;
            }
            try {
                if (deliver(new JSONObject(line))) {
                    delivered++;
                }
            } catch (JSONException e) {
                System.out.println("MessagingServer: inbox line skipped (" + e.getMessage() + "): " + line);
            }
        }
        System.out.println("MessagingServer: delivered " + delivered + " inbox entries from " + inbox);
        return delivered;
    }

    private boolean deliver(JSONObject entry) throws JSONException {
        String jid = entry.getString("jid");
        switch (entry.getString("type")) {
            case "message":
                FMessage message = MessageFactory.create(new FMessage.Key(jid, entry.optBoolean("from_me"), entry.getString("id")),
                        entry.optLong("timestamp", System.currentTimeMillis()), (byte) entry.optInt("media_wa_type", 0));
                if (entry.has("text")) {
                    if (message.mediaWaType == 0) {
                        message.setText(entry.getString("text"));
                    } else {
                        message.setMediaCaption(entry.getString("text"));
                    }
                }
                if (message instanceof MediaMessage) {
                    MediaData media = new MediaData();
                    media.file = entry.has("file") ? new File(entry.getString("file")) : null;
                    media.transferred = entry.optBoolean("transferred", media.file != null);
                    message.setThumbImage(media);
                }
                message.status = entry.optInt("status", message.status);
                message.remoteResource = entry.optString("participant", null);
                if (entry.has("payment")) {
                    message.paymentTransaction = payment(message, entry.getJSONObject("payment"));
                }
                boolean newChat = MessageStore2.getInstance().storeMessage(message);
                System.out.println("MessagingServer: delivered " + message.key + (newChat ? " (new chat)" : ""));
                return true;
            case "contact":
                Contact contact = ContactStore.getInstance().getContact(jid);
                contact.contactInfo = entry.getString("name");
                ContactStore.getInstance().updateContact(contact);
                return true;
            case "group":
                JSONArray participants = entry.getJSONArray("participants");
                List<String> jids = new ArrayList<>();
                for (int i = 0; i < participants.length(); i++) {
                    jids.add(participants.getString(i));
                }
                GroupCache.getInstance().getGroupInfo(jid).setParticipants(jids);
                return true;
            default:
                System.out.println("MessagingServer: inbox entry of unknown type skipped: " + entry);
                return false;
        }
    }

    /**
     * The payment a message carries, stored as the app's payment service would before the message:
     * type 1 a payment, 2 a request; payer and receiver default to the message's two sides.
     */
    private static PaymentTransaction payment(FMessage message, JSONObject json) throws JSONException {
        PaymentTransaction transaction = new PaymentTransaction();
        transaction.id = json.getString("id");
        transaction.messageRemoteJid = message.key.remoteJid;
        transaction.messageFromMe = message.key.fromMe;
        transaction.messageId = message.key.id;
        transaction.type = json.optInt("type", 1);
        transaction.status = json.getInt("status");
        transaction.timestamp = message.timestamp;
        String other = message.remoteResource != null ? message.remoteResource : message.key.remoteJid;
        Contact me = UserAccount.getInstance().getMe();
        String meJid = me == null ? null : me.jid;
        transaction.senderJid = message.key.fromMe ? meJid : other;
        boolean mePays = transaction.type == 2 ^ message.key.fromMe;
        transaction.payerJid = json.optString("payer", mePays ? meJid : other);
        transaction.receiverJid = json.optString("receiver", mePays ? other : meJid);
        transaction.amount = new Amount(new BigDecimal(json.getString("amount")));
        transaction.currency = Currency.forCode(json.optString("currency", "INR"));
        transaction.errorCode = json.optString("error_code", null);
        if (json.has("expires_in_days") || json.has("previous_status")) {
            transaction.extraData = new PaymentTransaction.ExtraData(message.timestamp + json.optLong("expires_in_days") * 86400000L, json.optInt("previous_status"));
        }
        transaction.linkedTransactionId = json.optString("linked", null);
        PaymentTransactionStore.getInstance().storeTransaction(transaction);
        transaction.setDirty(true);
        return transaction;
    }
}
