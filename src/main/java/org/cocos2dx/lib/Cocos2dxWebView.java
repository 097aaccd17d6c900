package org.cocos2dx.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

/**
 * A WebView whose page JavaScript reaches the game through GameBridge.sendMessage.
 */
public class Cocos2dxWebView extends WebView {

    /**
     * The page's JavaScript reaches this object under the global name "GameBridge".
     * Cocos2dxWebViewTest looks it up by the same string, so rename both together.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public Cocos2dxWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        GameBridge gameBridge = new GameBridge();
        gameBridge.init(this);
        // Exposed only after init(this), so the bridge is set up before any page script can call
        // it.
        addJavascriptInterface(gameBridge, "GameBridge");
    }

    /**
     * Hands the page's message to the Lua global onJsCallBack on the GL thread; the context must be
     * the game's Cocos2dxActivity.
     */
    public void onJsCallBack(final String message) {
        ((Cocos2dxActivity) getContext()).runOnGLThread(new Runnable() {
            // The cast above throws ClassCastException when this view's context is not a
            // Cocos2dxActivity, for example an application context.
            public void run() {
                Log.d("cocos2d-x debug info", "onJsCallBack message = " + message);
                final int handler = Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onJsCallBack", message);
                // Nothing keeps the returned handle, so it is released right after the call.
                Cocos2dxLuaJavaBridge.releaseLuaFunction(handler);
            }
        });
    }
}
