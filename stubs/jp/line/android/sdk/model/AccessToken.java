/*
 * Stand-in for the LINE sign-in SDK (not rebuilt).
 */
package jp.line.android.sdk.model;

public class AccessToken {
    public final String accessToken;

    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
