/*
 * Handles JPush SDK callbacks: it stores the registration ID, reports the alias to the server or
 * sets it again after a delay, and turns custom messages into local notifications. For a user with
 * a stored token, onMessage parses the message's extra JSON into an ExtrasBean and reports
 * receipt. It then either posts the message on EventBus when some activity is started or, in the
 * background, stores it in the database and builds a notification whose text depends on the
 * business type. The flag saved in onNotificationSettingsCheck decides on that background path
 * whether anything is shown or the message is only stored.
 */
package com.dorritix.jpush;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.dorritix.MainApplication;
import com.dorritix.app.FileLogger;
import com.dorritix.api.PushReporter;
import com.dorritix.util.executor.AsyncExecutors;
import com.dorritix.util.JsonUtil;
import com.dorritix.util.NotificationHelper;
import com.dorritix.util.StringUtil;
import com.dorritix.util.UserPrefs;
import com.dorritix.db.DataHelper;
import com.dorritix.model.ExtrasBean;
import com.dorritix.model.NotifyMessageBean;
import com.dorritix.model.SystemConfig;
import com.dorritix.model.WithdrawApply;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PushReceiver extends JPushMessageReceiver {

    @Override
    public void onRegister(Context context, String registrationId) {
        FileLogger.debug("PushReceiver", "onRegister: " + registrationId);
        // Saved so the rest of the app can read the ID from preferences.
        UserPrefs.setRegistrationId(registrationId);
        super.onRegister(context, registrationId);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        FileLogger.debug("PushReceiver", "onAliasOperatorResult: " + jPushMessage.toString());
        // The flag is set on both success and failure of the alias call.
        MainApplication.sdkReady = true;
        if(jPushMessage.getErrorCode() == 0){
            // A successful call with an empty alias reports nothing to the server.
            if (TextUtils.isEmpty(jPushMessage.getAlias())) {
                return;
            }
            //向服务器注册
            PushReporter.registerAlias(JPushInterface.getRegistrationID(context));
        }else {
            // On failure the alias is set again after SystemConfig.reConnectTime milliseconds. The
            // wait runs on the shared executor, so the callback thread is not blocked.
            AsyncExecutors.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(SystemConfig.reConnectTime);
                        // Uses the application context, passes umengChannel as the sequence
                        // argument and the stored phone number as the alias.
                        JPushInterface.setAlias(MainApplication.getInstance().getApplicationContext(), MainApplication.umengChannel,
                                UserPrefs.getPhoneNumber());
                    } catch (InterruptedException e) {
                        // An interrupt during the wait skips this retry.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        FileLogger.debug("PushReceiver", "onMessage: "+ customMessage.toString());
        // The token itself is never logged, only whether one is present.
        FileLogger.debug("PushReceiver", "token: " + (TextUtils.isEmpty(UserPrefs.getToken()) ? "" : "***")+ "前后台："+
        MainApplication.getInstance().getStartedActivityCount()+"堆栈数量："+ MainApplication.getInstance().getActivityCount()+
                "settingcheck:"+UserPrefs.isNotificationSettingCheck());
        try {
            // With no stored token the message is ignored; super.onMessage still runs.
            if(!TextUtils.isEmpty(UserPrefs.getToken())){
                String extraStr = customMessage.extra;
                JSONObject jsonObject = new JSONObject(extraStr);
                // getString throws when touchExtra is missing; that failure, like any other parse
                // error, skips all handling below through the catch.
                String touchExtra = jsonObject.getString("touchExtra");
                final ExtrasBean extrasBean = JsonUtil.fromJson(touchExtra,ExtrasBean.class);

                // Receipt is reported before any display decision, so it is sent for foreground
                // and background messages alike.
                PushReporter.pushCallback(extrasBean.getMsgNo());

                // A started-activity count of zero is the background case; any other count sends
                // the message to EventBus.
                if(MainApplication.getInstance().getStartedActivityCount()==0){
                    if(UserPrefs.isNotificationSettingCheck()){
                        // The message is stored only when the activity count is not exactly one;
                        // with one activity it is shown but not stored.
                        if(MainApplication.getInstance().getActivityCount()!=1){
                            DataHelper dataHelper = DataHelper.getInstance(MainApplication.getInstance());
                            // Each store opens the database for writing and closes it right after
                            // the insert.
                            dataHelper.openDatabase(MainApplication.getInstance(), DataHelper.MODE_WRITE);
                            dataHelper.insertNotifyMessageBean(new NotifyMessageBean(extrasBean.getMsgNo(),extraStr));
                            dataHelper.close();
                        }

                        // Type 1 lists orders. With two or more, the first two truncated titles go
                        // into the text, and the wording with "等" is used only when there are more
                        // than two. With exactly one, the order image is fetched first. An empty
                        // list shows nothing.
                        if(extrasBean.getBusinessType() == 1){//订单审核变更提醒
                            if(extrasBean.getOrders().size()>0){
                                if(extrasBean.getOrders().size()>1){
                                    String goodTitle1 = StringUtil.truncateText(extrasBean.getOrders().get(0).getGoodsTitle());
                                    String goodTitle2 = StringUtil.truncateText(extrasBean.getOrders().get(1).getGoodsTitle());
                                    if(extrasBean.getOrders().size()>2){
                                        NotificationHelper.getInstance(context).showNotification(context,extrasBean.getTitle(),String.format("您的订单：%s,%s等状态发生了变更，明确了返现金额，马上查看>>",goodTitle1
                                                ,goodTitle2),null,extraStr);
                                    }else {
                                        NotificationHelper.getInstance(context).showNotification(context,extrasBean.getTitle(),String.format("您的订单：%s,%s状态发生了变更，明确了返现金额，马上查看>>",goodTitle1
                                                ,goodTitle2),null,extraStr);
                                    }
                                }else{
                                    // The single order's image is requested at up to 60 by 60 in
                                    // RGB_565. Success and error show the same text, with or
                                    // without the bitmap, so a failed download still gives a
                                    // notification. This text uses the full title, not the
                                    // truncated one.
                                    ImageRequest imageRequest = new ImageRequest(extrasBean.getOrders().get(0).getImgUrl(), new Response.Listener<Bitmap>() {
                                        @Override
                                        public void onResponse(Bitmap response) {
                                            NotificationHelper.getInstance(context).showNotification(context,extrasBean.getTitle(),String.format("您的订单：%s状态发生了变更，明确了返现金额，马上查看>>",
                                                    extrasBean.getOrders().get(0).getGoodsTitle()),response,extraStr);
                                        }
                                    }, 60, 60, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            NotificationHelper.getInstance(context).showNotification(context,extrasBean.getTitle(),String.format("您的订单：%s状态发生了变更，明确了返现金额，马上查看>>",
                                                    extrasBean.getOrders().get(0).getGoodsTitle()),null,extraStr);
                                        }
                                    });
                                    // The request runs on the app's shared Volley queue, so the
                                    // notification appears only once the response or error
                                    // arrives.
                                    MainApplication.getRequestQueue().add(imageRequest);
                                }
                            }
                        }else if(extrasBean.getBusinessType() == 2){//提现审核提醒
                            // Type 2 sums withdrawals. Status "1" counts as a success and adds its
                            // fee; status "0" counts as a failure and keeps the error message of
                            // the last failed entry. Other statuses are counted in neither. For
                            // example, fees 10.5 and 2, both with status "1", give 2 successes and
                            // a total of 12.5.
                            if(extrasBean.getWithdraws().size()>0){
                                int successSize = 0, failSize = 0;
                                BigDecimal totalMoney = new BigDecimal(0);
                                String reason = "";
                                for(int i = 0; i<extrasBean.getWithdraws().size(); i++){
                                    WithdrawApply withdrawApply = extrasBean.getWithdraws().get(i);
                                    if("1".equals(withdrawApply.getApplyStatus())){
                                        successSize++;
                                        totalMoney = totalMoney.add(new BigDecimal(withdrawApply.getApplyFee()));
                                    }
                                    if("0".equals(withdrawApply.getApplyStatus())){
                                        failSize++;
                                        reason = withdrawApply.getErrorMsg();
                                    }
                                }
                                StringBuffer sb = new StringBuffer();
                                if(successSize>0){
                                    sb.append(String.format("您有%s笔提现已到账，到账金额：%s元。",successSize,totalMoney.toString()));
                                }
                                if(failSize>0){
                                    sb.append(String.format("您有%s笔提现失败，失败原因：%s。",failSize,reason));
                                }
                                // The closing call to action is always appended, so with both
                                // counts at zero the text is just that phrase.
                                sb.append("马上查看>>");
                                NotificationHelper.getInstance(context).showNotification(context,extrasBean.getTitle(),sb.toString(),null,extraStr);
                            }
                        }else if(extrasBean.getBusinessType() == 4){
                            if(!TextUtils.isEmpty(extrasBean.getImgUrl())){
                                ImageRequest imageRequest = new ImageRequest(extrasBean.getImgUrl(), new Response.Listener<Bitmap>() {
                                    @Override
                                    public void onResponse(Bitmap response) {
                                        NotificationHelper.getInstance(context).showNotification(context,extrasBean.getTitle(),extrasBean.getMessage(),
                                                response,extraStr);
                                    }
                                }, 60, 60, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        NotificationHelper.getInstance(context).showNotification(context,extrasBean.getTitle(),extrasBean.getMessage(),
                                                null,extraStr);
                                    }
                                });
                                MainApplication.getRequestQueue().add(imageRequest);
                            }else {
                                NotificationHelper.getInstance(context).showNotification(context,extrasBean.getTitle(),extrasBean.getMessage(),
                                        null,extraStr);
                            }
                        }else if(extrasBean.getBusinessType() == 6){
                            if(!TextUtils.isEmpty(extrasBean.getImgUrl())){
                                ImageRequest imageRequest = new ImageRequest(extrasBean.getImgUrl(), new Response.Listener<Bitmap>() {
                                    @Override
                                    public void onResponse(Bitmap response) {
                                        NotificationHelper.getInstance(context).showNotification(context,extrasBean.getTitle(),extrasBean.getMessage(),
                                                response,extraStr);
                                    }
                                }, 60, 60, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        NotificationHelper.getInstance(context).showNotification(context,extrasBean.getTitle(),extrasBean.getMessage(),
                                                null,extraStr);
                                    }
                                });
                                MainApplication.getRequestQueue().add(imageRequest);
                            }else {
                                NotificationHelper.getInstance(context).showNotification(context,extrasBean.getTitle(),extrasBean.getMessage(),
                                        null,extraStr);
                            }
                        }else if(extrasBean.getBusinessType() == 5){
                            if(!TextUtils.isEmpty(extrasBean.getImgUrl())){
                                ImageRequest imageRequest = new ImageRequest(extrasBean.getImgUrl(), new Response.Listener<Bitmap>() {
                                    @Override
                                    public void onResponse(Bitmap response) {
                                        NotificationHelper.getInstance(context).showNotification(context,extrasBean.getTitle(),extrasBean.getBody(),
                                                response,extraStr);
                                    }
                                }, 60, 60, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        NotificationHelper.getInstance(context).showNotification(context,extrasBean.getTitle(),extrasBean.getBody(),
                                                null,extraStr);
                                    }
                                });
                                MainApplication.getRequestQueue().add(imageRequest);
                            }else {
                                NotificationHelper.getInstance(context).showNotification(context,extrasBean.getTitle(),extrasBean.getBody(),
                                        null,extraStr);
                            }
                        }else if(extrasBean.getBusinessType() == 10){
                            if(!TextUtils.isEmpty(extrasBean.getImgUrl())){
                                ImageRequest imageRequest = new ImageRequest(extrasBean.getImgUrl(), new Response.Listener<Bitmap>() {
                                    @Override
                                    public void onResponse(Bitmap response) {
                                        NotificationHelper.getInstance(context).showNotification(context,extrasBean.getTitle(),extrasBean.getContent(),
                                                response,extraStr);
                                    }
                                }, 60, 60, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        NotificationHelper.getInstance(context).showNotification(context,extrasBean.getTitle(),extrasBean.getContent(),
                                                null,extraStr);
                                    }
                                });
                                MainApplication.getRequestQueue().add(imageRequest);
                            }else {
                                NotificationHelper.getInstance(context).showNotification(context,extrasBean.getTitle(),extrasBean.getContent(),
                                        null,extraStr);
                            }
                        }
                    }else {
                        // With the settings flag false nothing is shown; the message is stored
                        // regardless of the activity count.
                        DataHelper dataHelper = DataHelper.getInstance(MainApplication.getInstance());
                        dataHelper.openDatabase(MainApplication.getInstance(),DataHelper.MODE_WRITE);
                        dataHelper.insertNotifyMessageBean(new NotifyMessageBean(extrasBean.getMsgNo(),extraStr));
                        dataHelper.close();
                    }
                }else {//前台消息
                    // In the foreground the raw CustomMessage is posted to subscribers; nothing is
                    // stored or shown here.
                    EventBus.getDefault().post(customMessage);
                }
            }
        }catch (Exception e){
            // Exceptions are only printed, and super.onMessage still runs after the catch.
            e.printStackTrace();
        }
        super.onMessage(context, customMessage);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        Log.d("PushReceiver", "onNotifyMessageOpened: " + notificationMessage.toString());
        super.onNotifyMessageOpened(context, notificationMessage);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        Log.d("PushReceiver", "onNotifyMessageOpened: " + notificationMessage.toString());
        super.onNotifyMessageArrived(context, notificationMessage);
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source){
        Log.d("PushReceiver", "onNotificationSettingsCheck: " + isOn);
        // onMessage reads this stored value for each later message to choose between showing a
        // notification and only storing it.
        UserPrefs.setNotificationSettingCheck(isOn);
        super.onNotificationSettingsCheck(context,isOn,source);
    }

    @Override
    public void onConnected(Context context, boolean isConnected){
        // The connection state is only logged, not stored.
        FileLogger.debug("极光连接状态onMessage："+isConnected);
        super.onConnected(context,isConnected);
    }
}
