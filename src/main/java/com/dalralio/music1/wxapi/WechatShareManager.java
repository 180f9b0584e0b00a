/*
 * Keeps one lazily created WeChat API object, registered with WXLoginUtil.APP_ID, and sends text
 * shares through it. shareByWebchat wraps the ShareContent text in a media message for the chosen
 * scene and sets WXEntryActivity.isShare before sending the request.
 */
package com.dalralio.music1.wxapi;

import android.content.Context;

import com.dalralio.music1.utils.login.WXLoginUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享(文字)
 */
public class WechatShareManager {

    private static WechatShareManager mInstance;
    private IWXAPI mWXApi;

    private WechatShareManager(Context context) {
        // Uses the application context so the singleton does not hold on to an Activity.
        mWXApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), WXLoginUtil.APP_ID, false);
        mWXApi.registerApp(WXLoginUtil.APP_ID);
    }

    /**
     * Synchronized so concurrent first calls build one instance; the context passed on later calls
     * is ignored.
     */
    public static synchronized WechatShareManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new WechatShareManager(context);
        }
        return mInstance;
    }

    public abstract static class ShareContent {
        public abstract String getContent();
    }

    /** 分享的文字内容 */
    public static class ShareContentText extends ShareContent {
        private String content;

        public ShareContentText(String content) {
            this.content = content;
        }

        @Override
        public String getContent() {
            return content;
        }
    }

    public ShareContent getShareContentText(String content) {
        return new ShareContentText(content);
    }

    /**
     * @param scene SendMessageToWX.Req.WXSceneSession(0) 好友, WXSceneTimeline(1) 朋友圈
     */
    public void shareByWebchat(ShareContent shareContent, int scene) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = shareContent.getContent();
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // The same text serves as both message body and description.
        msg.description = shareContent.getContent();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A transaction id built from a prefix and the current milliseconds.
        req.transaction = "text" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        WXEntryActivity.isShare = true;
        mWXApi.sendReq(req);
    }
}
