/*
 * Stand-in for the cocos2d-x engine's Cocos2dxLuaJavaBridge: there is no Lua VM here, so a call to a
 * Lua global is logged (tag "Cocos2dxLuaJavaBridge") with its name and argument.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    private static int lastHandle = 0;

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.i("Cocos2dxLuaJavaBridge", luaFunctionName + "(" + value + ")");
        return ++lastHandle;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        Log.i("Cocos2dxLuaJavaBridge", "release " + luaFunctionId);
        return 0;
    }
}
