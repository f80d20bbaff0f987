/*
 * Builds an order string, signs it and runs an AliPay SDK payment off the main thread, then
 * reports the outcome through a static callback. The 6-argument pay stores the callback and sets
 * flag to PAY, then calls the 5-argument pay. That method records tradeNo and calls pay2. pay2
 * appends a Product, builds the order text from it with getNewOrderInfo, signs it with Rsa and
 * Keys.PRIVATE, and starts a worker thread. The worker posts the SDK result to mHandler with what
 * set to flag.
 */
package com.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.android.app.sdk.AliPay;
import com.example.android.bitmapfun.util.ContentUtils;
import com.share.weixin.PaidCallBack;
import com.util.ShowLog;
import com.util.ToastUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class ZhiFuBaoPay {
	/**
	 * 获取交易号的标识，当前系统时间+随机数，截取前15位作为订单号
	 * @return 返回15位的订单号
	 */
	public static String getOutTradeNo() {
		// The date part is always 10 digits. The string form of nextInt() follows it and may start
		// with '-'. For example "0314152607" plus "-123456789" is cut to "0314152607-1234". A
		// random part shorter than five characters makes substring throw.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.CHINA);
		Date date = new Date();
		String key = format.format(date);
		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}

	/****************************************************************
	 * 商品信息
	 ***************************************************************/
	public class Product {
		public String subject;// 商品名称
		public String body;// 商品详情
		public String price;// 商品金额

	}

	protected static final int RQF_PAY = 1;
	protected static final int PAY = 2;// 获取支付宝返回
	private ArrayList<Product> products = new ArrayList<Product>();
	public Product[] sProducts;
	/**
	 * Incremented before each add, so it always holds the index of the newest product.
	 */
	private int position = -1;
	private String tradeNo;
	/**
	 * Static, so the most recent pay call with a callback replaces the callback for every
	 * instance.
	 */
	public static PaidCallBack paidCallBack;
	private int flag;

	/**
	 * The context argument is not used.
	 */
	public ZhiFuBaoPay(Context context) {
	}

	private void initProjuct(String body, String price, String subject) {
		position++;
		Product p = new Product();
		p.body = body;
		p.price = price;
		p.subject = subject;
		products.add(p);
		// The array is rebuilt from the whole list on each call. The list keeps every earlier
		// product.
		sProducts = new Product[products.size()];
		products.toArray(sProducts);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Set for every message, before the what check.
			Result.sResult = (String) msg.obj;
			switch (msg.what) {
			case PAY:
				String res = Result.getResultCode(Result.sResult);
				// Only result code "9000" counts as success. Any other code, including one from a
				// malformed result, goes to paidFailed.
				if (res.equals("9000")) {
					if (paidCallBack != null) {
						paidCallBack.paidSuccess(tradeNo);
					}
				} else {
					if (paidCallBack != null) {
						paidCallBack.paidFailed();
					}
				}

				break;
			}
		}
	};

	public void pay(Activity activity, String body, String price,
			String subject, String tradeNo, PaidCallBack callBack) {
		flag = PAY;
		paidCallBack = callBack;
		pay(activity, body, price, subject, tradeNo);
	}

	/**
	 * This overload does not set flag. If flag is not PAY, the handler ignores the result and no
	 * callback runs.
	 */
	public void pay(Activity activity, String body, String price,
			String subject, String tradeNo) {
		ShowLog.showLog("\uff5e\uff5e\uff5e\uff5e\uff5e\u652f\u4ed8\u5b9d\u652f\u4ed8\u4fe1\u606f\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e");
		ShowLog.showLog("body=" + body);
		ShowLog.showLog("price=" + price);
		ShowLog.showLog("subject=" + subject);
		ShowLog.showLog("tradeNo=" + tradeNo);
		// 订单
		this.tradeNo = tradeNo;
		pay2(activity, body, price, subject);
	}

	/**
	 * 进行支付宝付账
	 * 
	 * @param activity
	 * @param body
	 * @param price
	 * @param subject
	 */
	private void pay2(final Activity activity, String body, String price,
			String subject) {
		try {
			// 订单信息
			initProjuct(body, price, subject);
			String info = getNewOrderInfo(position);
			// 对订单做RSA 签名
			String sign = Rsa.sign(info, Keys.PRIVATE);
			// The one-argument URLEncoder.encode uses the platform default charset.
			sign = URLEncoder.encode(sign);
			// 完整的符合支付宝参数规范的订单信息
			final String orderInfo = info + "&sign=\"" + sign + "\"&"
					+ getSignType();

			Log.i("ExternalPartner", "start pay");
			// start the pay.
			Result.sResult = null;
			// aliPay.pay blocks until the user finishes, so it runs here. Its result returns to
			// the handler's thread by message.
			new Thread() {
				public void run() {
					// 构造AliPay 对象
					AliPay aliPay = new AliPay(activity, mHandler);
					// 调用支付接口，获取支付结果
					String result = aliPay.pay(orderInfo);
					Message msg = new Message();
					msg.what = flag;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			}.start();

		} catch (Exception ex) {
			ex.printStackTrace();
			// This covers only failures while building or signing the order. Errors inside the
			// worker thread are not caught here.
			ToastUtil.showToast(activity, "\u8bf7\u6c42\u5931\u8d25");
		}
	}

	/**
	 * 拼出订单
	 * 
	 * @param position
	 *            位置，对应下标的商品
	 * @return 订单信息
	 */
	private String getNewOrderInfo(int position) {
		// Each value is wrapped in double quotes and joined with &. Only the two URLs are
		// URL-encoded. Quotes or & inside subject or body are inserted as they are.
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"");
		sb.append(Keys.DEFAULT_PARTNER);
		sb.append("\"&out_trade_no=\"");
		sb.append(tradeNo);

		sb.append("\"&subject=\"");
		sb.append(sProducts[position].subject);

		sb.append("\"&body=\"");
		sb.append(sProducts[position].body);

		sb.append("\"&total_fee=\"");
		sb.append(sProducts[position].price);

		sb.append("\"&notify_url=\"");
		sb.append(URLEncoder
				.encode(ContentUtils.BASE_URL+"alipayNotityUrl.do"));

		sb.append("\"&service=\"mobile.securitypay.pay");

		sb.append("\"&_input_charset=\"UTF-8");

		sb.append("\"&return_url=\"");
		sb.append(URLEncoder.encode("http://m.alipay.com"));

		sb.append("\"&payment_type=\"1");
		sb.append("\"&seller_id=\"");
		sb.append(Keys.DEFAULT_SELLER);

		sb.append("\"&it_b_pay=\"1m");
		sb.append("\"");

		return new String(sb);
	}

	/**
	 * get the sign type.
	 * 
	 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

}
