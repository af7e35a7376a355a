// Stand-in for the ad SDK com.gtsp.adsdk, which no registry serves: it shows no ad and calls the
// callback at once, so that the screens behind an interstitial open.
package com.gtsp.adsdk;

import android.app.Activity;

public class AGTAC_AppManage {
    private static AGTAC_AppManage instance;

    public interface MyCallback {
        void callbackCall();
    }

    public static AGTAC_AppManage getInstance(Activity activity) {
        if (instance == null)
            instance = new AGTAC_AppManage();
        return instance;
    }

    public void show_INTERSTIAL(Activity activity, MyCallback callback) {
        callback.callbackCall();
    }
}
