/*
 * Sends content from the app to WeChat, Weibo and QQ through their SDKs, and also starts WeChat, a
 * WeChat mini program, a WeChat login request and a WeChat payment. Each entry point first checks
 * that the target app is present, then builds an SDK request and sends it. Outcomes are reported
 * by posting BaseEvent objects named event_share_result on the default EventBus, and some
 * successful sends set flags in Global. The WeChat handle is a static field shared with the static
 * registerWeChat and payWeChat, while the Weibo and QQ handles live on the single instance
 * returned by getInstance. Weibo and QQ results come back later through onWeiboResponse and
 * onQQActivityResult, which only act after a share on that platform has created its handle.
 */
package com.dorritix.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dorritix.JSBridge.JSBridgeParams;
import com.dorritix.MainApplication;
import com.dorritix.app.FileLogger;
import com.dorritix.util.AppInstallUtil;
import com.dorritix.util.ImageUtils;
import com.dorritix.global.Global;
import com.dorritix.model.BaseEvent;
import com.dorritix.model.CHConstants;
import com.dorritix.townmall.R;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.UUID;

public class ShareHelper {

    /**
     * Public so other classes can use the same app id; every WeChat registration in this class,
     * including the one in payWeChat, passes this value.
     */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID"; //微信开放平台申请的APPID

    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID"; //手机QQ开放平台申请的APPID

    private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY"; //新浪微博开放平台申请的APPKEY

    private static ShareHelper instance = null;

    private Context context = null;

    private Dialog dialog = null;

    /**
     * Static so the static registerWeChat and payWeChat share one handle with the instance
     * methods; the instance methods create it from MainApplication only while it is still null.
     */
    private static IWXAPI wxApi = null;

    /**
     * Created on the first Weibo share from that call's context argument and reused afterwards;
     * onWeiboResponse does nothing until it exists.
     */
    private IWeiboShareAPI weiboApi = null;

    /**
     * Replaced with a new Tencent instance on every QQ share, so onQQActivityResult only forwards
     * results after at least one QQ share has run.
     */
    private Tencent tencentApi = null;

    private static String lastText = "";

    private ShareHelper(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates one shared instance without synchronization; the context from the first call
     * is kept and later arguments are ignored, and that stored context is used only to load the
     * launcher icon in sendImageMessage.
     */
    public static ShareHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ShareHelper(context);
        }

