/*
 * Stand-in for the NeoId sign-in SDK (not rebuilt). A token login succeeds only with a LINE token
 * ("snsCd" line and a "snsToken"); the profile is there only while that login holds; a revoke
 * ends it.
 */
package com.nhn.android.neoid;

import android.app.Activity;

import com.nhn.android.neoid.data.NeoIdApiRequestData;

import java.util.List;

public class NeoIdSdkManager {
    private static String sSnsToken;

    public static void startTokenLoginActivity(Activity activity, List<NeoIdApiRequestData> requestDataList, NeoIdHandler handler) {
        String snsCd = null;
        String snsToken = null;
        for (NeoIdApiRequestData data : requestDataList) {
            if ("snsCd".equals(data.key)) {
                snsCd = data.value;
            } else if ("snsToken".equals(data.key)) {
                snsToken = data.value;
            }
        }
        if ("line".equals(snsCd) && snsToken != null && snsToken.length() > 0) {
            sSnsToken = snsToken;
            handler.handle(true, snsToken);
        } else {
            handler.handle(false, "no LINE token");
        }
    }

    public static void getProfile(Activity activity, NeoIdHandler handler) {
        handler.handle(sSnsToken != null, sSnsToken != null ? "{\"snsToken\":\"" + sSnsToken + "\"}" : "not logged in");
    }

    public static void revokeToken(Activity activity, NeoIdHandler handler) {
        boolean wasLoggedIn = sSnsToken != null;
        sSnsToken = null;
        handler.handle(wasLoggedIn, "revoked");
    }
}
