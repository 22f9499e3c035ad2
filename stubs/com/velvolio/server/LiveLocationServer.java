package com.velvolio.server;

import android.os.Handler;
import android.os.Looper;

import com.velvolio.location.LiveLocationManager;
import com.velvolio.location.LiveLocationRequest;
import com.velvolio.location.UnsubscribeRequest;
import com.velvolio.protocol.UserLocation;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the live location server. It is handed users' locations per chat (give), keeps
 * the latest of each user, and delivers them to the app's receive path (LiveLocationManager) as
 * the server would: at once while the chat is subscribed, and all it holds for a chat on an
 * initial subscription; a join goes with the first delivery of that user's location. A
 * subscription is answered with the ttl in ms (system property location.ttl, default 60000).
 * Each request is printed; answers and deliveries arrive on the main thread, as network replies
 * handed to the UI would.
 */
public final class LiveLocationServer {

	private static volatile LiveLocationServer instance;

	private final Map<String, Map<String, UserLocation>> locations = new LinkedHashMap<>();
	private final Set<String> subscribed = new HashSet<>();
	/** Joins not yet delivered, as chat + " " + user jid. */
	private final Set<String> joins = new HashSet<>();
	private final Handler main = new Handler(Looper.getMainLooper());

	public static LiveLocationServer getInstance() {
		if (instance == null) {
			synchronized (LiveLocationServer.class) {
				if (instance == null) {
					instance = new LiveLocationServer();
				}
			}
		}
		return instance;
	}

	/** A user's location in a chat; joined tells that the user has just started sharing there. */
	public synchronized void give(String chat, UserLocation location, boolean joined) {
		locations.computeIfAbsent(chat, k -> new LinkedHashMap<>()).put(location.jid, location);
		if (joined) {
			joins.add(chat + " " + location.jid);
		}
		if (subscribed.contains(chat)) {
			deliver(chat, location);
		}
	}

	public synchronized void send(LiveLocationRequest request) {
		int ttl = Integer.getInteger("location.ttl", 60000);
		System.out.println("LiveLocationServer: subscribe " + request.jid + (request.initial ? " (initial)" : "") + " -> ttl " + ttl);
		subscribed.add(request.jid);
		if (request.initial && locations.containsKey(request.jid)) {
			for (UserLocation location : locations.get(request.jid).values()) {
				deliver(request.jid, location);
			}
		}
		main.post(() -> request.onResult(ttl));
	}

	public synchronized void send(UnsubscribeRequest request) {
		System.out.println("LiveLocationServer: unsubscribe " + request.jid);
		subscribed.remove(request.jid);
		if (request.onDone != null) {
			main.post(request.onDone);
		}
	}

	private void deliver(String chat, UserLocation location) {
		boolean joined = joins.remove(chat + " " + location.jid);
		main.post(() -> LiveLocationManager.getInstance().onLocationReceived(chat, location, joined));
	}
}
