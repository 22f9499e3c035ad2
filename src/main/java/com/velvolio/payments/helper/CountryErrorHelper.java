package com.velvolio.payments.helper;

/**
 * Sorts the payment service's error codes of a failed UPI payment by what the user can do about them.
 */
public final class CountryErrorHelper {

	public boolean isLimitError(int code) {
		return code == 11453;
	}

	public boolean isWrongPinError(int code) {
		return code == 11454;
	}

	public boolean isBankError(int code) {
		return code == 11456;
	}

	public boolean isReceiverError(int code) {
		return code == 11457;
	}

	public boolean isNetworkError(int code) {
		return code == 11458;
	}

	public boolean isPinLockedError(int code) {
		return code == 11460;
	}

	/** Errors the user caused on purpose, e.g. by leaving the PIN entry: nothing is told. */
	public boolean isSilentError(int code) {
		return code == 11455;
	}
}
