/*
 * Routes clicks from several screens through one View.OnClickListener, using the int type given at
 * construction to pick which action runs with the stored target and payload objects. The cases
 * cover removing a geofence, picking a vehicle category, PIN digit entry, login error recovery,
 * opening the alarm-tone picker, previewing a tone, switching the terms language, and a default
 * that passes a DeviceRecord to a FuelCallback. Every branch casts target and payload to the types
 * it expects, so the caller must pair each type with matching objects or the cast throws
 * ClassCastException. The listener keeps no state of its own between clicks; it reads and writes
 * fields on the activity it was given.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fensavik.vision.ui.AddEditVehicleActivity;
import com.fensavik.vision.ui.LockActivity;
import com.fensavik.vision.ui.LoginActivity;
import com.fensavik.vision.ui.SettingsActivity;
import com.fensavik.vision.ui.TermsActivity;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

// Shared click listener; the type selects which screen action runs with the two payloads.
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 to 5 and 7 each have their own case, and any other value goes to
     * the FuelCallback default.
     */
    public final int type;

    /**
     * Usually the activity or callback acted upon; for type 4 it is a ToneSelection, and the
     * SettingsActivity comes in payload instead.
     */
    public final Object target;
    public final Object payload;

    /**
     * The two Object arguments are stored unchecked; their types are only checked by the casts
     * when a click arrives.
     */
    public ActionClickListener(int i, Object target, Object payload) {
        this.type = i;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        // Stays Kotlin Unit on success and is replaced with a Failure when a guarded call throws;
        // cases 4 and 5 inspect it after their try blocks.
        Object unit = kotlin.Unit.INSTANCE;
        switch (this.type) {
            case 0: {
                AddEditVehicleActivity addEditVehicleActivity = (AddEditVehicleActivity) target;
                Geofence geofence = (Geofence) payload;
                String vehicleId = addEditVehicleActivity.vehicleId;
                // Without a vehicle id nothing happens; otherwise Remove hands the activity, id
                // and geofence to RemoveGeofenceListener, and Cancel has no listener, so it only
                // closes the dialog.
                if (vehicleId != null) {
                    new android.app.AlertDialog.Builder(addEditVehicleActivity).setTitle("Remove \"" + geofence.name + "\"?").setPositiveButton("Remove", new RemoveGeofenceListener(addEditVehicleActivity, vehicleId, geofence)).setNegativeButton("Cancel", null).show();
                    break;
                }
                break;
            }
            case 1: {
                AddEditVehicleActivity addEditVehicleActivity2 = (AddEditVehicleActivity) target;
                VehicleType vehicleType = (VehicleType) payload;
                addEditVehicleActivity2.selectCategory(vehicleType);
                break;
            }
            case 2: {
                LockActivity lockActivity = (LockActivity) target;
                TextView textView = (TextView) payload;
                // The digit comes from the key's view tag, so each key view needs a tag whose
                // string form is the digit to append.
                String obj = textView.getTag().toString();
                StringBuilder sb = lockActivity.enteredPin;
                // Input is ignored while a check is queued, during setup, during a lockout or once
                // four digits are held. For example, with "123" entered, tapping 4 makes the
                // length 4, and a fifth tap is dropped.
                if (!lockActivity.pinCheckPending && !lockActivity.pendingSetup && lockActivity.lockoutTimer == null && sb.length() < 4) {
                    StringBuilder sb2 = sb.append(obj);
                    lockActivity.updateDots();
                    if (sb2.length() == 4) {
                        // Setting this flag before posting blocks further digits during the 120 ms
                        // delay before LockRunnable runs the check.
                        lockActivity.pinCheckPending = true;
                        View view2 = lockActivity.dotsText;
                        if (view2 != null) {
                            view2.postDelayed(new LockRunnable(lockActivity, 1), 120L);
                            break;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("dotsText");
                            throw null;
                        }
                    }
                }
                break;
            }
            case 3: {
                LoginActivity loginActivity = (LoginActivity) target;
                ErrorAction errorAction = (ErrorAction) payload;
                // A null target throws NullPointerException here, before any branch runs.
                loginActivity.getClass();
                try {
                    int i = errorAction.ordinal();
                    // Ordinal 0 takes no action. Ordinal 1 opens the system add-account screen
                    // limited to Google accounts. Ordinal 2 opens the Play services store page,
                    // and any other ordinal throws NoWhenBranchMatchedException.
                    if (i != 0) {
                        if (i != 1) {
                            if (i != 2) {
                                throw new NoWhenBranchMatchedException();
                            }
                            try {
                                loginActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.google.android.gms")));
                                break;
                            } catch (ActivityNotFoundException unused) {
                                loginActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")));
                                break;
                            }
                        } else {
                            loginActivity.startActivity(new Intent("android.settings.ADD_ACCOUNT_SETTINGS").putExtra("account_types", new String[]{"com.google"}));
                            break;
                        }
                    }
                } catch (ActivityNotFoundException unused2) {
                    // The add-account hint is shown only for ADD_ACCOUNT; every other action gets
                    // the Play services hint.
                    Toast.makeText(loginActivity, errorAction == ErrorAction.ADD_ACCOUNT ? "Open Settings > Accounts and add a Google account." : "Open Google Play and update Google Play services.", 1).show();
                    break;
                }
                break;
            }
            case 4: {
                ToneSelection toneSelection = (ToneSelection) target;
                SettingsActivity settingsActivity = (SettingsActivity) payload;
                Object obj2 = toneSelection.dialog;
                if (obj2 != null) {
                    ((AlertDialog) obj2).dismiss();
                    Uri uri = AlarmToneUtils.getDefaultTone(settingsActivity);
                    Intent intent = new Intent("android.intent.action.RINGTONE_PICKER");
                    intent.putExtra("android.intent.extra.ringtone.TYPE", 4);
                    intent.putExtra("android.intent.extra.ringtone.TITLE", "Parking alarm tone");
                    intent.putExtra("android.intent.extra.ringtone.SHOW_DEFAULT", true);
                    intent.putExtra("android.intent.extra.ringtone.DEFAULT_URI", uri);
                    intent.putExtra("android.intent.extra.ringtone.SHOW_SILENT", false);
                    // The current selection is passed as the existing tone, so the picker opens
                    // with it marked.
                    intent.putExtra("android.intent.extra.ringtone.EXISTING_URI", AlarmToneUtils.getSelectedTone(settingsActivity));
                    try {
                        settingsActivity.tonePickerLauncher.launch(intent);
                    } catch (Throwable th) {
                        unit = new Failure(th);
                    }
                    // Any throw from launch, such as no activity for the picker intent, is wrapped
                    // in Failure and detected here, which leads to the toast.
                    if (Results.exceptionOrNull(unit) != null) {
                        Toast.makeText(settingsActivity, "No tone picker found on this phone.", 0).show();
                        break;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                    throw null;
                }
                break;
            }
            case 5: {
                SettingsActivity settingsActivity2 = (SettingsActivity) target;
                Uri uri2 = (Uri) payload;
                // Stops any earlier preview first, so taps in quick succession do not play two
                // tones at once.
                settingsActivity2.stopTonePreview();
                MediaPlayer mediaPlayer = null;
                try {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(4).setContentType(4).build());
                    mediaPlayer.setDataSource(settingsActivity2, uri2);
                    mediaPlayer.setOnCompletionListener(new PreviewCompletionListener(settingsActivity2));
                    mediaPlayer.setOnErrorListener(new PreviewErrorListener(settingsActivity2, settingsActivity2));
                    mediaPlayer.setOnPreparedListener(new PreviewPreparedListener());
                    mediaPlayer.prepareAsync();
                    // Assigned only if every setup call returned; any throw releases the player,
                    // leaves previewPlayer null and shows the toast.
                    settingsActivity2.previewPlayer = mediaPlayer;
                } catch (Throwable th2) {
                    unit = new Failure(th2);
                }
                if (unit instanceof Failure) {
                    if (mediaPlayer != null) mediaPlayer.release();
                    settingsActivity2.previewPlayer = null;
                    Toast.makeText(settingsActivity2, "Couldn't play that tone.", 0).show();
                    break;
                }
                break;
            }
            case 7: {
                TermsActivity termsActivity = (TermsActivity) target;
                // The language must be set before loadTerms, which runs right after it.
                termsActivity.language = (String) payload;
                termsActivity.loadTerms();
                break;
            }
            default: {
                ((FuelCallback) target).invoke((DeviceRecord) payload);
                break;
            }
        }
    }
}
