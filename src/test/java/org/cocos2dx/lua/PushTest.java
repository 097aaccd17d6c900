/*
 * Calls the handlers that GameApplication registered on the shared PushAgent, as the push service
 * would, and reads back the url the application keeps. Each message is built with only a url
 * extra.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Messages and clicks reach the handlers that GameApplication.onCreate registered. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The extras map holds a single "url" key; a bare UMessage has extra left null.
     */
    private static UMessage message(String url) {
        UMessage message = new UMessage();
        message.extra = Collections.singletonMap("url", url);
        return message;
    }

    @Test
    public void arrivingMessageKeepsItsUrl() {
        GameApplication application = (GameApplication) RuntimeEnvironment.getApplication();
        PushAgent pushAgent = PushAgent.getInstance(application);

        // The handler must still build a notification, and it records the message's url.
        assertNotNull(pushAgent.getMessageHandler().getNotification(application, message("https://a.test/1")));
        assertEquals("https://a.test/1", application.getPushUrl());
        // A message with no extras leaves the stored url as it was.
        pushAgent.getMessageHandler().getNotification(application, new UMessage());
        assertEquals("https://a.test/1", application.getPushUrl());
        // A later url replaces the earlier one.
        pushAgent.getMessageHandler().getNotification(application, message("https://a.test/2"));
        assertEquals("https://a.test/2", application.getPushUrl());
    }

    @Test
    public void clickedNotificationLaunchesTheGameAndKeepsItsUrl() {
        GameApplication application = (GameApplication) RuntimeEnvironment.getApplication();
        // Simulates a tap on the notification.
        PushAgent.getInstance(application).getNotificationClickHandler()
                .launchApp(application, message("https://a.test/click"));

        // The click starts the package's launch activity, which must be AppActivity.
        Intent started = shadowOf(application).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://a.test/click", application.getPushUrl());
    }
}
