// Stand-in for the StartApp ad SDK, which is an ad service and is not rebuilt here: it shows no ads.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
    /**
     * appId and returnAds are ignored here, unlike the real SDK.
     */
    public static void init(Context context, String appId, boolean returnAds) {
    }
}
