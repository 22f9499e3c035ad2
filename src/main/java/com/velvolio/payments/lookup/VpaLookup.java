package com.velvolio.payments.lookup;

import com.velvolio.core.AppContext;
import com.velvolio.server.PaymentServer;
import com.velvolio.util.Log;

/**
 * Asks the payment service who a VPA belongs to.
 */
public final class VpaLookup {

	public interface Callback {
		/**
		 * isAccepted: the VPA is registered; pendingVpa and needLiteVpaVerify: the service wants
		 * that VPA verified before paying; errorCode: set when the lookup failed.
		 */
		void onResult(boolean isAccepted, String payeeName, String pendingVpa, boolean needLiteVpaVerify, String errorCode);
	}

	private final PaymentServer server;

	/** server: the payment service to ask, null for the app's own. */
	public VpaLookup(AppContext context, PaymentServer server) {
		this.server = server != null ? server : PaymentServer.getInstance();
	}

	public void lookup(String vpa, Callback callback) {
		Log.i("VpaLookup/lookup/" + vpa);
		server.lookup(vpa, (registeredVpa, name, liteVerify, error) -> {
			Log.i("VpaLookup/lookup/answer " + vpa + " accepted: " + (name != null) + " lite: " + liteVerify + " error: " + error);
			callback.onResult(name != null, name, liteVerify ? registeredVpa : null, liteVerify, error);
		});
	}
}
