/*
 * Stand-in for the LINE sign-in SDK (not rebuilt). There is no LINE account on this device, so a
 * login ends CANCELED; only a test's own call to setLoginOutcome makes it end otherwise.
 */
package jp.line.android.sdk.login;

import android.app.Activity;

import jp.line.android.sdk.model.AccessToken;

public class LineAuthManager {
    private static LineLoginFuture.ProgressOfLogin sOutcome = LineLoginFuture.ProgressOfLogin.CANCELED;
    private static String sToken;
    private AccessToken mAccessToken;

    public static void setLoginOutcome(LineLoginFuture.ProgressOfLogin outcome, String accessToken) {
        sOutcome = outcome;
        sToken = accessToken;
    }

    public LineLoginFuture login(Activity activity) {
        if (sOutcome == LineLoginFuture.ProgressOfLogin.SUCCESS) {
            mAccessToken = new AccessToken(sToken);
        }
        return new LineLoginFuture(sOutcome, mAccessToken);
    }

    public void logout() {
        mAccessToken = null;
    }
}
