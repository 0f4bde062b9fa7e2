/*
 * Runs `WifiTransAgent` against a fake Robolectric device and a local `HttpServer` that records
 * each query string. Each test fakes the MAC, IMEI and manifest meta-data, calls `init`, polls
 * until a request arrives, and then reads the "isTrans" flag from the agent's `LocalStorage`. The
 * tests cover reporting once, sending nothing without a client id, retrying after a failed status,
 * MD5 and MAC derivation, and the agent's fixed facts.
 */
package com.ly.plugins.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.ly.utils.AppInfoUtil;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.javascript.Manifest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class WifiTransAgentTest {
    /**
     * Written by the server's handler thread while the test thread reads it.
     */
    private final List<String> queries = new CopyOnWriteArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private HttpServer server;

    /**
     * Static so `WifiTransExample` can reuse it. The tests put keys into the returned Bundle after
     * this call, and the agent picks them up on its next `init`, as the retry test relies on.
     */
    static Bundle startDevice(Activity activity, String mac, String imei) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(mac);
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
        Bundle metaData = new Bundle();
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = metaData;
        AppInfoUtil.init(activity);
        return metaData;
    }

    private Bundle startServer(int status) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        Bundle metaData = startDevice(activity, "AA:BB:CC:DD:EE:FF", "861234567890123");
        metaData.putString("Wifi_Url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/cp");
        return metaData;
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Polls up to 50 × 100 ms (5 s) for a new query, then waits 300 ms more so the agent's
     * callback can store the flag before it is read. When no request is sent, the full 5 s passes.
     */
    private boolean initAndWait() throws InterruptedException {
        int sent = queries.size();
        // A new agent each time, but with the same storage name, so a stored "isTrans" carries
        // over as it would across app launches.
        WifiTransAgent agent = new WifiTransAgent();
        agent.init(activity);
        for (int i = 0; i < 50 && queries.size() == sent; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
        return agent.getLocalStorage().getBoolean("isTrans", false);
    }

    @Test
    public void reportsTheConversionOnce() throws Exception {
        // `URLEncoder` turns the space into '+', so the query expects "clientid=client+7".
        startServer(200).putString("Wifi_ClientId", "client 7");
        assertTrue(initAndWait());
        // `containsAll` ignores parameter order; MAC and IMEI are sent as MD5 digests, not raw.
        assertTrue(List.of(queries.get(0).split("&")).containsAll(List.of("idfa=", "clientid=client+7",
                "event_type=1", "mac=" + WifiTransAgent.md5("AA:BB:CC:DD:EE:FF"), "imei=" + WifiTransAgent.md5("861234567890123"))));
        // After a successful report, a further `init` sends nothing, so the count stays 1.
        initAndWait();
        assertEquals(1, queries.size());
    }

    @Test
    public void sendsNothingWithoutClientIdAndRetriesAfterAFailure() throws Exception {
        Bundle metaData = startServer(500);
        // Without "Wifi_ClientId", no request is made and the flag stays false.
        assertFalse(initAndWait());
        assertEquals(0, queries.size());
        metaData.putString("Wifi_ClientId", "client 7");
        assertFalse(initAndWait());
        assertFalse(initAndWait());
        // Each 500 answer leaves "isTrans" false, so every later `init` sends again: two inits
        // give two queries.
        assertEquals(2, queries.size());
    }

    @Test
    public void derivesTheDeviceIds() {
        // Digests are uppercase hex; an empty input gives "" instead of a digest.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", WifiTransAgent.md5("abc"));
        assertEquals("", WifiTransAgent.md5(""));
        startDevice(activity, "AA:BB:CC:DD:EE:FF", "");
        assertEquals("AA:BB:CC:DD:EE:FF", WifiTransAgent.getLocalMac(activity));
        String wlan0 = WifiTransAgent.getMacAddress();
        // Read from the host's own network interfaces, so it is either "" or an uppercase
        // colon-separated MAC.
        assertTrue(wlan0.matches("|([0-9A-F]{2}:){5}[0-9A-F]{2}"));
        startDevice(activity, "02:00:00:00:00:00", "");
        // With the placeholder MAC in `WifiInfo`, `getLocalMac` falls back to the interface MAC
        // when that is non-empty and otherwise keeps the placeholder.
        assertEquals(wlan0.isEmpty() ? "02:00:00:00:00:00" : wlan0, WifiTransAgent.getLocalMac(activity));
    }

    @Test
    public void tellsTheSdkItsFacts() throws Exception {
        WifiTransAgent agent = new WifiTransAgent();
        assertEquals("WifiTransAnalytics", agent.getAgentName());
        assertEquals(List.of("android.permission.READ_PHONE_STATE"), agent.getOptionalPermissionList());
        // Only checks that this call does not throw.
        agent.event(activity, "level", "label");
        // The path is relative to the working directory, so the test must run from the module
        // root.
        assertTrue(Files.readString(Path.of("src/main/AndroidManifest.xml"))
                .contains("<permission android:name=\"" + Manifest.permission.KW_SDK_BROADCAST + "\""));
    }
}
