/*
 * One listener type serves several settings rows, and actionId, fixed at construction, picks the
 * branch. The branches open the terms screen in view-only mode, open a URL from a string resource,
 * and confirm account deletion or logout by handing SettingsDialogListener codes 0 and 1 to the
 * dialogs. They also open the profile screen and start the lock screen through the activity's
 * launcher. Any other id builds an alarm tone picker whose rows share one DialogHolder.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fensavik.vision.ui.ProfileActivity;
import com.fensavik.vision.ui.SettingsActivity;
import com.fensavik.vision.ui.TermsActivity;

import java.util.ArrayList;

public final class SettingsClickListener implements View.OnClickListener {
    /**
     * Values 0 to 5 have their own branches; any other value opens the tone picker.
     */
    public final int actionId;
    public final SettingsActivity activity;

    public SettingsClickListener(SettingsActivity settingsActivity, int actionId) {
        this.actionId = actionId;
        this.activity = settingsActivity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.actionId;
        SettingsActivity settingsActivity = this.activity;
        switch (action) {
            case 0: {
                settingsActivity.startActivity(new Intent(settingsActivity, TermsActivity.class).putExtra("extra_view_only", true));
                return;
            }
            case 1: {
                String url = settingsActivity.getString(2131886283);
                // If no app can handle the VIEW intent, a short toast is shown (duration 0 is
                // Toast.LENGTH_SHORT).
                try {
                    settingsActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                }
                catch (ActivityNotFoundException activityNotFoundException) {
                    Toast.makeText(settingsActivity, "No browser app found.", 0).show();
                }
                return;
            }
            case 2: {
                // Only the positive button acts; Cancel has a null listener and just dismisses the
                // dialog.
                new AlertDialog.Builder(settingsActivity).setTitle("Delete your account?").setMessage("This permanently deletes your Larkspur Fleet account, your vehicles, paired devices, location history and geofence zones. It cannot be undone.").setPositiveButton("Continue", new SettingsDialogListener(settingsActivity, 0)).setNegativeButton("Cancel", null).show();
                return;
            }
            case 3: {
                new AlertDialog.Builder(settingsActivity).setTitle("Log out?").setMessage("You'll need to sign in with Google again to see your vehicles.").setPositiveButton("Log out", new SettingsDialogListener(settingsActivity, 1)).setNegativeButton("Cancel", null).show();
                return;
            }
            case 4: {
                settingsActivity.startActivity(new Intent(settingsActivity, ProfileActivity.class));
                return;
            }
            case 5: {
                // The activity builds the intent with argument 1 and launches it through its
                // registered lockScreenLauncher.
                settingsActivity.lockScreenLauncher.launch(settingsActivity.lockIntent(1));
                return;
            }
            default: {
                // Builds the alarm tone picker dialog
                Uri uri = AlarmToneUtils.getSelectedTone(settingsActivity);
                // Density converts dp to pixels; at 2.75, 4dp becomes 11px, 20dp becomes 55px and
                // 12dp becomes 33px after truncation.
                float f = settingsActivity.getResources().getDisplayMetrics().density;
                ArrayList list = new ArrayList<>();
                LinearLayout layout = new LinearLayout(settingsActivity);
                // 1 is LinearLayout.VERTICAL, so the rows stack.
                layout.setOrientation(1);
                int n = (int)(4.0f * f);
                layout.setPadding((int)(20.0f * f), n, (int)(12.0f * f), n);
                // The holder's dialog stays null until the assignment after create, so the row and
                // picker listeners built first can reach the dialog only once it exists.
                DialogHolder holder = new DialogHolder();
                // Both rows get the same list, selected URI, density and holder, and differ only
                // in label and tone.
                layout.addView(SettingsActivity.createToneRow(settingsActivity, list, uri, f, holder, "Default", AlarmToneUtils.getDefaultTone(settingsActivity)));
                layout.addView(SettingsActivity.createToneRow(settingsActivity, list, uri, f, holder, "Loud siren", AlarmToneUtils.getSirenTone(settingsActivity)));
                TextView textView = new TextView(settingsActivity);
                textView.setText("Choose from phone\u2026");
                textView.setTextSize(16.0f);
                int n4 = (int)(f * 18.0f);
                textView.setPadding(0, n4, 0, (int)(14.0f * f));
                textView.setOnClickListener(new ActionClickListener(4, holder, settingsActivity));
                layout.addView(textView);
                // The dismiss listener runs on Cancel as well as on any other way the dialog
                // closes.
                Dialog dialog = new AlertDialog.Builder(settingsActivity).setTitle("Parking alarm tone").setView(layout).setNegativeButton("Cancel", null).setOnDismissListener(new AlarmToneDismissListener(settingsActivity)).create();
                holder.dialog = dialog;
                dialog.show();
                return;
            }
        }
    }

}
