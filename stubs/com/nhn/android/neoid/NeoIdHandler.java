/*
 * Stand-in for the NeoId sign-in SDK (not rebuilt): receives the outcome of each NeoId call.
 */
package com.nhn.android.neoid;

public interface NeoIdHandler {
    void handle(boolean success, String result);
}
