/*
 * Stand-in for the WeChat SDK's BaseReq (not rebuilt): a request the app hands to IWXAPI.sendReq,
 * with the transaction tag the app sets and the type the stand-in answers with.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;

	public abstract int getType();
}
