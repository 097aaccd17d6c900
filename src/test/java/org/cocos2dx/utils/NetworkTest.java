/*
 * Feeds connectivity states through Robolectric's ConnectivityManager shadow in two ways: through
 * AppActivity's registered receiver to the Lua bridge log, and straight into NetworkTypeChecker.
 * Both tests expect 2 for WiFi, 1 for mobile and 0 for no network.
 */
package org.cocos2dx.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.stream.Collectors;

/** The network state as Lua and the game's checker see it. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * Only type and state matter to these tests; the detailed state and subtype stay fixed, and
     * the network is marked available.
     */
    private static NetworkInfo network(int type, NetworkInfo.State state) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.IDLE, type, 0, true, state);
    }

    @Test
    public void connectivityChangeReachesLua() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The null entry means no active network at all, which must map to 0.
        NetworkInfo[] active = {network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED),
                network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED), null};
        for (NetworkInfo info : active) {
            shadowOf(manager).setActiveNetworkInfo(info);
            activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Broadcast delivery is posted to the main looper, so idling runs the receiver before
            // the next state is set.
            shadowOf(activity.getMainLooper()).idle();
        }
        // The prefix filter drops any other lines logged under the bridge tag, and the order must
        // match the three broadcasts.
        assertEquals(Arrays.asList("NetWorkChangeFromAndroid(2)", "NetWorkChangeFromAndroid(1)",
                "NetWorkChangeFromAndroid(0)"), ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").stream()
                .map(log -> log.msg).filter(msg -> msg.startsWith("NetWork")).collect(Collectors.toList()));
    }

    @Test
    public void networkTypeWifiWinsThenMobileThenNone() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // WiFi that is only connecting still wins over a connected mobile network.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTING));
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED));
        assertEquals(2, NetworkTypeChecker.getNetworkType(context));

        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED));
        // With WiFi down, a connected mobile network gives 1.
        assertEquals(1, NetworkTypeChecker.getNetworkType(context));

        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED));
        assertEquals(0, NetworkTypeChecker.getNetworkType(context));

        // A WiFi-only tablet has no mobile network at all.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // With no mobile NetworkInfo at all, the checker must return 0 rather than fail on the
        // missing entry.
        assertEquals(0, NetworkTypeChecker.getNetworkType(context));
    }
}
