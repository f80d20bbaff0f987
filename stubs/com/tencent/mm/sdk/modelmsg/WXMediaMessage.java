/*
 * Stand-in for the WeChat SDK's WXMediaMessage (not rebuilt): the message WeixinShare fills in
 * (title, description, thumbnail bytes and the shared object).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public byte[] thumbData;
	public String title;
	public String description;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
