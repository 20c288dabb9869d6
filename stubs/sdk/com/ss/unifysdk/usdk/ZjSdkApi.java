package com.ss.unifysdk.usdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.ss.unifysdk.common.cp.bean.LoginResult;
import com.ss.unifysdk.common.cp.bean.PayParam;
import com.ss.unifysdk.common.cp.callback.ZjAntiAddictionCallBack;
import com.ss.unifysdk.common.cp.callback.ZjBindSdkAccountCallBack;
import com.ss.unifysdk.common.cp.callback.ZjCheckRealNameCallBack;
import com.ss.unifysdk.common.cp.callback.ZjDoRealNameCallBack;
import com.ss.unifysdk.common.cp.callback.ZjExitCallBack;
import com.ss.unifysdk.common.cp.callback.ZjInitCallBack;
import com.ss.unifysdk.common.cp.callback.ZjLoginCallBack;
import com.ss.unifysdk.common.cp.callback.ZjPayCallBack;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the unified game SDK (channel sign-in, billing, anti-addiction, real name), which no
 * registry serves. It logs every call under the tag "UnifySdk" and answers from what it was given
 * and from these system properties:
 * unifysdk.channel (channel id, default "default"); unifysdk.init (comma-separated error codes,
 * one taken by each init, which succeeds once none is left); unifysdk.login ("fail" or "cancel"
 * entries, one taken by each login, which succeeds once none is left); unifysdk.channelExit
 * ("true": the channel shows its own exit screen); unifysdk.visitor ("true": the player signs in
 * as a visitor, and the real-name check answers 1). Billing answers unpaid: only a test's own call
 * to approveNextPayment lets one payment succeed.
 */
public class ZjSdkApi {
    private static final String TAG = "UnifySdk";
    private static final ZjSdkApi instance = new ZjSdkApi();

    private String openId;
    private final Set<String> boundAccounts = new HashSet<>();
    private boolean paymentApproved;

    public static ZjSdkApi getInstance() {
        return instance;
    }

    /** For tests only: the next payment succeeds. */
    public static void approveNextPayment() {
        instance.paymentApproved = true;
    }

    private static String takeSetting(String key) {
        String entries = System.getProperty(key, "");
        if (entries.isEmpty()) {
            return null;
        }
        int comma = entries.indexOf(',');
        System.setProperty(key, comma < 0 ? "" : entries.substring(comma + 1));
        return comma < 0 ? entries : entries.substring(0, comma);
    }

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("unifysdk", Context.MODE_PRIVATE);
    }

    public void init(Activity activity, ZjInitCallBack callBack) {
        String errorCode = takeSetting("unifysdk.init");
        Log.i(TAG, "init " + (errorCode == null ? "succeeded" : "failed: " + errorCode));
        if (errorCode == null) {
            callBack.onInitSuccess();
        } else {
            callBack.onInitFail(errorCode);
        }
    }

    public void onUserAgreed(Activity activity) {
        Log.i(TAG, "onUserAgreed");
    }

    public String getChannelId(Context context) {
        return System.getProperty("unifysdk.channel", "default");
    }

    public void registerAntiAddictionCallback(ZjAntiAddictionCallBack callBack) {
        Log.i(TAG, "registerAntiAddictionCallback");
    }

    public void login(Activity activity, ZjLoginCallBack callBack) {
        String outcome = takeSetting("unifysdk.login");
        Log.i(TAG, "login " + (outcome == null ? "succeeded" : outcome));
        if ("fail".equals(outcome)) {
            callBack.onLoginFail(-1, "login failed");
        } else if ("cancel".equals(outcome)) {
            callBack.onLoginCancel("login cancelled");
        } else {
            SharedPreferences store = store(activity);
            if (!store.contains("openId")) {
                store.edit().putString("openId", UUID.randomUUID().toString()).commit();
            }
            LoginResult result = new LoginResult();
            result.openId = openId = store.getString("openId", null);
            result.access_token = UUID.randomUUID().toString();
            callBack.onLoginSuccess(result);
        }
    }

    /** Whether the account that logged in last has a role bound. */
    public boolean hasBindRole() {
        return boundAccounts.contains(openId);
    }

    public void bindRole(Activity activity, String roleId, ZjBindSdkAccountCallBack callBack) {
        Log.i(TAG, "bindRole " + roleId);
        boundAccounts.add(openId);
        callBack.onBindSuccess();
    }

    public void checkRealNameVerified(Activity activity, ZjCheckRealNameCallBack callBack) {
        int state = Boolean.getBoolean("unifysdk.visitor") ? 1
                : store(activity).getBoolean("realName", false) ? 0 : -1;
        Log.i(TAG, "checkRealNameVerified " + state);
        callBack.onState(state);
    }

    public void doRealNameVerified(Activity activity, ZjDoRealNameCallBack callBack) {
        Log.i(TAG, "doRealNameVerified");
        store(activity).edit().putBoolean("realName", true).commit();
        callBack.onVerifiedSuccess(18);
    }

    public void pay(Activity activity, PayParam payParam, ZjPayCallBack callBack) {
        boolean paid = paymentApproved;
        paymentApproved = false;
        Log.i(TAG, "pay " + payParam + (paid ? " paid" : " unpaid"));
        if (paid) {
            callBack.onPaySuccess();
        } else {
            callBack.onPayFail(-1, "unpaid");
        }
    }

    public void reportOrderComplete(List<String> orderIds) {
        Log.i(TAG, "reportOrderComplete " + orderIds);
    }

    public void exit(Activity activity, ZjExitCallBack callBack) {
        boolean channelExit = Boolean.getBoolean("unifysdk.channelExit");
        Log.i(TAG, "exit " + (channelExit ? "by the channel" : "by the game"));
        if (channelExit) {
            callBack.onChannelExit();
        } else {
            callBack.onGameExit();
        }
    }

    public void onStart(Activity activity) {
        Log.i(TAG, "onStart");
    }

    public void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public void onRestart(Activity activity) {
        Log.i(TAG, "onRestart");
    }

    public void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        Log.i(TAG, "onNewIntent " + intent);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions) + " "
                + Arrays.toString(grantResults));
    }
}
