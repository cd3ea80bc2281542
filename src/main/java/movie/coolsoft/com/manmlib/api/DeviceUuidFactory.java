/*
 * Works out one id per install and keeps it in a static field. The first constructor call reads
 * the id from SharedPreferences; on first run it takes the Android ID instead, or a random UUID
 * when that is empty, and stores it. getDeviceUuid gives null until some constructor has run.
 */
package movie.coolsoft.com.manmlib.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * One id for this install: kept in SharedPreferences, taken from the Android ID where there is
 * one, else a random UUID.
 */
public class DeviceUuidFactory {

    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";

    private static String uuid;

    public DeviceUuidFactory(Context context) {
        if (uuid == null) {
            synchronized (DeviceUuidFactory.class) {
                if (uuid == null) {
                    SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                    String id = prefs.getString(PREFS_DEVICE_ID, null);
                    if (id == null) {
                        id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        if (TextUtils.isEmpty(id)) {
                            id = UUID.randomUUID().toString();
                        }
                        // Once stored, later runs read the id back and never consult the Android
                        // ID again.
                        prefs.edit().putString(PREFS_DEVICE_ID, id).apply();
                    }
                    uuid = id;
                }
            }
        }
    }

    public static String getDeviceUuid() {
        return uuid;
    }
}
