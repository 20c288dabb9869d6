package com.ss.unifysdk.adbase;

import android.util.Log;

import com.ss.unifysdk.adbase.bean.ZjRewardAdParams;
import com.ss.unifysdk.adbase.listener.IRewardVideoAdListener;
import com.ss.unifysdk.adbase.mediation.ZjRewardVideoAd;

/**
 * Stand-in for the unified game SDK's ad module (not served by any registry). A reward ad loads
 * unless the system property unifysdk.adLoadError names an error code. Logged under "UnifyAd".
 */
public class ZjAdApi {
    private static final ZjAdApi instance = new ZjAdApi();

    public static ZjAdApi getInstance() {
        return instance;
    }

    public void loadRewardVideo(ZjRewardAdParams params, IRewardVideoAdListener listener) {
        String error = System.getProperty("unifysdk.adLoadError");
        Log.i("UnifyAd", "loadRewardVideo " + params.codeId + " reward " + params.rewardAmount + " "
                + params.rewardName + (error == null ? " loaded" : " failed: " + error));
        if (error == null) {
            listener.onRewardVideoAdLoad(new ZjRewardVideoAd(params));
        } else {
            listener.onError(Integer.parseInt(error), "load failed");
        }
    }
}
