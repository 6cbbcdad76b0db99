package com.naver.android.globaldict.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Delivers messages on the main looper to a callback. The inner Handler is static and holds the
 * callback weakly, so a pending message does not keep an Activity alive; this object holds the
 * callback strongly for as long as its owner keeps it.
 */
public class WeakHandler {
    private final Handler.Callback mCallback;
    private final Handler mHandler;

    public WeakHandler(Handler.Callback callback) {
        mCallback = callback;
        mHandler = new CallbackHandler(new WeakReference<Handler.Callback>(callback));
    }

    public boolean sendMessage(Message msg) {
        return mHandler.sendMessage(msg);
    }

    public boolean sendEmptyMessage(int what) {
        return mHandler.sendEmptyMessage(what);
    }

    public boolean sendMessageDelayed(Message msg, long delayMillis) {
        return mHandler.sendMessageDelayed(msg, delayMillis);
    }

    private static class CallbackHandler extends Handler {
        private final WeakReference<Handler.Callback> mCallbackRef;

        CallbackHandler(WeakReference<Handler.Callback> callbackRef) {
            super(Looper.getMainLooper());
            mCallbackRef = callbackRef;
        }

        @Override
        public void handleMessage(Message msg) {
            Handler.Callback callback = mCallbackRef.get();
            if (callback != null) {
                callback.handleMessage(msg);
            }
        }
    }
}
