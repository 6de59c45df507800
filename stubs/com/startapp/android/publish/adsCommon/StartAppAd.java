// Stand-in for the StartApp ad SDK, which is an ad service and is not rebuilt here: it shows no ads.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {
    public StartAppAd(Context context) {
    }

    public static void onBackPressed(Context context) {
    }

    public void onBackPressed() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void showAd() {
    }
}
