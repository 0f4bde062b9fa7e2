/*
 * Sends a one-time install report for the app and otherwise ignores the analytics callbacks it
 * inherits, which are all empty here. init reads a saved flag, a client id and an optional URL
 * from app properties. It MD5-hashes the device MAC and IMEI, then fires an asynchronous GET
 * request. On HTTP 200 the callback saves the flag, so later inits skip the report. getLocalMac,
 * getMacAddress and md5 are static helpers that only init uses in this class.
 */
package com.ly.plugins.analytics;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.ly.child.BaseAnalyticsAgent;
import com.ly.child.LocalStorage;
import com.ly.utils.AppInfoUtil;
import com.ly.utils.HttpClient;
import com.ly.utils.HttpResponse;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class WifiTransAgent extends BaseAnalyticsAgent {
    /**
     * Returns "" only when the Wi-Fi connection info is null; if the network-interface fallback
     * finds nothing, the placeholder address is returned unchanged.
     */
    public static String getLocalMac(Context context) {
        //wifi mac地址
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        if (info != null){
            String mac = info.getMacAddress();
            Log.d("mac","mac:" + mac);

            //系统返回占位地址时改从网卡读取
            if (mac != null && TextUtils.equals(mac, "02:00:00:00:00:00")){
                String temp = getMacAddress();
                Log.d("mac","temp:" + temp);
                if (!TextUtils.isEmpty(temp)){
                    mac = temp;
                }
            }
            return mac;
        }

        return "";
    }

    /**
     * Only the interface named wlan0 is returned; others are logged and skipped, and "" comes back
     * when none matches or enumeration throws SocketException.
     */
    public static String getMacAddress() {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                byte[] macBytes = ni.getHardwareAddress();
                if (macBytes != null && macBytes.length != 0){
                    StringBuilder builder = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two uppercase hex digits plus a colon, so a 6-byte
                        // address builds 18 characters before the trailing colon is dropped,
                        // giving 17.
                        builder.append(String.format("%02X:", b));
                    }
                    if (builder.length() > 0) {
                        builder.deleteCharAt(builder.length() - 1);
                    }
                    String mac = builder.toString();
                    Log.d("mac","interfaceName=" +ni.getName()+", mac="+mac);
                    if(TextUtils.equals(ni.getName(), "wlan0")){
                        return mac;
                    }

                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Produces a 32-character uppercase hex digest; an empty input short-circuits to "" instead of
     * hashing.
     */
    public static String md5(String str) {
        if ("".equals(str)) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes without an argument encodes with the platform default charset, so the
            // digest depends on that charset for non-ASCII input.
            byte[] bytes = md.digest(str.getBytes());
            String result = "";
            for (byte b : bytes) {
                // Masking with 0xff turns a negative byte such as -1 into 255 ("ff") instead of a
                // sign-extended value.
                String temp = Integer.toHexString(b & 0xff);
                // Pads single-digit values, e.g. 0x0A gives "a", which becomes "0a", so every byte
                // contributes exactly two characters.
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result.toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            System.out.println(e);
            return "";
        }
    }

    @Override
    public List<String> getOptionalPermissionList() {
        // Double-brace initialisation creates an anonymous ArrayList subclass holding the single
        // permission.
        return new ArrayList<String>() {{
            add("android.permission.READ_PHONE_STATE");
        }};
    }

    @Override
    public void startLevel(Context context, String level) {

    }

    @Override
    public void finishLevel(Context context, String level, String score) {

    }

    @Override
    public void failLevel(Context context, String level, String cause) {

    }

    @Override
    public void setDebugMode(boolean isDebug) {

    }

    @Override
    public void pay(Context context, int amount, double virtualCurrencyAmount, String orderId) {

    }

    @Override
    public void pay(Context context, int amount, String item, int itemAmount, double price, String orderId) {

    }

    @Override
    public void setPlayerLevel(Context context, int level) {

    }

    @Override
    public void bonus(Context context, double virtualCurrencyAmount, int reason) {

    }

    @Override
    public void bonus(Context context, String item, int itemAmount, double price, int reason) {

    }

    @Override
    public void use(Context context, String item, int itemAmount, double price) {

    }

    @Override
    public void buy(Context context, String item, int itemAmount, double price) {

    }

    @Override
    public void event(Context context, String event) {

    }

    /**
     * The label is dropped and the call forwards to the two-argument event.
     */
    @Override
    public void event(Context context, String event, String label) {
        event(context, event);
    }

    @Override
    public void event(Context context, String event, HashMap<String, String> map) {

    }

    @Override
    public void event(Context context, String event, HashMap<String, String> map, int num) {

    }

    @Override
    public void profileSignIn(Context context, String providerName, String userId) {

    }

    @Override
    public void profileSignIn(Context context, String userId) {

    }

    @Override
    public void profileSignOff(Context context) {

    }

    @Override
    public void setOpenGLContext(GL10 gl) {

    }

    @Override
    public void init(Activity activity) {
        final LocalStorage localStorage = getLocalStorage();
        // The flag is written only by the success callback below, so the report is retried on
        // every init until one request returns 200.
        boolean isTrans = localStorage.getBoolean("isTrans", false);
        if (isTrans){
            onInitFail();
            return;
        }

        String clientId = AppInfoUtil.getProperty("Wifi_ClientId");
        if (TextUtils.isEmpty(clientId)) {
            onInitFail();
            return ;
        }

        String mac = WifiTransAgent.getLocalMac(activity);
        // An empty or null MAC is not hashed and is sent as is.
        if (!TextUtils.isEmpty(mac)){
            mac = WifiTransAgent.md5(mac);
        }

        String imei = AppInfoUtil.getImei();
        if (!TextUtils.isEmpty(imei)){
            imei = WifiTransAgent.md5(imei);
        }

        Map<String, String> params = new HashMap<String, String>();
        // The request always carries these five keys; idfa is always empty and event_type is fixed
        // at "1".
        params.put("idfa", "");
        params.put("mac", mac);
        params.put("imei", imei);
        params.put("clientid", clientId);
        params.put("event_type", "1");

        String url = AppInfoUtil.getProperty("Wifi_Url");
        // The property overrides the built-in endpoint only when it is non-empty.
        if (TextUtils.isEmpty(url)) {
            url = "https://ocpc.gamewifi.net/api/v1/cp";
        }

        HttpClient httpClient = new HttpClient();
        // The request is asynchronous, so init continues without waiting and the flag is saved
        // later, from the callback.
        httpClient.getAsync(url, params, new HttpClient.HttpCallback() {
            @Override
            public void onRequestFinish(HttpResponse httpResponse) {
                if(httpResponse.getCode() == 200){
                    localStorage.setBoolean("isTrans", true);
                }
            }
        });

        onInitFail();
    }

    @Override
    public String getAgentName() {
        return "WifiTransAnalytics";
    }
}
