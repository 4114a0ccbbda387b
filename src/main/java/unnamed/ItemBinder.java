package unnamed;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import com.fensavik.vision.ui.NotificationsActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Kind 3: the inbox's long-press action. After a confirmation the alert is removed from the
 * stored list; the inbox reloads through its preference listener.
 */
public final class ItemBinder implements NotificationActionHandler {
    public final int kind;
    public final NotificationsActivity activity;

    public ItemBinder(int kind, NotificationsActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object value) {
        NotificationItem item = (NotificationItem) value;
        NotificationsActivity activity = this.activity;
        new AlertDialog.Builder(activity)
                .setTitle("Delete this alert?")
                .setMessage(item.title)
                .setPositiveButton("Delete", (dialog, which) -> {
                    deleteAlert(activity, item.id);
                    activity.reloadNotifications();
                })
                .setNegativeButton("Cancel", null)
                .show();
        return kotlin.Unit.INSTANCE;
    }

    /** Removes the stored alert with this id, under the lock the other alert writers take. */
    public static void deleteAlert(NotificationsActivity activity, String id) {
        synchronized (AlertLocationHelper.instance) {
            SharedPreferences prefs = AlertLocationHelper.getAlertPreferences(activity);
            JSONArray items = AlertLocationHelper.loadAlertItems(prefs);
            JSONArray kept = new JSONArray();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null && !id.equals(item.optString("id"))) {
                    kept.put(item);
                }
            }
            prefs.edit().putString("items", kept.toString()).apply();
        }
    }
}
