package com.naver.android.globaldict.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Handler;

import com.naver.android.globaldict.AppTestCase;
import com.nhn.android.neoid.NeoIdHandler;
import com.nhn.android.neoid.NeoIdSdkManager;

import java.util.ArrayList;
import java.util.List;

import jp.line.android.sdk.login.LineAuthManager;
import jp.line.android.sdk.login.LineLoginFuture;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginUtilTest extends AppTestCase {
    /**
     * Each entry is one callback call, so the list order is the order in which the callbacks ran.
     */
    private final List<String> results = new ArrayList<String>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final NeoIdHandler neoIdHandler = new NeoIdHandler() {
        @Override
        public void handle(boolean success, String result) {
            results.add(success + " " + result);
        }
    };
    private final WeakHandler failHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(android.os.Message msg) {
            // msg.what is the failure code LoginUtil sends; the tests expect 1 for a cancel and 0
            // for a failure.
            results.add("failed " + msg.what);
            return true;
        }
    });

    @After
    public void noAccount() {
        LineAuthManager.setLoginOutcome(LineLoginFuture.ProgressOfLogin.CANCELED, null);
        NeoIdSdkManager.revokeToken(activity, neoIdHandler);
    }

    @Test
    public void cancelReachesTheFailHandler() throws Exception {
        LoginUtil.login(activity, neoIdHandler, failHandler);
        // The failure arrives as a message on the fail handler, so the test polls until it is
        // recorded instead of asserting at once.
        waitUntil(() -> results.size() == 1);
        assertEquals("[failed 1]", results.toString());
    }

    @Test
    public void lineTokenLogsInToNeoIdAndLogoutRevokesIt() throws Exception {
        LineAuthManager.setLoginOutcome(LineLoginFuture.ProgressOfLogin.SUCCESS, "line-token");
        LoginUtil.login(activity, neoIdHandler, failHandler);
        LoginUtil.obtainLoginInfo(activity, neoIdHandler);
        LoginUtil.logout(activity, neoIdHandler);
        LoginUtil.obtainLoginInfo(activity, neoIdHandler);
        // Expected trace: login hands the LINE token to NeoId, which reports it; getProfile
        // returns the token JSON; logout revokes a live login, so it reports true; the second
        // getProfile finds no token and reports false. The test asserts without waiting, so every
        // result must be appended before the next call returns.
        assertEquals("[true line-token, true {\"snsToken\":\"line-token\"}, true revoked, false not logged in]", results.toString());
    }

    @Test
    public void otherFailureReachesTheFailHandlerWithZero() throws Exception {
        LineAuthManager.setLoginOutcome(LineLoginFuture.ProgressOfLogin.FAILED, null);
        // A FAILED LINE login must give code 0, unlike the 1 that a cancel gives.
        LoginUtil.login(activity, neoIdHandler, failHandler);
        waitUntil(() -> results.size() == 1);
        assertEquals("[failed 0]", results.toString());
    }
}
