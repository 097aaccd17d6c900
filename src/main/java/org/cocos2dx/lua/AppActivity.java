/*
 * Starts the game activity, hands it to the photo picker singleton, and registers a
 * NetworkReceiver for connectivity broadcasts for as long as the activity lives. Activity and
 * permission results go to the picker after the base class sees them, so its camera and gallery
 * flows can finish.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.utils.CameraPhotoPicker;
import org.cocos2dx.utils.NetworkReceiver;

/**
 * The game's activity: sets up the photo picker and reports connectivity changes to Lua.
 */
public class AppActivity extends Cocos2dxActivity {

    private NetworkReceiver networkReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picker needs this activity before any camera or gallery request, so init runs right
        // after the base onCreate.
        CameraPhotoPicker.getInstance().init(this);

        networkReceiver = new NetworkReceiver();
        networkReceiver.setActivity(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        Log.i("cocos2d-x", "AppActivity created");
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; a receiver left registered past onDestroy is
        // reported by Android as leaked.
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CameraPhotoPicker.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CameraPhotoPicker.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
