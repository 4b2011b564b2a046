/*
 * Static accessors over one SharedPreferences file; init must run before any getter or setter,
 * because preferences is null until then. Setters use apply, so new values are readable at once
 * and reach disk later. CameraEngine reads them on every refresh and capture.
 */
package net.prisario.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The effects that the camera engine renders, kept in SharedPreferences: the filter index
 * (0..24), vignette, lens blur and its level (0 low, 1 high).
 */
public class EffectSettings {
    /**
     * Shared by all callers; init sets it, and so does applyFilter.
     */
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("effect_settings", Context.MODE_PRIVATE);
    }

    public static int getFilter() {
        return preferences.getInt("filter", 0);
    }

    public static void setFilter(int filter) {
        preferences.edit().putInt("filter", filter).apply();
    }

    public static boolean isVignetteEnabled() {
        return preferences.getBoolean("vignette", false);
    }

    public static void setVignetteEnabled(boolean enabled) {
        preferences.edit().putBoolean("vignette", enabled).apply();
    }

    public static boolean isLensBlurEnabled() {
        return preferences.getBoolean("lensBlur", false);
    }

    public static void setLensBlurEnabled(boolean enabled) {
        preferences.edit().putBoolean("lensBlur", enabled).apply();
    }

    public static int getLensBlurLevel() {
        // CameraEngine treats every value other than 1 as the low level.
        return preferences.getInt("lensBlurLevel", 0);
    }

    public static void setLensBlurLevel(int level) {
        preferences.edit().putInt("lensBlurLevel", level).apply();
    }

    public static void applyFilter(Context context, int filter, boolean vignette, boolean lensBlur) {
        // Calls init itself, so it works even before any other init. Its single apply writes the
        // three values together and leaves lensBlurLevel unchanged.
        init(context);
        preferences.edit().putInt("filter", filter).putBoolean("vignette", vignette)
                .putBoolean("lensBlur", lensBlur).apply();
    }
}
