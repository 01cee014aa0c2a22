/*
 * Fires the SHOW_AD request through LocalBroadcastManager, which delivers it only to receivers
 * registered in this process, so the caller needs nothing but a Context.
 */
package com.dornenex.nightmodecam;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Asks for an interstitial from any screen: the camera screen's receiver of SHOW_AD shows it.
 */
public class AdActivity {

    public static void showAd(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(NVApplication.SHOW_AD));
    }
}
