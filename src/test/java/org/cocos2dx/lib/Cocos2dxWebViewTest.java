/*
 * Builds the web view on a live AppActivity and plays page JavaScript by calling the registered
 * GameBridge object directly. It then checks the bridge log for the Lua call.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Page JavaScript's GameBridge.sendMessage reaches the game's Lua. */
@RunWith(RobolectricTestRunner.class)
public class Cocos2dxWebViewTest {

    @Test
    public void pageMessageReachesLua() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        Cocos2dxWebView webView = new Cocos2dxWebView(activity);
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // The constructor registered a GameBridge under this name, so the cast holds.
        GameBridge bridge = (GameBridge) shadowOf(webView).getJavascriptInterface("GameBridge");
        bridge.sendMessage("{\"cmd\":\"close\"}");
        // runOnGLThread goes through runOnUiThread, which runs at once on the test's main thread,
        // so the log line is already there without idling a looper.
        assertTrue(ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").stream()
                .anyMatch(log -> log.msg.equals("onJsCallBack({\"cmd\":\"close\"})")));
    }
}
