package com.ss.unifysdk.adbase.bean;

import android.content.Context;

/**
 * Stand-in for the unified game SDK's ad module (not served by any registry): what a reward ad
 * is loaded for.
 */
public class ZjRewardAdParams {
    public final String codeId;
    public Context context;
    public boolean supDeekLink;
    public int videoPlayOrientation;
    public int rewardAmount;
    public String rewardName;

    public ZjRewardAdParams(String codeId) {
        this.codeId = codeId;
    }
}
