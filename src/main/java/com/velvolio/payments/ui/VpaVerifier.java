package com.velvolio.payments.ui;

import android.support.design.widget.CoordinatorLayout$1;

import com.velvolio.server.PaymentServer;
import com.velvolio.util.Log;

/**
 * Asks the payment service to verify a VPA before money is sent to it.
 */
public final class VpaVerifier {

	public interface Callback {
		void onResult(boolean isAccepted);
	}

	private static volatile VpaVerifier instance;

	public static VpaVerifier getInstance() {
		if (instance == null) {
			synchronized (VpaVerifier.class) {
				if (instance == null) {
					instance = new VpaVerifier();
				}
			}
		}
		return instance;
	}

	/**
	 * Verifies pendingVpa, the VPA a lookup handed back for verification, or vpa when there is none;
	 * with showProgress the activity shows its progress dialog meanwhile.
	 */
	public void verify(BasePaymentActivity activity, String pendingVpa, String vpa, boolean showProgress, Callback callback) {
		String verified = pendingVpa != null ? pendingVpa : vpa;
		if (showProgress) {
			activity.showProgressDialog(CoordinatorLayout$1.av);
		}
		PaymentServer.getInstance().verify(verified, accepted -> {
			if (showProgress) {
				activity.hideProgressDialog();
			}
			Log.i("VpaVerifier/verify/" + verified + " accepted: " + accepted);
			callback.onResult(accepted);
		});
	}
}
