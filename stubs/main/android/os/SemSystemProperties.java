/*
 * Stand-in for the device vendor's android.os.SemSystemProperties (part of the phone's system
 * image, not available here). It reads android.os.SystemProperties and gives "" for an unset key.
 */
package android.os;

public class SemSystemProperties {

    public static String get(String key) {
        return get(key, "");
    }

    public static String get(String key, String def) {
        String value = SystemProperties.get(key, def);
        return value == null ? "" : value;
    }
}
