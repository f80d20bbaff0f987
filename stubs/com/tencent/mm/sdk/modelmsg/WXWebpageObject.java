/*
 * Stand-in for the WeChat SDK's WXWebpageObject (not rebuilt): a link WeixinShare shares.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
