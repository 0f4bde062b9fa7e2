/*
 * Plays the game SDK's part against a real endpoint. It fakes the device from the "mac" and "imei"
 * system properties and sets the client id and URL from "wifi.clientId" and "wifi.url". It then
 * calls `init` once and prints the stored "isTrans" flag; the defaults point at localhost:8080.
 */
package com.ly.plugins.analytics;

import android.app.Activity;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Does the game SDK's part and prints whether the conversion was reported (see README). */
@RunWith(RobolectricTestRunner.class)
public class WifiTransExample {
    @Test
    public void run() throws Exception {
        // Sends Android log output, including the agent's warnings, to stdout.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle metaData = WifiTransAgentTest.startDevice(activity,
                System.getProperty("mac", "AA:BB:CC:DD:EE:FF"), System.getProperty("imei", "861234567890123"));
        metaData.putString("Wifi_ClientId", System.getProperty("wifi.clientId", "demo-client"));
        metaData.putString("Wifi_Url", System.getProperty("wifi.url", "http://127.0.0.1:8080/api/v1/cp"));

        WifiTransAgent agent = new WifiTransAgent();
        agent.init(activity);
        // Stops as soon as the flag is true; if the endpoint is unreachable or does not confirm
        // the report, it stays false after about 5 s.
        for (int i = 0; i < 50 && !agent.getLocalStorage().getBoolean("isTrans", false); i++) {
            Thread.sleep(100);
        }
        System.out.println("isTrans=" + agent.getLocalStorage().getBoolean("isTrans", false));
    }
}
