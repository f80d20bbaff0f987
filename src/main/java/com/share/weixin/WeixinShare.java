/*
 * Builds share requests for the SDK: an image or a web link sent to a chat session, or a web link
 * posted to the timeline scene. The constructor creates and registers the API object and reads a
 * default URL from resources. That URL is used whenever a caller's URL is null or empty, and it is
 * also attached to shared images. Thumbnails become byte arrays through Util. Each request gets a
 * transaction id made of its type followed by the current time in milliseconds.
 */
package com.share.weixin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import jallalix.lib.R;

public class WeixinShare {
    private IWXAPI api;
    private Context context;
    /**
     * This is the side length in pixels of the square thumbnail made in shareImg. The other
     * methods size their thumbnails through Util instead.
     */
    private static final int THUMB_SIZE = 150;

    private String title;
    private String defaultWebSite;

    public WeixinShare(Context context) {
        this.title = "心友";
        // The context must be non-null here, because the resource is read before the field is set.
        this.defaultWebSite = context.getString(com.fentevel.jallalix.R.string.about_url);
        // The API is created and registered with the same app id before any send.
        api = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER", false);
        api.registerApp("WX_APP_ID_PLACEHOLDER");
        this.context = context;
    }

    //分享图片
    public void shareImg(Bitmap bmp) {
        // A null bitmap only shows a toast, and nothing is sent.
        if (bmp == null) {
            Toast.makeText(context, "图片是空的", Toast.LENGTH_SHORT).show();
        } else {
            WXImageObject imgObj = new WXImageObject(bmp);
            imgObj.imageUrl = defaultWebSite;
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            // The thumbnail is a scaled copy; the given bitmap stays with the caller.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
            msg.title = title;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;

            api.sendReq(req);
        }
    }

    //分享连接
    public void shareUrl(Bitmap bmp, String des) {
        // Passing an empty URL makes the three-argument overload fall back to the default site.
        shareUrl(bmp, des, "");
    }

    public void shareUrl(Bitmap bmp, String des, String url) {
        Bitmap thumb = Util.createBitmapThumbnail(bmp);
        WXWebpageObject webpage = new WXWebpageObject();

        // Both null and empty select the default URL. For example, shareUrl(bmp, des) passes ""
        // and links to about_url.
        if (url != null && !url.equals(""))
            webpage.webpageUrl = url;
        else
            webpage.webpageUrl = defaultWebSite;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = des;
        msg.thumbData = Util.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    public void shareCircleUrl(Bitmap bmp, String des) {
        shareCircleUrl(bmp, des, "");
    }


    //分享连接给朋友圈
    public void shareCircleUrl(Bitmap bmp, String des, String url) {
        // The parameter is replaced by its thumbnail here. share then turns it straight into bytes
        // without scaling it again.
        bmp = Util.createBitmapThumbnail(bmp);
        share(bmp, des, url);
    }

    public void shareCircleUrl(int resid, String des) {
        // The resource is decoded on every call and then goes through the same thumbnail step as
        // the bitmap overload.
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resid);
        bmp = Util.createBitmapThumbnail(bmp);
        share(bmp, des, "");
    }

    private void share(final Bitmap bmp, final String des, final String url) {
        WXWebpageObject webpage = new WXWebpageObject();

        if (url != null && !url.equals(""))
            webpage.webpageUrl = url;
        else
            webpage.webpageUrl = defaultWebSite;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = des;
        msg.thumbData = Util.bmpToByteArray(bmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // Timeline scene is used here, while shareImg and shareUrl send to a chat session.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);

    }

    private String buildTransaction(final String type) {
        // For example, type "img" at time 12345 gives "img12345", and a null type gives just
        // "12345".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
