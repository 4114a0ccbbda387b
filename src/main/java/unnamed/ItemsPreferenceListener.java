package unnamed;

import android.content.SharedPreferences;

// Runs the callback when the "items" key changes or when all keys are cleared (null key).
public final class ItemsPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final Refreshable callback;

    public ItemsPreferenceListener(Refreshable callback) {
        this.callback = callback;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // The null check comes first, so a cleared-preferences callback reaches invoke instead of
        // throwing on equals.
        if (key != null && !key.equals("items")) {
            return;
        }

        this.callback.invoke();
    }
}
