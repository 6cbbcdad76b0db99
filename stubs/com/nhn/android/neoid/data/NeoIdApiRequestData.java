/*
 * Stand-in for the NeoId sign-in SDK (not rebuilt): one request parameter.
 */
package com.nhn.android.neoid.data;

public class NeoIdApiRequestData {
    public final String key;
    public final String value;
    public final boolean encode;

    public NeoIdApiRequestData(String key, String value, boolean encode) {
        this.key = key;
        this.value = value;
        this.encode = encode;
    }
}
