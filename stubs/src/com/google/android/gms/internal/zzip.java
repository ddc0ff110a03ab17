// Stand-in for the Google Play services class of this name, which cannot be had from a
// registry: only the member the app calls, runOnUiThread(Runnable).
package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

public class zzip {
    /** Runs the task on the main thread, after what is already queued there. */
    public static void runOnUiThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
