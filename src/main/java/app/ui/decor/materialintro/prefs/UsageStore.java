package app.ui.decor.materialintro.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers which intros (by usage id) the user has seen, so each shows once.
 */
public class UsageStore {
    public static final String PREFS_NAME = "material_intro_preferences";

    public final SharedPreferences sharedPreferences;

    public UsageStore(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean hasUsed(String usageId) {
        return sharedPreferences.getBoolean(usageId, false);
    }

    public void markUsed(String usageId) {
        sharedPreferences.edit().putBoolean(usageId, true).apply();
    }
}
