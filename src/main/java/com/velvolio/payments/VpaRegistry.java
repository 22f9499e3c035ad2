package com.velvolio.payments;

import com.velvolio.App;

import java.util.Collections;
import java.util.Locale;

/**
 * The VPAs the app already knows (the app's setting payments_known_vpas, kept in lower case).
 */
public final class VpaRegistry {

	private static volatile VpaRegistry instance;

	public static VpaRegistry getInstance() {
		if (instance == null) {
			synchronized (VpaRegistry.class) {
				if (instance == null) {
					instance = new VpaRegistry();
				}
			}
		}
		return instance;
	}

	public boolean contains(String vpa) {
		return vpa != null && App.getSettings().getStringSet("payments_known_vpas", Collections.emptySet()).contains(vpa.toLowerCase(Locale.ROOT));
	}
}
