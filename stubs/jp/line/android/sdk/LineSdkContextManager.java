/*
 * Stand-in for the LINE sign-in SDK (not rebuilt): hands out the one LineSdkContext.
 */
package jp.line.android.sdk;

public class LineSdkContextManager {
    private static final LineSdkContext SDK_CONTEXT = new LineSdkContext();

    public static LineSdkContext getSdkContext() {
        return SDK_CONTEXT;
    }
}
