/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity: the engine (GL surface, GL thread) is not
 * part of this project. Tasks meant for the GL thread run on the UI thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(final Runnable runnable) {
        runOnUiThread(runnable);
    }
}
