/*
 * Starts Umeng push messaging when the application process is created and keeps the last "url"
 * extra seen in a push as pushUrl. onCreate stores the context before calling initUmengSDK, which
 * registers the device and installs two handlers. The arrival handler and the notification-click
 * handler both scan the message extras and pass any "url" value to setPushUrl, so whichever runs
 * last decides the value. Other code reads it through getPushUrl.
 */
package org.cocos2dx.lua;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

public class GameApplication extends Application {

    /**
     * Starts empty and changes only through setPushUrl, so the log in onCreate prints the initial
     * value because the push handlers are registered after it.
     */
    private String pushUrl = "";
    private Context appContext;

    private void initUmengSDK(){
        //开启组件化基础库日志
        UMConfigure.setLogEnabled(true);
        //初始化组件化基础库
        UMConfigure.init(appContext, "YOUR_UMENG_APP_KEY",
                "Android", UMConfigure.DEVICE_TYPE_PHONE,
                "YOUR_UMENG_MESSAGE_SECRET");
        //获取消息推送代理示例
        PushAgent pushAgent = PushAgent.getInstance(this);
        //注册推送服务
        pushAgent.register(new IUmengRegisterCallback() {
            // The device token is only logged and is not stored anywhere in this class.
            @Override
            public void onSuccess(String deviceToken) {
                Log.i("cocos2d-x","--->>> onSuccess, DeviceToken is " + deviceToken);
            }
            @Override
            public void onFailure(String s, String s1) {
                Log.i("cocos2d-x","--->>> onFailure, s is " + s + ", s1 is " + s1);
            }
        });

        pushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public Notification getNotification(Context context, UMessage msg){
                //获取自定义参数key-value
                Log.i("cocos2d-x","=======消息到达时获取自定义参数=======");
                // Messages without extras skip the scan, but the superclass still builds the
                // notification below.
                if (msg!= null && msg.extra!=null){
                    Map<String,String> content = msg.extra;
                    for (Map.Entry<String,String> entry: content.entrySet()){
                        // String.valueOf turns a null key or value into the text "null", so equals
                        // below never sees a null receiver.
                        String key = String.valueOf(entry.getKey());
                        String value = String.valueOf(entry.getValue());
                        Log.i("cocos2d-x","key:"+key);
                        Log.i("cocos2d-x","value:"+value);
                        // The match is exact and case-sensitive, and a later "url" overwrites an
                        // earlier one.
                        if (key.equals("url")) {
                            setPushUrl(value);
                        }
                    }

                }else {
                    Log.i("cocos2d-x","=======消息到达时获取自定义参数，没有自定义参数==");
                }
                return super.getNotification(context, msg);
            }
        });

        //获取通知栏点击处理代理
        pushAgent.setNotificationClickHandler(new UmengNotificationClickHandler(){
            @Override
            public void launchApp(Context ctx, UMessage umsg){
                // The default launch handling runs before the extras are read, so pushUrl changes
                // only after it returns.
                super.launchApp(ctx, umsg);
                Log.i("cocos2d-x","******launchApp******");
                if (umsg != null ){
                    //获取自定义参数key-value
                    Map<String,String> content = umsg.extra;
                    // A message with no extras leaves pushUrl unchanged.
                    if (content != null){
                        for (Map.Entry<String,String> entry: content.entrySet()){
                            String key = String.valueOf(entry.getKey());
                            String value = String.valueOf(entry.getValue());
                            Log.i("cocos2d-x","key:"+key);
                            Log.i("cocos2d-x","value:"+value);
                            if (key.equals("url")) {
                                setPushUrl(value);
                            }
                        }
                    }
                }
            }
        });
    }

    public String getPushUrl(){
        return pushUrl;
    }
    public void setPushUrl(String url){
        Log.i("cocos2d-x","setPushUrl:"+url);
        this.pushUrl = url;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // This must come before initUmengSDK, because UMConfigure.init receives appContext.
        this.appContext = this;

        Log.i("cocos2d-x","--->>> GameApplication onCreate go initUmengSDK");

        Log.i("cocos2d-x", "mPushUrl:"+pushUrl);

        this.initUmengSDK();
    }
}
