package com.ss.unifysdk.adbase;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ss.unifysdk.adbase.bean.ZjRewardAdParams;
import com.ss.unifysdk.adbase.listener.IRewardVideoAdListener;
import com.ss.unifysdk.adbase.mediation.ZjRewardVideoAd;

/**
 * Stand-in for the unified game SDK's ad module (not served by any registry). A reward ad loads,
 * answering on the main thread, unless the system property unifysdk.adLoadError names an error
 * code. Logged under "UnifyAd".
 */
public class ZjAdApi {
    private static final ZjAdApi instance = new ZjAdApi();

    public static ZjAdApi getInstance() {
        return instance;
    }

    public void loadRewardVideo(final ZjRewardAdParams params, final IRewardVideoAdListener listener) {
        final String error = System.getProperty("unifysdk.adLoadError");
        Log.i("UnifyAd", "loadRewardVideo " + params.codeId + " reward " + params.rewardAmount + " "
                + params.rewardName + (error == null ? " loaded" : " failed: " + error));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (error == null) {
                    listener.onRewardVideoAdLoad(new ZjRewardVideoAd(params));
                } else {
                    listener.onError(Integer.parseInt(error), "load failed");
                }
            }
        });
    }
}
