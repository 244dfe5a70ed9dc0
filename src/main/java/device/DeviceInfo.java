/*
 * Returns the device's ANDROID_ID from the secure settings, or null when the setting is absent.
 */
package device;

import android.content.Context;
import android.provider.Settings;

public abstract class DeviceInfo {
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
