/*
 * Stand-in for the LINE sign-in SDK (not rebuilt): a login that has already ended.
 */
package jp.line.android.sdk.login;

import jp.line.android.sdk.model.AccessToken;

public class LineLoginFuture {
    public enum ProgressOfLogin { STARTED, SUCCESS, CANCELED, FAILED }

    private final ProgressOfLogin progress;
    private final AccessToken accessToken;

    LineLoginFuture(ProgressOfLogin progress, AccessToken accessToken) {
        this.progress = progress;
        this.accessToken = accessToken;
    }

    public ProgressOfLogin getProgress() {
        return progress;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void addFutureListener(LineLoginFutureListener listener) {
        listener.loginComplete(this);
    }
}
