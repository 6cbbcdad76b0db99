/*
 * Stand-in for the LINE sign-in SDK (not rebuilt).
 */
package jp.line.android.sdk.login;

public interface LineLoginFutureListener {
    void loginComplete(LineLoginFuture future);
}
