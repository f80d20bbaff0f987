/*
 * Stand-in for the Alipay SDK's payment entry point (com.alipay.android.app.sdk.AliPay, old v1
 * API), written from the app's calls, not the vendor's: no billing service is reached. pay records
 * the order it was asked to pay and answers unpaid (resultStatus 4000, never 9000) unless a test's
 * own call sets answer.
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

	/** What pay answers: "resultStatus={code};memo={text};result={...}". */
	public static String answer = "resultStatus={4000};memo={未支付};result={}";
	/** The last order string pay was asked to pay. */
	public static String lastOrder;

	public AliPay(Activity activity, Handler handler) {
	}

	/** Blocks like the SDK's pay (the app calls it off the main thread) and returns the answer. */
	public String pay(String orderInfo) {
		lastOrder = orderInfo;
		return answer;
	}
}
