package com.bririnex.shurpg;

import android.content.Context;
import android.os.Build;

/** The second id of the device a save is bound to: its serial number ("unknown" when hidden). */
public final class DeviceInfo {
    public static String getDeviceId(final Context context) {
        // Read fresh on each call rather than cached.
        return Build.SERIAL;
    }
}
