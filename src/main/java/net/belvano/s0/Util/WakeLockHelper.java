package net.belvano.s0.Util;

import android.content.Context;
import android.os.PowerManager;

/**
 * Turns the screen on while a message is shown. One wake lock at a time, kept until released.
 */
public class WakeLockHelper {
    private static PowerManager.WakeLock wakeLock;

    public static void WakeUp(Context context) {
        releaseWakeLock();

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "s0:WakeLockHelper");
        wakeLock.acquire();
    }

    public static void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
    }
}
