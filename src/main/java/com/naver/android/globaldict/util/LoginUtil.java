/*
 * Signs a user in through the LINE SDK, then exchanges the LINE access token for a NeoId login,
 * reporting failures to a caller-supplied handler. login starts the LINE flow and builds the NeoId
 * token-login request in its completion listener. logout revokes the NeoId token before logging
 * out of LINE, and obtainLoginInfo asks NeoId for the profile. The results of the NeoId steps
 * arrive through the given NeoIdHandler.
 */
package com.naver.android.globaldict.util;

import android.app.Activity;

import com.nhn.android.neoid.NeoIdHandler;
import com.nhn.android.neoid.NeoIdSdkManager;
import com.nhn.android.neoid.data.NeoIdApiRequestData;

import java.util.ArrayList;
import java.util.List;

import jp.line.android.sdk.LineSdkContext;
import jp.line.android.sdk.LineSdkContextManager;
import jp.line.android.sdk.login.LineAuthManager;
import jp.line.android.sdk.login.LineLoginFuture;
import jp.line.android.sdk.login.LineLoginFutureListener;
import jp.line.android.sdk.model.AccessToken;

public class LoginUtil {

    /**
     * Sent to NeoId as the snsClientId value alongside the LINE token.
     */
    private static final String LINE_CHANNELING_ID = "YOUR_LINE_CHANNEL_ID";

    /**
     * 通过LINE登录，再用其Access Token进行NeoId登录
     */
    public static void login(final Activity activity, final NeoIdHandler neoIdHandler, final WeakHandler mLoginFaildHandler) {

        LineSdkContext lineSdkContext = LineSdkContextManager.getSdkContext();
        LineAuthManager authManager = lineSdkContext.getAuthManager();
        // The LINE login completes asynchronously, so login returns before the listener below
        // runs.
        LineLoginFuture future = authManager.login(activity);

        future.addFutureListener(new LineLoginFutureListener() {
            @Override
            public void loginComplete(@SuppressWarnings("rawtypes") LineLoginFuture future) {
                switch (future.getProgress()) {
                    case SUCCESS:
                        try {
                            // **************LINE认证结束************
                            // 取得LINE返回的Access Token
                            AccessToken accessToken = future.getAccessToken();
                            String accessTokenString = accessToken.accessToken;
                            LogUtil.d("success");

                            // LINE认证成功后进行NeoId令牌登录
                            List<NeoIdApiRequestData> requestDataList = new ArrayList<NeoIdApiRequestData>();
                            // The three parameters tell NeoId that the token comes from LINE
                            // (snsCd), which channel it belongs to, and the token itself; each is
                            // built with false as its third argument.
                            requestDataList.add(new NeoIdApiRequestData("snsCd", "line", false));
                            requestDataList.add(new NeoIdApiRequestData("snsClientId", LINE_CHANNELING_ID, false));
                            requestDataList.add(new NeoIdApiRequestData("snsToken", accessTokenString, false));
                            NeoIdSdkManager.startTokenLoginActivity(activity, requestDataList, neoIdHandler);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mLoginFaildHandler.sendEmptyMessage(0);
                        }
                        break;

                    case CANCELED:
                        LogUtil.d("User CANCELED");
                        mLoginFaildHandler.sendEmptyMessage(1);

                        break;

                    default:
                        mLoginFaildHandler.sendEmptyMessage(0);
                        break;
                }
            }
        });
    }

    public static void logout(Activity activity, NeoIdHandler neoIdHandler) {
        // The NeoId token is revoked first and the LINE session logged out after; the NeoId
        // outcome comes back through neoIdHandler.
        NeoIdSdkManager.revokeToken(activity, neoIdHandler);
        LineSdkContext lineSdkContext = LineSdkContextManager.getSdkContext();
        LineAuthManager authManager = lineSdkContext.getAuthManager();
        authManager.logout();
    }

    /**
     * 获取用户信息
     */
    public static void obtainLoginInfo(Activity activity, NeoIdHandler neoIdHandler) {
        // Nothing is returned here; the profile is delivered to neoIdHandler.
        NeoIdSdkManager.getProfile(activity, neoIdHandler);

    }

}
