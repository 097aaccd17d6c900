/*
 * Hands each string that page JavaScript sends through sendMessage to the web view stored by init,
 * so init must run first.
 */
package org.cocos2dx.lib;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class GameBridge {
    private Cocos2dxWebView m_webView;

    public void init(Cocos2dxWebView webView){
        m_webView = webView;
    }

    @JavascriptInterface
    public void sendMessage(String message){
        Log.e("GameBridge", "Cocos2dx sendMessage: " + message);
        m_webView.onJsCallBack(message);
    }
}
