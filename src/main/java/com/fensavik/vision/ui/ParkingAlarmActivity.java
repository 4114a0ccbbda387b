/*
 * Shows a parking alarm that can appear over the lock screen and turns the screen on and keeps it
 * on. It names the vehicle and the cause from intent extras. bindIntent fills the texts in
 * onCreate and again for each new intent, so an open alarm screen shows the latest details. The
 * stop and view buttons pass clicks to listener objects holding this activity, and back presses go
 * to a registered callback.
 */
package com.fensavik.vision.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fensavik.vision.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import unnamed.BaseActivity;
import unnamed.LockScreenHelper;
import unnamed.ParkingClickListener;
import unnamed.SimpleBackCallback;

public final class ParkingAlarmActivity extends BaseActivity {
    /**
     * Id from the latest intent; empty when the extra is absent.
     */
    public String vehicleId = "";
    public TextView vehicleText;
    public TextView reasonText;
    public Button stopButton;
    public TextView viewButton;

    /**
     * Needs vehicleText and reasonText bound first, so it runs only after onCreate's view setup.
     */
    public final void bindIntent(Intent intent) {
        String idExtra = intent.getStringExtra("extra_vehicle_id");
        vehicleId = idExtra != null ? idExtra : "";
        String nameExtra = intent.getStringExtra("extra_vehicle_name");
        // A null or blank name falls back to the default text; for example, "  " shows "Your
        // vehicle".
        String vehicleName = nameExtra != null
                ? (StringsKt.isBlank(nameExtra) ? null : nameExtra) != null
                ? nameExtra
                : "Your vehicle"
                : "Your vehicle";
        String reason = intent.getStringExtra("extra_reason");

        TextView vehicleLabel = vehicleText;
        if (vehicleLabel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vehicleText");
            throw null;
        }
        vehicleLabel.setText(vehicleName);

        TextView reasonLabel = reasonText;
        if (reasonLabel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("reasonText");
            throw null;
        }
        // Only the exact values IGNITION and MOVED get specific texts; null or any other reason
        // gets the general line.
        reasonLabel.setText(Intrinsics.areEqual(reason, "IGNITION")
                ? "Ignition turned on while Parking mode was armed."
                : Intrinsics.areEqual(reason, "MOVED")
                ? "The vehicle moved while Parking mode was armed."
                : "Parking mode was disturbed.");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        int flags;
        super.onCreate(savedInstanceState);

        // API 27 and later use the activity-level calls; older versions set the same behaviour
        // through window flags.
        if (Build.VERSION.SDK_INT >= 27) {
            LockScreenHelper.setShowWhenLocked(this);
            LockScreenHelper.setTurnScreenOn(this);
        } else {
            // Turn the screen on, show over the lock screen and dismiss the keyguard.
            flags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            getWindow().addFlags(flags);
        }
        // Added on every version so the screen stays on while the alarm is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_parking_alarm);
        View vehicleText = findViewById(R.id.vehicleText);
        vehicleText.getClass();
        this.vehicleText = (TextView) vehicleText;

        View reasonText = findViewById(R.id.reasonText);
        reasonText.getClass();
        this.reasonText = (TextView) reasonText;

        View stopButton = findViewById(R.id.stopAlarmButton);
        stopButton.getClass();
        this.stopButton = (Button) stopButton;

        View viewButton = findViewById(R.id.viewVehicleButton);
        viewButton.getClass();
        this.viewButton = (TextView) viewButton;

        Button stopBtn = this.stopButton;
        if (stopBtn == null) {
            Intrinsics.throwUninitializedPropertyAccessException("stopButton");
            throw null;
        }
        stopBtn.setOnClickListener(new ParkingClickListener(this, 0));

        TextView viewBtn = this.viewButton;
        if (viewBtn == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewButton");
            throw null;
        }
        viewBtn.setOnClickListener(new ParkingClickListener(this, 1));

        getOnBackPressedDispatcher().addCallback(this, new SimpleBackCallback(true));

        Intent startIntent = getIntent();
        startIntent.getClass();
        bindIntent(startIntent);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        intent.getClass();
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest alarm rather than the one that
        // created the screen.
        setIntent(intent);
        bindIntent(intent);
    }
}
