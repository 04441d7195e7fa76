package net.belvano.s0.Util;

import android.content.Context;

import java.util.UUID;

/**
 * The installation's id: a random UUID made on the first call and kept in the app's
 * preferences, so every later call (also after a restart) returns the same one.
 */
public class DeviceId {
    private static final String PREF_DEVICE_UUID = "DeviceUuid";

    private Context context;

    public DeviceId(Context context) {
        this.context = context;
    }

    public UUID getDeviceUuid() {
        String stored = AppUtil.GetSharedPreferences(context, PREF_DEVICE_UUID);
        if ("".equals(stored)) {
            stored = UUID.randomUUID().toString();
            AppUtil.SetSharedPreferences(context, PREF_DEVICE_UUID, stored);
        }
        return UUID.fromString(stored);
    }
}
