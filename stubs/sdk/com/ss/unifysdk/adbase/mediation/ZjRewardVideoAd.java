package com.ss.unifysdk.adbase.mediation;

import android.app.Activity;
import android.util.Log;

import com.ss.unifysdk.adbase.bean.ZjRewardAdParams;

/**
 * Stand-in for the unified game SDK's ad module (not served by any registry): a loaded reward ad.
 * Shown, it plays through (show, complete, reward, close) unless the system property
 * unifysdk.adShowError names an error code, which ends it with a play error.
 */
public class ZjRewardVideoAd {
    public interface InteractionCallback {
        void onAdShow();

        void onAdClick(long time);

        void onVideoPlayStart();

        void onVideoPlayComplete();

        void onReward();

        void onVideoPlaySkip();

        void onVideoPlayClose(long time);

        void onVideoPlayError(int code, String message);

        void onLandingPageOpen();

        void onLandingPageClose();
    }

    private final ZjRewardAdParams params;
    private InteractionCallback callback;

    public ZjRewardVideoAd(ZjRewardAdParams params) {
        this.params = params;
    }

    public void setInteractionCallback(InteractionCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        String error = System.getProperty("unifysdk.adShowError");
        Log.i("UnifyAd", "show " + params.codeId + (error == null ? "" : " failed: " + error));
        callback.onAdShow();
        if (error != null) {
            callback.onVideoPlayError(Integer.parseInt(error), "play failed");
            return;
        }
        callback.onVideoPlayStart();
        callback.onVideoPlayComplete();
        callback.onReward();
        callback.onVideoPlayClose(System.currentTimeMillis());
    }
}
