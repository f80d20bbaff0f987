package com.fentevel.jallalix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alipay.ZhiFuBaoPay;
import com.alipay.android.app.sdk.AliPay;
import com.share.weixin.PaidCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Alipay through ZhiFuBaoPay: the payment stand-in answers unpaid, so paidFailed runs. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	@Test
	public void paymentAnsweredUnpaidRunsPaidFailed() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// One-element arrays let the anonymous callback set flags the test reads.
		final boolean[] failed = { false };
		final boolean[] paid = { false };
		new ZhiFuBaoPay(activity).pay(activity, "日记打赏", "0.01", "打赏", "T0001", new PaidCallBack() {
			@Override
			public void paidSuccess(String orderStr) {
				paid[0] = true;
			}

			@Override
			public void paidFailed() {
				failed[0] = true;
			}
		});
		// Waits for the failure callback; the success flag must stay false.
		assertTrue(TestBackend.await(() -> failed[0]));
		assertFalse(paid[0]);
		// the order went to the payment SDK; Keys.PRIVATE is a placeholder, so it carries an empty signature
		assertTrue(AliPay.lastOrder.contains("out_trade_no=\"T0001\"&subject=\"打赏\""));
		assertTrue(AliPay.lastOrder.endsWith("&sign=\"\"&sign_type=\"RSA\""));
	}
}
