package com.velvolio.server;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for the payment service and its VPA directory. The directory is a text file named by
 * the system property vpa.directory (default stubs/vpa-directory.txt), one registered VPA a line:
 * "vpa|name" or "vpa|name|flags", flags among "lite" (the lookup asks for a lite verification)
 * and "inactive" (verification is refused); lines starting with # are comments. The file is read
 * at each request, and each request is printed. Answers arrive on the main thread, as a network
 * reply handed to the UI would.
 */
public final class PaymentServer {

	public interface LookupReply {
		/** name is null when the VPA is not registered; error is set when the service failed. */
		void onReply(String vpa, String name, boolean liteVerify, String error);
	}

	public interface VerifyReply {
		void onReply(boolean accepted);
	}

	private static volatile PaymentServer instance;

	public static PaymentServer getInstance() {
		if (instance == null) {
			synchronized (PaymentServer.class) {
				if (instance == null) {
					instance = new PaymentServer();
				}
			}
		}
		return instance;
	}

	public void lookup(String vpa, LookupReply reply) {
		String[] entry;
		try {
			entry = find(vpa);
		} catch (IOException e) {
			System.out.println("PaymentServer: lookup " + vpa + " -> failed: " + e);
			answer(() -> reply.onReply(vpa, null, false, "directory-unavailable"));
			return;
		}
		System.out.println("PaymentServer: lookup " + vpa + " -> " + (entry == null ? "not registered" : String.join("|", entry)));
		answer(() -> reply.onReply(entry == null ? vpa : entry[0], entry == null ? null : entry[1], entry != null && flags(entry).contains("lite"), null));
	}

	public void verify(String vpa, VerifyReply reply) {
		boolean accepted;
		try {
			String[] entry = find(vpa);
			accepted = entry != null && !flags(entry).contains("inactive");
		} catch (IOException e) {
			accepted = false;
		}
		System.out.println("PaymentServer: verify " + vpa + " -> " + (accepted ? "accepted" : "refused"));
		boolean answer = accepted;
		answer(() -> reply.onReply(answer));
	}

	private static String[] find(String vpa) throws IOException {
		String path = System.getProperty("vpa.directory", "stubs/vpa-directory.txt");
		for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
			String[] entry = line.trim().split("\\s*\\|\\s*");
			if (!line.startsWith("#") && entry.length >= 2 && entry[0].equalsIgnoreCase(vpa)) {
				return entry;
			}
		}
		return null;
	}

	private static List<String> flags(String[] entry) {
		return entry.length > 2 ? Arrays.asList(entry[2].split("\\s*,\\s*")) : List.of();
	}

	private static void answer(Runnable reply) {
		new Handler(Looper.getMainLooper()).post(reply);
	}
}
