package com.ss.unifysdk.adbase.listener;

import com.ss.unifysdk.adbase.mediation.ZjRewardVideoAd;

/**
 * Stand-in for the unified game SDK's ad module (not served by any registry): the result of a
 * reward ad load.
 */
public interface IRewardVideoAdListener {
    void onError(int code, String message);

    void onRewardVideoAdLoad(ZjRewardVideoAd rewardVideoAd);
}
