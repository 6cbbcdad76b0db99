/*
 * Classifies the device's active network as a small int code, using ConnectivityManager from the
 * application context.
 */
package com.naver.android.globaldict.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.naver.android.globaldict.GlobalDictApplication;

public class NetworkUtil {

    /**
     * @return 0 no connection, 1 wifi, 2 another network
     */
    public static int checkNetworkStatus() {
        ConnectivityManager cm = (ConnectivityManager) GlobalDictApplication.getCurrentApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing service, no active network or a network that is not yet connected all give 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than wifi, such as mobile, gives 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
