/*
 * Stand-in for RongCloud IM's client (io.rong.imlib.RongIMClient), not the vendor's: only the
 * callback the app passes to RongIM.connect and the error type that callback names. No chat
 * service is reached.
 */
package io.rong.imlib;

public class RongIMClient {

	/** Answer of RongIM.connect. */
	public static abstract class ConnectCallback {

		/** The token names no user. */
		public abstract void onTokenIncorrect();

		/** Connected as this user id. */
		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}

	/** Why a connect failed; the stand-in never fails one, so it has no values. */
	public enum ErrorCode {
	}
}
