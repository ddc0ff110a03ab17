/*
 * Gives a 50 ms vibration; when the vibrator service comes back null the call does nothing.
 */
package com.galdenor.dukacare;

import android.content.Context;
import android.os.Vibrator;

public class Utils {
    private static final long VIBRATE_MILLIS = 50;

    /** A short buzz to confirm a cart change. */
    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(VIBRATE_MILLIS);
        }
    }
}
