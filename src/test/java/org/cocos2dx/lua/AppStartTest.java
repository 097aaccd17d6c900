/*
 * Checks that starting the application and its launcher activity wires up push handling, the photo
 * picker and the network receiver, reading mostly from log lines. GameApplication.onCreate has
 * already run when the test body starts, since Robolectric creates the manifest's application
 * first.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.umeng.message.PushAgent;

import org.cocos2dx.utils.NetworkReceiver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The app starts as Android starts it, from the manifest; the log goes to stdout (pom.xml). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Matches the whole message exactly, not a substring.
     */
    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void startsApplicationAndLauncherActivity() {
        GameApplication application = (GameApplication) RuntimeEnvironment.getApplication();
        assertTrue(logged("cocos2d-x", "--->>> GameApplication onCreate go initUmengSDK"));
        // PushAgent.register always calls onFailure with "-1" and "no push server reachable", so
        // this shows the application's register callback logs both arguments.
        assertTrue(logged("cocos2d-x", "--->>> onFailure, s is -1, s1 is no push server reachable"));
        // getInstance hands back one shared agent, the one the application configured.
        PushAgent pushAgent = PushAgent.getInstance(application);
        assertNotNull(pushAgent.getMessageHandler());
        assertNotNull(pushAgent.getNotificationClickHandler());

        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // The activity is built with the manifest's launch intent, as the launcher would start it.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();

        assertTrue(logged("cocos2d-x", "AppActivity created"));
        // The picture path logged during startup must be the files dir plus a trailing slash.
        assertTrue(logged("cocos2d-x debug info", "picPath = " + activity.getFilesDir().getAbsolutePath() + "/"));
        // The receiver must appear among the application's registered receivers with a filter for
        // the connectivity action.
        assertTrue(shadowOf(application).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof NetworkReceiver
                        && wrapper.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)));
    }
}
