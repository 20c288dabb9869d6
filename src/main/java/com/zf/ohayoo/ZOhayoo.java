/*
 * Wraps a game-channel SDK, an ad SDK and AppLog analytics behind static methods for native game
 * code, reporting results back through native callbacks. Login chains anti-addiction registration,
 * role binding, real-name checking and a reward-ad preload, and retries until it succeeds. GoPay
 * parses a quoted key/value payload into a PayParam, and reward ads follow a load, show and
 * release cycle tracked by isLoadingAd, isReady and isCallback. SDK callbacks reach the game only
 * through sendCallback, which posts them to the game thread. All state is static and shared by
 * every caller.
 */
package com.zf.ohayoo;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.bytedance.applog.AppLog;
import com.ss.unifysdk.adbase.ZjAdApi;
import com.ss.unifysdk.adbase.bean.ZjRewardAdParams;
import com.ss.unifysdk.adbase.listener.IRewardVideoAdListener;
import com.ss.unifysdk.adbase.mediation.ZjRewardVideoAd;
import com.ss.unifysdk.common.cp.bean.LoginResult;
import com.ss.unifysdk.common.cp.bean.PayParam;
import com.ss.unifysdk.common.cp.callback.ZjAntiAddictionCallBack;
import com.ss.unifysdk.common.cp.callback.ZjBindSdkAccountCallBack;
import com.ss.unifysdk.common.cp.callback.ZjCheckRealNameCallBack;
import com.ss.unifysdk.common.cp.callback.ZjDoRealNameCallBack;
import com.ss.unifysdk.common.cp.callback.ZjExitCallBack;
import com.ss.unifysdk.common.cp.callback.ZjLoginCallBack;
import com.ss.unifysdk.common.cp.callback.ZjPayCallBack;
import com.ss.unifysdk.usdk.ZjSdkApi;
import com.zf3.core.ServiceLocator;
import com.zf3.core.ZLog;
import com.zf3.network.MultipartUtility;
import com.zf3.threads.IThreadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ZOhayoo {
    public static boolean IsRealName = false;
    /**
     * Guards loadAd so only one reward-video load is in flight; both listener outcomes clear it.
     */
    private static boolean isLoadingAd = false;
    /**
     * Set only in onLoginSuccess; GetOpenId and GetToken read it, so they need a successful login
     * first.
     */
    private static LoginResult result;
    /**
     * Holds the last loaded ad from onRewardVideoAdLoad until releaseRef clears it.
     */
    private static ZjRewardVideoAd zjRewardVideoAd;
    private static final String TAG = "ZOhayoo";
    private static boolean isReady = false;
    private static boolean isLogin = false;
    public static boolean isSwitch = false;
    /**
     * Written only by CheckRealNameVerified: state 0 sets false and state 1 sets true.
     */
    private static boolean isVisitor = false;
    /**
     * Reset by ShowOhayooAd; the completion and reward handlers set it so OnShowAdSuccess fires
     * once per show even when both events arrive.
     */
    private static boolean isCallback = false;
    public static String userMobile = "";
    public static String userIdentifyCode = "";
    public static String userIdentifyName = "";
    /**
     * Starts at class-load time; the string overload of gameInitTracking measures its timeinterval
     * from here and then moves it forward.
     */
    public static long StartTime = System.currentTimeMillis();

    /**
     * Native methods implemented in the game's native code; this class calls them from runnables
     * passed through sendCallback, so they run on the game thread.
     */
    public static native void OnFailCallback(int i, String str);

    public static native void OnLoginFail();

    public static native void OnLoginSuccess();

    public static native void OnPayResult(int result);

    public static native void OnPaySupportResult();

    public static native void OnShowAdFail();

    public static native void OnShowAdSuccess();

    public static native void SwitchAccountSuccess();

    public static native void onAccountBinded();

    public static void OpenPermission() {
    }

    /**
     * The anti-addiction callback is registered before the login UI opens. On success the handlers
     * bind, check real name and preload an ad on the SDK callback thread, and then notify the
     * game. A failure retries at once and a cancel retries after 3000 ms, so the login repeats
     * until it succeeds.
     */
    public static void Login() {
        SetAntiAddictionGlobalCallback();
        ZjSdkApi.getInstance().login(ServiceLocator.instance().getActivity(), new ZjLoginCallBack() {
            @Override
            public void onLoginSuccess(LoginResult loginResult) {
                ZOhayoo.result = loginResult;
                ZOhayoo.BindCount();
                ZOhayoo.CheckRealNameVerified();
                ZOhayoo.loadAd();
                ZOhayoo.sendCallback(new Runnable() {
                    @Override
                    public void run() {
                        // Records init step 3 with result 0 and the current network type before
                        // the game hears of the login.
                        ZOhayoo.gameInitTracking(3, "SDK\u767b\u9646\u5b8c\u6210", 0, "", MultipartUtility.networkType());
                        ZLog.i(ZOhayoo.TAG, "onesdk \u767b\u5f55\u6210\u529f");
                        ZOhayoo.OnLoginSuccess();
                    }
                });
            }

            @Override
            public void onLoginFail(int code, String message) {
                ZLog.i(ZOhayoo.TAG, "onesdk \u767b\u5f55\u5931\u8d25  " + code + "error  " + message);
                ZOhayoo.sendCallback(new Runnable() {
                    @Override
                    public void run() {
                        // Calls Login again from the game thread, which reopens the SDK login
                        // right after a failure.
                        ZOhayoo.Login();
                    }
                });
            }

            @Override
            public void onLoginCancel(String message) {
                ZLog.i(ZOhayoo.TAG, "onesdk \u767b\u5f55\u53d6\u6d88   " + message);
                ZOhayoo.sendCallback(new Runnable() {
                    @Override
                    public void run() {
                        // Retry the login after a short delay
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Cancelling inside the task ends the Timer's background thread
                                // after this single run.
                                timer.cancel();
                                ZOhayoo.Login();
                            }
                        }, 3000L);
                    }
                });
            }
        });
    }

    /**
     * Binds only when no role is bound yet; the role id is the current time appended to "roleId_",
     * for example "roleId_" plus 1700000000000. Both outcomes are only logged.
     */
    private static void BindCount() {
        if (ZjSdkApi.getInstance().hasBindRole()) {
            ZLog.i(TAG, "已经绑定过");
            return;
        }
        ZjSdkApi.getInstance().bindRole(ServiceLocator.instance().getActivity(), "roleId_" + System.currentTimeMillis(), new ZjBindSdkAccountCallBack() {
            @Override
            public void onBindSuccess() {
                ZLog.i(ZOhayoo.TAG, "绑定成功");
            }

            @Override
            public void onBindFail(String str) {
                ZLog.i(ZOhayoo.TAG, "绑定失败");
            }
        });
    }

    public static void SetAntiAddictionGlobalCallback() {
        ZjSdkApi.getInstance().registerAntiAddictionCallback(new ZjAntiAddictionCallBack() {
            @Override
            public void onTriggerAntiAddiction(String str, int i, String str2) {
                // Any trigger, whatever its arguments, ends the process at once.
                System.exit(0);
            }
        });
    }

    private static void CheckRealNameVerified() {
        ZjSdkApi.getInstance().checkRealNameVerified(ServiceLocator.instance().getActivity(), new ZjCheckRealNameCallBack() {
            @Override
            public void onState(int state) {
                // -1 starts the verification flow, while 0 and 1 set isVisitor; any other state
                // leaves isVisitor as it was.
                if (state == -1) {
                    ZOhayoo.DoRealNameVerified();
                } else if (state == 0) {
                    ZOhayoo.isVisitor = false;
                } else if (state == 1) {
                    ZOhayoo.isVisitor = true;
                }
            }
        });
    }

    private static void DoRealNameVerified() {
        // Both outcomes are only logged; isVisitor is not updated after this flow.
        ZjSdkApi.getInstance().doRealNameVerified(ServiceLocator.instance().getActivity(), new ZjDoRealNameCallBack() {
            @Override
            public void onVerifiedSuccess(int i) {
                ZLog.i(ZOhayoo.TAG, "实名制成功");
            }

            @Override
            public void onVerifiedFail(int i, String str, boolean z) {
                ZLog.i(ZOhayoo.TAG, "实名制失败");
            }
        });
    }

    public static void OhayooLogout() {
    }

    public static String GetOpenId() {
        return result.openId;
    }

    public static String GetToken() {
        return result.access_token;
    }

    public static String GetDeviceId() {
        // The device id comes from AppLog and is logged before it is returned.
        String deviceId = AppLog.getDid();
        ZLog.i(TAG, "Ohayoo Device Id" + deviceId);
        return deviceId;
    }

    /**
     * Entries must hold no commas inside values, and each must contain a colon or pair[1] throws.
     * Keys are matched by substring, and total_amount must parse as an int. For example
     * '"subject":"Gold","total_amount":"600"' gives productName Gold and price 600. Keys that
     * match nothing are ignored, and fields that are never seen stay empty.
     */
    public static void GoPay(String outOrderPayload) {
        ZLog.i(TAG, "outOrderPayload:" + outOrderPayload);
        // The payload is a comma separated list of "key":"value" pairs
        String[] entries = outOrderPayload.split(",");
        String cpOrderId = "";
        String productDesc = "";
        String productName = "";
        String productId = "";
        String cpNotifyUrl = "";
        String price = "";
        for (int i = 0; i < entries.length; i++) {
            String[] pair = entries[i].split(":", 2);
            String key = pair[0];
            ZLog.i(TAG, "temp" + key);
            ZLog.i(TAG, "temp1:" + pair[1]);
            if (key.contains("custom_callback_info")) {
                cpOrderId = pair[1].replace("\"", "");
            }
            if (key.contains("sign_type")) {
                // The sign_type value is stored as the product description.
                productDesc = pair[1].replace("\"", "");
            }
            if (key.contains("subject")) {
                productName = pair[1].replace("\"", "");
            }
            if (key.contains("product_id")) {
                productId = pair[1].replace("\"", "");
            }
            if (key.contains("notify_url")) {
                cpNotifyUrl = pair[1].replace("\"", "");
            }
            if (key.contains("total_amount")) {
                price = pair[1].replace("\"", "");
            }
        }
        ZLog.i(TAG, "cpOrderId:" + cpOrderId);
        ZLog.i(TAG, "price:" + price);
        ZLog.i(TAG, "productDes:" + productDesc);
        ZLog.i(TAG, "productName:" + productName);
        ZLog.i(TAG, "productId:" + productId);
        ZLog.i(TAG, "cpNotifyUrl:" + cpNotifyUrl);
        // The order id is also passed as the extend value; a non-numeric or empty price makes
        // parseInt throw before pay is called.
        PayParam payParam = new PayParam().setCpOrderId(cpOrderId).setPrice(Integer.parseInt(price)).setProductDesc(productDesc).setProductName(productName).setProductId(productId).setCpNotifyUrl(cpNotifyUrl).setExtend(cpOrderId);
        // A final copy is needed so the anonymous callback below can capture the order id.
        final String finalCpOrderId = cpOrderId;

        ZjSdkApi.getInstance().pay(ServiceLocator.instance().getActivity(), payParam, new ZjPayCallBack() {
            @Override
            public void onPaySuccess() {
                ZLog.i(ZOhayoo.TAG, "支付成功:");
                // The completed order is reported to the SDK before the game gets result 0;
                // failure and cancel both report -1.
                List<String> orderIds = new ArrayList<>();
                orderIds.add(finalCpOrderId);
                ZjSdkApi.getInstance().reportOrderComplete(orderIds);
                ZOhayoo.sendCallback(new Runnable() {
                    @Override
                    public void run() {
                        ZOhayoo.OnPayResult(0);
                    }
                });
            }

            @Override
            public void onPayFail(int i, String str) {
                ZLog.i(ZOhayoo.TAG, "支付失败:");
                ZOhayoo.sendCallback(new Runnable() {
                    @Override
                    public void run() {
                        ZOhayoo.OnPayResult(-1);
                    }
                });
            }

            @Override
            public void onPayCancel(String str) {
                ZLog.i(ZOhayoo.TAG, "支付取消:");
                ZOhayoo.sendCallback(new Runnable() {
                    @Override
                    public void run() {
                        ZOhayoo.OnPayResult(-1);
                    }
                });
            }
        });
    }

    public static boolean GetAdIsReady() {
        return isReady;
    }

    public static void SetOhayooUserUniqueID(String userUniqueId) {
        // Replaces every '#' with '-', so "a#b" is sent as "a-b".
        AppLog.setUserUniqueID(userUniqueId.replace("#", "-"));
    }

    /**
     * Posts the runnable to the game thread through IThreadManager; if no manager is registered,
     * the runnable is dropped and never runs.
     */
    private static void sendCallback(Runnable runnable) {
        IThreadManager threadManager = ServiceLocator.instance().get(IThreadManager.class);
        if (threadManager != null) {
            threadManager.runOnGameThread(runnable);
        }
    }

    /**
     * Copies every map entry into a JSON object. A JSONException stops the copying, but the event
     * is still sent with the entries added so far.
     */
    public static void LogEvent(String eventName, Map<String, String> params) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.onEventV3(eventName, json);
    }

    public static void isSwitchAccount() {
        isSwitch = true;
    }

    public static boolean GetIsIdentifyValidated() {
        // Always answers true, whatever the real-name state is.
        return true;
    }

    public static boolean GetIsVisitor() {
        return isVisitor;
    }

    public static String GetUserIdentifyCode() {
        return userIdentifyCode;
    }

    public static String GetUserIdentifyName() {
        return userIdentifyName;
    }

    public static String GetUserMobile() {
        return userMobile;
    }

    /**
     * Both arguments only appear in the log; the event always carries initid 0 under the same name
     * as the init-tracking events.
     */
    public static void gameLogOut(final String str, final String deviceId) {
        ZLog.i(TAG, "jdoe_test java的埋点上传， deviceid : " + deviceId);
        JSONObject json = new JSONObject();
        try {
            json.put("initid", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLog.onEventV3("ohayoo_game_init", json);
    }

    /**
     * Sends the five init fields as given, with no timeinterval, and leaves StartTime unchanged.
     */
    public static void gameInitTracking(final int initId, final String initName, final int initResult, final String initError, final String network) {
        ZLog.i(TAG, "jdoe_test 初始化埋点 完整版");
        JSONObject json = new JSONObject();
        try {
            json.put("initid", initId);
            json.put("initname", initName);
            json.put("initresult", initResult);
            json.put("initerror", initError);
            json.put("network", network);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLog.onEventV3("ohayoo_game_init", json);
    }

    /**
     * Expects at least five underscore-separated fields, id_name_result_error_network. For example
     * "3_load_0_none_wifi" gives initId 3, initResult 0 and network wifi. An underscore inside a
     * field shifts the later ones, and a non-numeric id or result throws.
     */
    public static void gameInitTracking(final String initFields) {
        ZLog.i(TAG, "jdoe_test 测试函数标签 6");
        String[] parts = initFields.split("_");
        final int initId = Integer.parseInt(parts[0]);
        final String initName = parts[1];
        final int initResult = Integer.parseInt(parts[2]);
        final String initError = parts[3];
        final String network = parts[4];
        for (int i = 0; i < 5; i++) {
            ZLog.i(TAG, "jdoe_test 解析字符串" + parts[i]);
        }
        JSONObject json = new JSONObject();
        try {
            json.put("initid", initId);
            json.put("initname", initName);
            json.put("initresult", initResult);
            json.put("initerror", initError);
            json.put("network", network);
            // The interval is computed before StartTime is reset, so each call measures the time
            // since the previous call of this overload, or since class load.
            json.put("timeinterval", System.currentTimeMillis() - StartTime);
            StartTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLog.onEventV3("ohayoo_game_init", json);
    }

    public static void ExitGame() {
        // On a channel exit the activity is finished first, and the process is killed 100 ms later
        // on the main looper. On a game exit a confirm dialog appears: cancel only dismisses it,
        // and confirm kills the process at once.
        ZjSdkApi.getInstance().exit(ServiceLocator.instance().getActivity(), new ZjExitCallBack() {
            @Override
            public void onChannelExit() {
                ServiceLocator.instance().getActivity().finish();
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, 100);
            }

            @Override
            public void onGameExit() {
                new AlertDialog.Builder(ServiceLocator.instance().getActivity()).setMessage("确认退出游戏吗？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setPositiveButton("确认退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }).show();
            }
        });
    }

    public static boolean IsHuaWei() {
        // Calling equals on the literal gives false when the channel id is null.
        return "huawei".equals(ZjSdkApi.getInstance().getChannelId(ServiceLocator.instance().getActivity()));
    }

    public static String GetChannelId() {
        return ZjSdkApi.getInstance().getChannelId(ServiceLocator.instance().getActivity());
    }

    public static boolean IsVandO() {
        String channelId = ZjSdkApi.getInstance().getChannelId(ServiceLocator.instance().getActivity());
        // True when the channel id matches either of the two literals.
        return "oppo".equals(channelId) || "vivo".equals(channelId);
    }

    /**
     * Starts a single reward-video load for the "reward_h" placement. Success stores the ad and
     * sets isReady, while an error clears isReady. Both outcomes log an ohayoo_game_send event
     * whose ad_code is the SDK error code or "2000".
     */
    private static void loadAd() {
        if (isLoadingAd) {
            ZLog.i(TAG, "广告正在加载中...");
            return;
        }
        ZLog.i(TAG, "加载广告");
        ZjRewardAdParams zjRewardAdParams = new ZjRewardAdParams("reward_h");
        zjRewardAdParams.context = ServiceLocator.instance().getActivity();
        zjRewardAdParams.supDeekLink = true;
        zjRewardAdParams.videoPlayOrientation = 0;
        zjRewardAdParams.rewardAmount = 3;
        zjRewardAdParams.rewardName = "屠龙刀";
        // The flag is set before the call, so a loadAd arriving while this load is pending returns
        // early.
        isLoadingAd = true;
        ZjAdApi.getInstance().loadRewardVideo(zjRewardAdParams, new IRewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                ZOhayoo.isLoadingAd = false;
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("ad_type", "激励视频");
                hashMap.put("rit_id", "YOUR_RIT_ID");
                hashMap.put("ad_code", "" + code);
                hashMap.put("result", "失败");
                ZOhayoo.LogEvent("ohayoo_game_send", hashMap);
                ZOhayoo.isReady = false;
            }

            @Override
            public void onRewardVideoAdLoad(ZjRewardVideoAd zjRewardVideoAd) {
                ZOhayoo.zjRewardVideoAd = zjRewardVideoAd;
                ZOhayoo.isLoadingAd = false;
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("ad_type", "激励视频");
                hashMap.put("rit_id", "YOUR_RIT_ID");
                hashMap.put("ad_code", "2000");
                hashMap.put("result", "成功");
                ZOhayoo.LogEvent("ohayoo_game_send", hashMap);
                ZOhayoo.isReady = true;
            }
        });
    }

    /**
     * zjRewardVideoAd must be non-null, so this is only reached through ShowOhayooAd after a
     * successful load. Most handlers call releaseRef, so one shown ad drives a single reward
     * report and a fresh load.
     */
    private static void SetInteractionCallback() {
        zjRewardVideoAd.setInteractionCallback(new ZjRewardVideoAd.InteractionCallback() {
            @Override
            public void onAdShow() {
                ZLog.i(ZOhayoo.TAG, "广告播放");
            }

            @Override
            public void onAdClick(long j) {
                ZLog.i(ZOhayoo.TAG, "广告点击");
                // A click drops the ad reference and readiness but starts no new load.
                ZOhayoo.releaseRef();
            }

            @Override
            public void onVideoPlayStart() {
            }

            @Override
            public void onVideoPlayComplete() {
                ZLog.i(ZOhayoo.TAG, "onVideoPlayComplete");
                ZOhayoo.releaseRef();
                ZOhayoo.sendCallback(new Runnable() {
                    @Override
                    public void run() {
                        // Only report the reward once per shown ad
                        if (!ZOhayoo.isCallback) {
                            ZOhayoo.isCallback = true;
                            ZOhayoo.OnShowAdSuccess();
                        }
                    }
                });
                // Preloads the next ad. Because releaseRef has already cleared isReady,
                // GetAdIsReady stays false until this load succeeds.
                ZOhayoo.loadAd();
            }

            @Override
            public void onReward() {
                ZOhayoo.releaseRef();
                ZOhayoo.sendCallback(new Runnable() {
                    @Override
                    public void run() {
                        if (!ZOhayoo.isCallback) {
                            ZOhayoo.isCallback = true;
                            ZOhayoo.OnShowAdSuccess();
                        }
                    }
                });
                // Same flow as completion: whichever of the two events runs first reports success,
                // and each of them starts a load, which isLoadingAd limits to one at a time.
                ZOhayoo.loadAd();
                ZLog.i(ZOhayoo.TAG, "onReward");
            }

            @Override
            public void onVideoPlaySkip() {
                ZLog.i(ZOhayoo.TAG, "onVideoPlaySkip");
                ZOhayoo.releaseRef();
                // A skip reloads but sends the game no result.
                ZOhayoo.loadAd();
            }

            @Override
            public void onVideoPlayClose(long j) {
                ZLog.i(ZOhayoo.TAG, "onVideoPlayClose");
                ZOhayoo.releaseRef();
                ZOhayoo.loadAd();
                // Only when IsHuaWei is true does closing the video report a failure to the game;
                // on other channels a close sends nothing.
                if (ZOhayoo.IsHuaWei()) {
                    ZOhayoo.sendCallback(new Runnable() {
                        @Override
                        public void run() {
                            ZOhayoo.OnShowAdFail();
                        }
                    });
                }
            }

            @Override
            public void onVideoPlayError(int code, String message) {
                // An error reports failure but starts no load, so the next ad waits for another
                // path that calls loadAd.
                ZOhayoo.releaseRef();
                ZOhayoo.sendCallback(new Runnable() {
                    @Override
                    public void run() {
                        ZOhayoo.OnShowAdFail();
                    }
                });
                ZLog.i(ZOhayoo.TAG, "onVideoPlayError code：" + code + "msg" + message);
            }

            @Override
            public void onLandingPageOpen() {
                // Opening or closing the landing page also drops the ad reference without
                // reloading.
                ZOhayoo.releaseRef();
            }

            @Override
            public void onLandingPageClose() {
                ZOhayoo.releaseRef();
            }
        });
    }

    private static void releaseRef() {
        // Once cleared, GetAdIsReady answers false and ShowOhayooAd needs a new successful load
        // before it can be called again.
        zjRewardVideoAd = null;
        isReady = false;
    }

    /**
     * Needs GetAdIsReady to be true, since show is called on zjRewardVideoAd directly. isCallback
     * is reset and the interaction callback is attached before show, so events from the first
     * frame onward are handled.
     */
    public static void ShowOhayooAd() {
        isCallback = false;
        SetInteractionCallback();
        zjRewardVideoAd.show(ServiceLocator.instance().getActivity());
    }
}
