/*
 * Typed wrapper over one private SharedPreferences file, addressed by AdKey so callers pass no raw
 * strings. Each write goes through a single shared editor and is applied at once.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

public class AdsPreferences {

    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;

    public AdsPreferences(Context context) {
        prefs = context.getSharedPreferences("AdsPreferences", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public boolean contains(AdKey key) {
        return prefs.contains(key.getKey());
    }
    
    /**
     * True as soon as the key exists at all, so setOldUser(false) still makes this return true.
     */
    public boolean isOldUser() {
        return contains(AdKey.IS_OLD_USER);
    }

    public void setOldUser(boolean isOldUser) {
        putBoolean(AdKey.IS_OLD_USER, isOldUser);
    }

    public void putInt(AdKey key, int value) {
        // apply() queues the disk write and returns at once, and a following getInt on prefs
        // already sees the new value.
        editor.putInt(key.getKey(), value);
        editor.apply();
    }

    public void putBoolean(AdKey key, boolean value) {
        editor.putBoolean(key.getKey(), value);
        editor.apply();
    }

    public int getInt(AdKey key, int defaultValue) {
        return prefs.getInt(key.getKey(), defaultValue);
    }
    public boolean getBoolean(AdKey key, boolean defaultValue) {
        return prefs.getBoolean(key.getKey(), defaultValue);
    }
}
