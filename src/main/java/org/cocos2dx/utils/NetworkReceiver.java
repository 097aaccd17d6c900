/*
 * Turns connectivity broadcasts into a state code for Lua: 2 for Wi-Fi, 1 for mobile data and 0
 * for no connection. onReceive reads the active network, and notifyNetworkState posts the code to
 * the GL thread, which calls the Lua global NetWorkChangeFromAndroid with the code as a string.
 * setActivity must run before the first broadcast, because notifyNetworkState uses the activity.
 */
package org.cocos2dx.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

public class NetworkReceiver extends BroadcastReceiver {

    /**
     * Static, so an activity set through one receiver instance is seen by every instance,
     * including those the system creates.
     */
    private static AppActivity activity = null;

    public void notifyNetworkState(int state)
    {
        activity.runOnGLThread(new Runnable(){
            public void run(){
                String stateText = String.valueOf(state);
                Log.e("cocos2d-x debug info", stateText);
                final int handler = Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("NetWorkChangeFromAndroid", stateText);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(handler);
            }
        });
    }

    public void setActivity(AppActivity activity)
    {
        NetworkReceiver.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // 如果相等的话就说明网络状态发生了变化
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            Log.i("BroadcastReceiver", "CONNECTIVITY_ACTION");
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                // A connected network of any other type, such as Ethernet, sends nothing to Lua.
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    notifyNetworkState(2);
                    Log.e("BroadcastReceiver", "当前WiFi连接可用 ");
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    notifyNetworkState(1);
                    Log.e("BroadcastReceiver", "当前移动网络连接可用 ");
                }
            } else {
                notifyNetworkState(0);
                Log.e("BroadcastReceiver", "当前没有网络连接，请确保你已经打开网络 ");
            }
        }
    }
}
