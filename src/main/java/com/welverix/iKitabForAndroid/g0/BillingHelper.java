/*
 * Keeps a debug-logging switch and a disposed flag; logDebug writes to LogCat only after
 * enableDebugLogging(true), and enableDebugLogging throws once the helper is disposed.
 */
package com.welverix.iKitabForAndroid.g0;

import android.content.Context;
import android.util.Log;

public class BillingHelper {

    boolean mDebugLog = false;
    String mDebugTag = "IabHelper";
    boolean mDisposed = false;

    public BillingHelper(Context ctx, String base64PublicKey) {
        ctx.getApplicationContext();
        // Logging is off when the object is built, so this creation message is never written.
        logDebug("IAB helper created.");
    }

    /**
     * Enables or disables debug logging through LogCat.
     */
    public void enableDebugLogging(boolean enable) {
        checkNotDisposed();
        mDebugLog = enable;
    }

    private void checkNotDisposed() {
        if (mDisposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    void logDebug(String msg) {
        if (mDebugLog) Log.d(mDebugTag, msg);
    }
}
