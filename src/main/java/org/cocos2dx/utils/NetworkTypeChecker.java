/*
 * Returns the same codes that NetworkReceiver sends: 2 when Wi-Fi is connected or connecting,
 * otherwise 1 for mobile data in those states, otherwise 0.
 */
package org.cocos2dx.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkTypeChecker
{
    public static int getNetworkType(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 检查WIFI
        NetworkInfo.State wifiState = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        // Wi-Fi is checked first, so a device on both Wi-Fi and mobile data reports 2, and
        // CONNECTING already counts as available.
        if(NetworkInfo.State.CONNECTED == wifiState || NetworkInfo.State.CONNECTING == wifiState)
        {
            return 2;
        }

        // 检查移动网络
        // null on a device without a mobile radio
        NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State mobileState = mobileInfo == null ? null : mobileInfo.getState();
        if(NetworkInfo.State.CONNECTED == mobileState || NetworkInfo.State.CONNECTING == mobileState)
        {
            return 1;
        }

        return 0;
    }
}
