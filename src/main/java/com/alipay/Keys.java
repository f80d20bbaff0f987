package com.alipay;

public final class Keys {
	/**
	 * Every order string from getNewOrderInfo sends DEFAULT_PARTNER as partner and DEFAULT_SELLER
	 * as seller_id.
	 */
	public static final String DEFAULT_PARTNER = "YOUR_PARTNER_ID";
	public static final String DEFAULT_SELLER = "YOUR_PARTNER_ID";

	/**
	 * 支付宝RSA公钥，去掉 ---begin public key--- 和 ----end public key----
	 */
	public static String PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";
	
	/**
	 * 商户RSA私钥，去掉 ---begin private key--- 和 ----end private key----
	 */
	public static final String PRIVATE = "YOUR_RSA_PRIVATE_KEY";

}
