/*
 * Declares the callbacks that an analytics agent must implement for levels, payments, rewards,
 * custom events, sign-in and sign-out, GL context and startup. Each subclass supplies
 * `getAgentName`, which also names the SharedPreferences file behind the agent's `LocalStorage`.
 * That storage is built lazily from `AppInfoUtil.getContext()`, so `AppInfoUtil.init` must have
 * run before the first `getLocalStorage` call.
 */
package com.ly.child;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ly.utils.AppInfoUtil;

import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * An analytics agent that the game's SDK loads and calls.
 */
public abstract class BaseAnalyticsAgent {
    /**
     * Created on the first `getLocalStorage` call and reused afterwards.
     */
    private LocalStorage localStorage;

    public abstract List<String> getOptionalPermissionList();

    public abstract void startLevel(Context context, String level);

    public abstract void finishLevel(Context context, String level, String score);

    public abstract void failLevel(Context context, String level, String cause);

    public abstract void setDebugMode(boolean isDebug);

    public abstract void pay(Context context, int amount, double virtualCurrencyAmount, String orderId);

    public abstract void pay(Context context, int amount, String item, int itemAmount, double price, String orderId);

    public abstract void setPlayerLevel(Context context, int level);

    public abstract void bonus(Context context, double virtualCurrencyAmount, int reason);

    public abstract void bonus(Context context, String item, int itemAmount, double price, int reason);

    public abstract void use(Context context, String item, int itemAmount, double price);

    public abstract void buy(Context context, String item, int itemAmount, double price);

    public abstract void event(Context context, String event);

    public abstract void event(Context context, String event, String label);

    public abstract void event(Context context, String event, HashMap<String, String> map);

    public abstract void event(Context context, String event, HashMap<String, String> map, int num);

    public abstract void profileSignIn(Context context, String providerName, String userId);

    public abstract void profileSignIn(Context context, String userId);

    public abstract void profileSignOff(Context context);

    public abstract void setOpenGLContext(GL10 gl);

    public abstract void init(Activity activity);

    /**
     * Must stay the same across runs, because it names the storage file; a new name would start
     * from empty stored values.
     */
    public abstract String getAgentName();

    public LocalStorage getLocalStorage() {
        if (localStorage == null) {
            // `AppInfoUtil.getContext()` is the application context saved by `AppInfoUtil.init`,
            // and it is null before that call.
            localStorage = new LocalStorage(AppInfoUtil.getContext(), getAgentName());
        }
        return localStorage;
    }

    protected void onInitFail() {
        // Logs a warning under the tag "Analytics" and does nothing else; subclasses call or
        // override it.
        Log.w("Analytics", getAgentName() + " failed to initialise");
    }
}
