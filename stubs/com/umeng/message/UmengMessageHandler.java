/*
 * Stand-in for the Umeng push SDK (not served here): builds a plain notification for a message.
 */
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public Notification getNotification(Context context, UMessage msg) {
        return new Notification.Builder(context).build();
    }
}