        return instance;
    }

    /**
     * 打开微信小程序版店
     *
     * @param originId 小程序的原始ID
     * @param path     微信启动时的打开地址
     */
    public void launchMiniProgram(String originId, String path) {
        // Lazily creates and registers the shared WeChat handle with the application instance;
        // shareImage, shareText, shareWebpage and loginWeChat repeat this same block.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(MainApplication.getInstance(), WX_APP_ID, true);
            wxApi.registerApp(WX_APP_ID);
        }

        // The missing-app and failed-send branches post integer codes 1 and 2, unlike the string
        // codes used by the share methods, so subscribers of event_share_result receive both kinds
        // of payload; both branches also clear Global.isOpenWXMiniProgram, which nothing in this
        // class sets to true.
        if (!wxApi.isWXAppInstalled()) {
            //未安装微信或微信版本过低
            EventBus.getDefault().post(new BaseEvent("event_share_result", 1));

            Global.isOpenWXMiniProgram = false;
            return;
        }

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = originId; // 填小程序原始id
        req.path = path;                  ////拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        // A false return from sendReq is the only failure detected here; a successful send posts
        // no event.
        if (!wxApi.sendReq(req)) {
            //打开微信小程序失败
            EventBus.getDefault().post(new BaseEvent("event_share_result", 2));

            Global.isOpenWXMiniProgram = false;
        }

    }

    /**
     * 打开微信
     */
    public void launchWeChat(Context context) {
        // Checks the package name directly instead of asking the WeChat SDK, so this works even
        // when wxApi has never been created.
        if (!AppInstallUtil.isAppInstalled(context, "com.tencent.mm")) {
            //未安装微信
            EventBus.getDefault().post(new BaseEvent("event_share_result", 1));

            return;
        }

        PackageManager pm = context.getPackageManager();
        Intent launchWx = pm.getLaunchIntentForPackage("com.tencent.mm");
        context.startActivity(launchWx);

        // Success (integer code 0) is posted right after startActivity returns, without waiting
        // for WeChat to report anything.
        EventBus.getDefault().post(new BaseEvent("event_share_result", 0));
    }

    /**
     * 分享本地图片至微信
     *
     * @param scope        发送范围 0 分享到聊天界面； 5 分享到朋友圈
     * @param localImgPath 本地图片路径
     */
    public void shareImage(int scope, String localImgPath) {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(MainApplication.getInstance(), WX_APP_ID, true);
            wxApi.registerApp(WX_APP_ID);
        }

        // Unlike launchMiniProgram, the share methods report a missing app with the string code
        // 50101.
        if (!wxApi.isWXAppInstalled()) {
            EventBus.getDefault().post(new BaseEvent("event_share_result", "50101"));
            return;
        }

        sendImageMessage(scope, localImgPath);
    }

    /**
     * 作用： 发送文字消息至微信
     *
     * @param scope 发送范围 0 分享到聊天界面； 5 分享到朋友圈
     * @param text  要分享的文字
     */
    private void sendTextMessage(int scope, String text) {

        // 初始化一个 WXTextObject 对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        // 用 WXTextObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;

        // 构造一个 Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // buildTransaction appends the current millisecond time to the message kind, so the id
        // here is "text" followed by the clock digits.
        req.transaction = buildTransaction("text"); // transaction 字段用于唯一标识一个请求
        req.message = msg;
        // WXSceneSession 是分享到好友会话、WXSceneTimeline 是分享到朋友圈
        if (SendMessageToWX.Req.WXSceneSession == scope) {
            // 分享到好友会话
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (CHConstants.SHARE_WX_CIRCLE == scope) {
            // 分享到朋友圈
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        // Any scope other than WXSceneSession or CHConstants.SHARE_WX_CIRCLE leaves req.scene
        // unassigned above; a send that is handed to WeChat sets Global.isApplyWX, and a refused
        // send posts 50103 at once.
        if (wxApi.sendReq(req)) {//调用api接口发送数据到微信
            Global.isApplyWX = true;
        } else {
            EventBus.getDefault().post(new BaseEvent("event_share_result", "50103"));
        }
    }

    /**
     * 作用： 发送图片消息至微信,以应用图标作缩略图
     *
     * @param scope        发送范围 0 分享到聊天界面； 5 分享到朋友圈
     * @param localImgPath 要分享的本地图片路径
     */
    private void sendImageMessage(int scope, String localImgPath) {

        // The image is passed by path rather than decoded here, so only the thumbnail is loaded
        // into memory in this method.
        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(localImgPath);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The launcher icon serves as the thumbnail for every image share, whatever picture is
        // being sent.
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        try {
            msg.setThumbImage(thumb);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;

            // Scope selection mirrors sendTextMessage: 0 for chat, CHConstants.SHARE_WX_CIRCLE for
            // moments, and any other value leaves the scene unassigned.
            if (SendMessageToWX.Req.WXSceneSession == scope) {
                // 分享到好友会话
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else if (CHConstants.SHARE_WX_CIRCLE == scope) {
                // 分享到朋友圈
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }

            if (wxApi.sendReq(req)) {//调用api接口发送数据到微信
                Global.isApplyWX = true;
            } else {
                EventBus.getDefault().post(new BaseEvent("event_share_result", "50103"));
            }
        } finally {
            // Runs after sendReq has returned or thrown, so the thumbnail is recycled on every
            // path out of the try block.
            thumb.recycle();
        }
    }

    /**
     * 弹出微信授权页面,用户可选择授权或禁止,授权后会返回code
     */
    public void loginWeChat() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(MainApplication.getInstance(), WX_APP_ID, true);
            wxApi.registerApp(WX_APP_ID);
        }

        // Login uses its own not-installed code, 70303, rather than the 50101 used by the share
        // methods, while a refused send still posts 50103.
        if (!wxApi.isWXAppInstalled()) {
            EventBus.getDefault().post(new BaseEvent("event_share_result", "70303"));
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The same value is placed in Global.sendAuthState and req.state, so a later reply can be
        // matched against Global.
        Global.sendAuthState = "auth";
        req.state = Global.sendAuthState;
        if (wxApi.sendReq(req)) {//调用api接口发送数据到微信
            Global.isApplyWX = true;
        } else {
            EventBus.getDefault().post(new BaseEvent("event_share_result", "50103"));
        }
    }

    /**
     * 分享文字内容至微信
     *
     * @param scope 发送范围 0 分享到聊天界面； 5 分享到朋友圈
     * @param text  分享的内容
     */
    public void shareText(int scope, String text) {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(MainApplication.getInstance(), WX_APP_ID, true);
            wxApi.registerApp(WX_APP_ID);
        }

        if (!wxApi.isWXAppInstalled()) {
            EventBus.getDefault().post(new BaseEvent("event_share_result", "50101"));
            return;
        }

        sendTextMessage(scope, text);
    }


    /**
     * 作用： 分享链接至微信
     *
     * @param scope       发送范围 0 分享到聊天界面； 5 分享到朋友圈
     * @param title       网页的标题
     * @param bmpPath     分享的网页的缩略图
     * @param description 网页的描述
     * @param url         要分享的网页URL
     */
    public void shareWebpage(int scope, String title, String bmpPath, String description, String url) {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(MainApplication.getInstance(), WX_APP_ID, true);

            wxApi.registerApp(WX_APP_ID);
        }

        if (!wxApi.isWXAppInstalled()) {
            EventBus.getDefault().post(new BaseEvent("event_share_result", "50101"));
            return;
        }

        sendWebpageMessage(scope, title, bmpPath, description, url);
    }


    /**
     * 作用： 分享网页消息至微信
     *
     * @param scope       发送范围 0 分享到聊天界面； 5 分享到朋友圈
     * @param title       网页的标题
     * @param bmpPath     分享的网页的缩略图
     * @param description 网页的描述
     * @param url         要分享的网页URL
     */
    private void sendWebpageMessage(int scope, String title, String bmpPath, String description, String url) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;

        Bitmap bmp = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The thumbnail is made by compressing the file at bmpPath with the same 32L argument
            // used for the Weibo cover and decoding those bytes; any exception here aborts the
            // share with 50103 before a request is built.
            byte[] bytes = ImageUtils.compressToBytes(bmpPath, 32L);
            bmp = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes), null, options);
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new BaseEvent("event_share_result", "50103"));
            return;
        }

        try {
            msg.setThumbImage(bmp);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;

            if (SendMessageToWX.Req.WXSceneSession == scope) {
                // 分享到好友会话
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else if (CHConstants.SHARE_WX_CIRCLE == scope) {
                // 分享到朋友圈
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }

            if (wxApi.sendReq(req)) {//调用api接口发送数据到微信
                Global.isApplyWX = true;
            } else {
                EventBus.getDefault().post(new BaseEvent("event_share_result", "50103"));
            }
        } finally {
            // Recycles the decoded thumbnail once the request has been sent or sending has thrown.
            bmp.recycle();
        }
    }


    /**
     * A null type yields just the millisecond digits; two calls with the same type within one
     * millisecond produce the same id.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 分享文字、网页等至微博
     *
     * @param activity       分享所发起该操作的Activity
     * @param text           要分享的文字,必选
     * @param description    网页附带简介
     * @param actionUrl      要分享的网页url
     * @param latticeImgPath 网页封面图片路径
     */
    public void shareWeibo(Activity activity, String text, String description, String actionUrl, String latticeImgPath, Context context) {
        // Uses the method's context argument, which shadows the stored field, and only on the
        // first Weibo call; later calls reuse the handle created then.
        if (weiboApi == null) {
            weiboApi = WeiboShareSDK.createWeiboAPI(context, WEIBO_APP_KEY);
            weiboApi.registerApp();
        }

        if (!weiboApi.isWeiboAppInstalled()) {
            EventBus.getDefault().post(new BaseEvent("event_share_result", "50101"));
            return;
        }

        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        //初始化文字对象
        TextObject textObject = new TextObject();
        textObject.text = text;

        // A webpage card is attached only when actionUrl is non-empty, otherwise the post carries
        // just the text; the text doubles as card title and default text, and a random UUID gives
        // each card a fresh identify value.
        if (!TextUtils.isEmpty(actionUrl)) {
            WebpageObject mediaObject = new WebpageObject();
            mediaObject.identify = UUID.randomUUID().toString();
            mediaObject.title = text;
            mediaObject.description = description;

            //这只封面图时，应为二进制
            if (!TextUtils.isEmpty(latticeImgPath)) {
                // The cover is optional, but if compressing it throws, the whole share is
                // abandoned with 50103 rather than sent without a cover.
                try {
                    mediaObject.thumbData = ImageUtils.compressToBytes(latticeImgPath, 32L);
                } catch (Exception e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new BaseEvent("event_share_result", "50103"));
                    return;
                }
            }

            //设置网页地址
            mediaObject.actionUrl = actionUrl;
            mediaObject.defaultText = text;
            weiboMessage.mediaObject = mediaObject;
        }

        // The text object is attached in both cases, with or without a webpage card.
        weiboMessage.textObject = textObject;

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // Weibo transactions are plain millisecond timestamps, without the type prefix that
        // buildTransaction adds for WeChat.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        if (!weiboApi.sendRequest(activity, request)) {//调用api接口发送数据到微博
            EventBus.getDefault().post(new BaseEvent("event_share_result", "50103"));
        }
    }

    /**
     * 分享图片至微博
     *
     * @param activity   分享所发起该操作的Activity
     * @param localPath 本地图片路径
     */
    public void shareWeiboImage(Activity activity, String localPath, Context context) {
        if (weiboApi == null) {
            weiboApi = WeiboShareSDK.createWeiboAPI(context, WEIBO_APP_KEY);
            weiboApi.registerApp();
        }

        if (!weiboApi.isWeiboAppInstalled()) {
            EventBus.getDefault().post(new BaseEvent("event_share_result", "50101"));
            return;
        }

        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        ImageObject imgObj = new ImageObject();

        Bitmap src = BitmapFactory.decodeFile(localPath);
        // decodeFile returns null when the file cannot be read or decoded; that case posts 50103
        // and sends nothing.
        if (src == null) {
            EventBus.getDefault().post(new BaseEvent("event_share_result", "50103"));
            return;
        }
        // ImageUtils.scaleBitmap receives 800, 600 and the decoded source; only the returned
        // bitmap is recycled in the finally block below.
        Bitmap bitmap = ImageUtils.scaleBitmap(800.0F, 600.0F, src);
        try {
            imgObj.setImageObject(bitmap);
            weiboMessage.imageObject = imgObj;
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;

            if (!weiboApi.sendRequest(activity, request)) {//调用api接口发送数据到微博
                EventBus.getDefault().post(new BaseEvent("event_share_result", "50103"));
            }
        } finally {
            bitmap.recycle();
        }
    }


    /**
     * 从新浪微博获取分享结果
     * <p/>
     * 当前应用唤起微博分享后,返回当前应用,此时获取分享结果
     * @param response 接受微博请求的响应
     */
    public void onWeiboResponse(Intent intent, IWeiboHandler.Response response) {
        // Without a weiboApi created by an earlier Weibo share on this instance, the response is
        // dropped.
        if (weiboApi != null) {
            weiboApi.handleWeiboResponse(intent, response);
        }
    }

    /**
     * 作用：注册至微信
     */
    public static void registerWeChat(Context context) {
        // Unlike the lazy blocks in the instance methods, this always replaces the shared handle,
        // using whatever context the caller gives.
        wxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
        wxApi.registerApp(WX_APP_ID);
    }

    /**
     * 作用：微信支付
     *
     */
    public static void payWeChat(JSBridgeParams params) {
        //检测是否安装微信
        if (!AppInstallUtil.isAppInstalled(MainApplication.getInstance(), "com.tencent.mm")) {
            // A missing WeChat shows a toast and posts no event, unlike the share methods.
            Toast.makeText(MainApplication.getInstance(), "您没有安装微信或微信版本过低", Toast.LENGTH_SHORT).show();
            return;
        }

            // Expects wxApi to exist already, created by registerWeChat or one of the instance
            // methods; registerApp is repeated before each payment.
            wxApi.registerApp(ShareHelper.WX_APP_ID);

            PayReq req = new PayReq();
            try {
                // Each value is cast from params to String, with "package" feeding packageValue
                // and "paySign" feeding sign; any exception while filling the request is logged
                // and reported as code "2" without sending.
                req.appId = (String) params.get("appId");
                req.partnerId = (String) params.get("partnerId");
                req.prepayId = (String) params.get("prepayId");
                req.packageValue = (String) params.get("package");
                req.nonceStr = (String) params.get("nonceStr");
                req.timeStamp = (String) params.get("timeStamp");
                req.sign = (String) params.get("paySign");
            }catch(Exception e){
                e.printStackTrace();
                FileLogger.error("支付参数有错",e);
                EventBus.getDefault().post(new BaseEvent("event_share_result", "2"));
                return;
            }

            // A payment handed to WeChat sets Global.isApplyWXPay; a refused send reports the same
            // "2" code as bad parameters.
            if (wxApi.sendReq(req)) {//调用api接口发送数据到微信
                Global.isApplyWXPay = true;
            } else {
                EventBus.getDefault().post(new BaseEvent("event_share_result", "2"));
            }

    }



    ////////分享qq
    public void onQQActivityResult(final int requestCode, final int resultCode, Intent data) {
        if (tencentApi != null) {
            // Passes a fresh QQShareListener so the forwarded result is posted as an
            // event_share_result event; before any QQ share has created tencentApi the result is
            // ignored.
            Tencent.onActivityResultData(requestCode, resultCode, data, new QQShareListener());
        }
    }

    /**
     * 分享图文链接至QQ(3)或QQ空间(4)
     */
    public void shareToQQ(Activity activity, int shareScene, String title, String summary, String targetUrl, String imageUrl, Context context) {
        // QQ presence is checked by package name, and a missing app posts 50101 as the WeChat and
        // Weibo shares do.
        if (!AppInstallUtil.isAppInstalled(context, "com.tencent.mobileqq")) {
            EventBus.getDefault().post(new BaseEvent("event_share_result", "50101"));

            return;
        }

        tencentApi = Tencent.createInstance(QQ_APP_ID, context);

        Bundle params = new Bundle();
        // Both scenes use req_type 1 and the same title, summary and targetUrl keys; the QQ branch
        // passes a single imageUrl string while the Qzone branch wraps it in a one-element list
        // under the same key. A scene matching neither constant sends nothing and posts no event.
        if (shareScene == CHConstants.SHARE_QQ) {//分享单个图文消息
            params.putInt("req_type", 1);
            params.putString("title", title);// 标题
            params.putString("summary", summary);// 摘要
            params.putString("targetUrl", targetUrl);// 内容地址

            if (!TextUtils.isEmpty(imageUrl)) {
                params.putString("imageUrl", imageUrl);// 网络图片地址
            }

            tencentApi.shareToQQ(activity, params, new QQShareListener());
        } else if (shareScene == CHConstants.SHARE_QQ_ZONE) {//分享到qq空间
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("summary", summary);
            params.putString("targetUrl", targetUrl);

            if (!TextUtils.isEmpty(imageUrl)) {
                ArrayList<String> imageUrls = new ArrayList<String>();
                imageUrls.add(imageUrl);
                params.putStringArrayList("imageUrl", imageUrls);
            }
            tencentApi.shareToQzone(activity, params, new QQShareListener());
        }
    }

    /**
     * 分享本地图片至QQ(3)或QQ空间(4)
     */
    public void shareToQZone(Activity activity, int scene, String title, String desc, String siteUrl, String imageLocalUrl, Context context) {
        if (!AppInstallUtil.isAppInstalled(context, "com.tencent.mobileqq")) {
            EventBus.getDefault().post(new BaseEvent("event_share_result", "50101"));

            return;
        }

        tencentApi = Tencent.createInstance(QQ_APP_ID, context);

        Bundle params = new Bundle();
        // For QQ the local path goes out with req_type 5 through shareToQQ, with title sent as
        // appName; for Qzone the path is wrapped in a list with req_type 3 and sent through
        // publishToQzone. Other scene values send nothing and post no event.
        if (scene == CHConstants.SHARE_QQ) {//分享本地图片
            params.putString("imageLocalUrl", imageLocalUrl);
            params.putString("appName", title);
            params.putInt("req_type", 5);
            tencentApi.shareToQQ(activity, params, new QQShareListener());
        } else if (scene == CHConstants.SHARE_QQ_ZONE) {//分享图片
            ArrayList<String> localImageUrls = new ArrayList<String>();
            localImageUrls.add(imageLocalUrl);
            params.putInt("req_type", 3);
            params.putStringArrayList("imageUrl", localImageUrls);
            tencentApi.publishToQzone(activity, params, new QQShareListener());
        }
    }


    /**
     * Maps the three Tencent callbacks to string codes on event_share_result: "0" on completion,
     * "50103" on error and "50102" on cancel; the completion payload and UiError details are not
     * forwarded.
     */
    class QQShareListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            //分享成功回调
            EventBus.getDefault().post(new BaseEvent("event_share_result", "0"));
        }

        @Override
        public void onError(UiError e) {
            EventBus.getDefault().post(new BaseEvent("event_share_result", "50103"));
        }

        @Override
        public void onCancel() {
            EventBus.getDefault().post(new BaseEvent("event_share_result", "50102"));
        }
    }
}
