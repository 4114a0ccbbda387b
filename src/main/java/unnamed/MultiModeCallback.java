/*
 * Bundles several unrelated callbacks into one class that picks a behaviour from an integer tag
 * fixed at construction. The same object can be handed out as any of five callback interfaces, and
 * `accept`, `awaitResult` and `onSuccess` each switch on `tag` and cast `target` to the type that
 * branch expects. Through `accept` it handles a geofence picker result, a permissions result, a
 * returned terms version and a picked profile photo. Through `awaitResult` it turns a finished
 * task into a string. Through `onSuccess` it forwards a value to a stored handler. A tag paired
 * with the wrong kind of target, or with a method that has no branch for it, ends in a default
 * branch whose cast throws `ClassCastException`.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;
import androidx.credentials.playservices.HiddenActivity;

import com.fensavik.vision.ui.AddEditVehicleActivity;
import com.fensavik.vision.ui.DashboardActivity;
import com.fensavik.vision.ui.GeofencePickerActivity;
import com.fensavik.vision.ui.LoginActivity;
import com.fensavik.vision.ui.ProfileActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class MultiModeCallback implements RequestSender, ResultConsumer, SuccessListener, CallableTask, OnCompleteHandler {

    /**
     * Read by every dispatching method, so the tag must match both the runtime type of `target`
     * and the method the object is registered through.
     */
    public final int tag;
    public final Object target;

    public MultiModeCallback(int i, Object obj) {
        this.tag = i;
        this.target = obj;
    }

    /**
     * Tag 0 receives an activity result from the geofence picker, tag 6 a permissions map, tag 14
     * a terms screen result, and any other tag a content `Uri` for a profile photo.
     */
    @Override
    public final void accept(Object obj) {
        switch (this.tag) {
            case 0: {
                AddEditVehicleActivity activity = (AddEditVehicleActivity) this.target;
                ActivityResultData result = (ActivityResultData) obj;
                Intent data = result.data;
                if (result.resultCode == Activity.RESULT_OK && data != null) {
                    String stringExtra = data.getStringExtra("name");
                    String name = stringExtra == null ? "Geofence" : stringExtra;
                    // A missing extra gives 0.0 for lat or lng and 200 for radius, so a result
                    // without coordinates is still saved at 0,0.
                    double lat = data.getDoubleExtra("lat", 0.0);
                    double lng = data.getDoubleExtra("lng", 0.0);
                    int radius = data.getIntExtra("radius", 200);
                    String vehicleId = activity.vehicleId;
                    // Without a vehicle id, the picked geofence is dropped silently.
                    if (vehicleId != null) {
                        CoroutineLauncher.launch(LifecycleScopes.scopeOf(activity), null,
                                new SaveGeofenceJob(activity, vehicleId, name, lat, lng, radius, null), 3);
                    }
                }
                return;
            }
            case 6: {
                GeofencePickerActivity activity = (GeofencePickerActivity) this.target;
                Map map = (Map) obj;
                // Only signals the activity; the map of individual grants is not examined here.
                activity.onPermissionsResult();
                return;
            }
            case 14: {
                LoginActivity activity = (LoginActivity) this.target;
                ActivityResultData result = (ActivityResultData) obj;
                Intent data = result.data;
                String termsVersion;
                if (data != null) {
                    termsVersion = data.getStringExtra("terms_version");
                } else {
                    termsVersion = null;
                }
                // A blank or missing version, or any result other than `RESULT_OK`, leaves the
                // screen unchanged.
                if (result.resultCode == Activity.RESULT_OK && termsVersion != null && !TextChecks.isBlank(termsVersion)) {
                    // A different terms version must be agreed to again
                    if (!Checks.areEqual(activity.termsVersion, termsVersion)) {
                        CompoundButton button = activity.termsCheckbox;
                        if (button == null) {
                            // If this helper returns instead of throwing, `throw null` still ends
                            // the path before the null view is used; the same pattern guards the
                            // two views below.
                            Checks.throwUninitialized("termsCheckbox");
                            throw null;
                        }
                        button.setChecked(false);
                    }
                    // Stored after the comparison above, so the next result is checked against
                    // this version.
                    activity.termsVersion = termsVersion;
                    TextView hintText = activity.termsHintText;
                    if (hintText == null) {
                        Checks.throwUninitialized("termsHintText");
                        throw null;
                    }
                    hintText.setText("Thank you for reading. Tick the box to agree.");
                    activity.showStatus(
                            "Thank you for reading the Terms. Now tick the box to agree, then tap Continue with Google.",
                            false, null, false);
                    View termsRow = activity.termsRow;
                    if (termsRow == null) {
                        Checks.throwUninitialized("termsRow");
                        throw null;
                    }
                    // Posting defers the runnable until the row's current layout and message pass
                    // has run.
                    termsRow.post(new MultiModeRunnable(8, termsRow));
                }
                return;
            }
            default: {
                // The null check below means a cancelled pick, which delivers a null `Uri`, does
                // nothing.
                ProfileActivity activity = (ProfileActivity) this.target;
                Uri uri = (Uri) obj;
                if (uri != null) {
                    boolean saved;
                    try {
                        ContentResolver contentResolver = activity.getContentResolver();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first pass reads only the image size, so the full image is not
                        // loaded just to measure it.
                        options.inJustDecodeBounds = true;
                        try (InputStream stream = contentResolver.openInputStream(uri)) {
                            if (stream != null) {
                                BitmapFactory.decodeStream(stream, null, options);
                            }
                        }
                        // Largest power-of-two sample size that keeps both sides at 512 px or more
                        int sampleSize = 1;
                        // Example: a 4000×3000 image passes at 2 (2000×1500) and at 4 (1000×750),
                        // then stops at 8 because 500 < 512. It decodes at 1000×750. A width or
                        // height that is zero, negative or under 1024 ends the loop at 1.
                        while (true) {
                            int next = sampleSize * 2;
                            if (options.outWidth / next < 512 || options.outHeight / next < 512) {
                                break;
                            }
                            sampleSize = next;
                        }
                        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                        decodeOptions.inSampleSize = sampleSize;
                        Bitmap bitmap = null;
                        // The stream is opened a second time because the first one was consumed by
                        // the bounds pass.
                        try (InputStream stream = contentResolver.openInputStream(uri)) {
                            if (stream != null) {
                                bitmap = BitmapFactory.decodeStream(stream, null, decodeOptions);
                            }
                        }
                        // A null bitmap covers both a stream the resolver could not open and data
                        // that would not decode.
                        if (bitmap == null) {
                            saved = false;
                        } else {
                            int rotation = CommonUtils.readRotationDegrees(activity, uri);
                            // The rotation is applied before cropping, so the square is taken from
                            // the upright image.
                            if (rotation != 0) {
                                Matrix matrix = new Matrix();
                                matrix.postRotate(rotation);
                                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                        bitmap.getHeight(), matrix, true);
                            }
                            // Center square crop
                            int min = Math.min(bitmap.getWidth(), bitmap.getHeight());
                            // For the 1000×750 example, the square is 750×750, offset 125 px from
                            // the left and 0 px from the top.
                            Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - min) / 2,
                                    (bitmap.getHeight() - min) / 2, min, min);
                            // Each successful pick overwrites the same file in app-private
                            // storage, so only the latest photo is kept.
                            try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(),
                                    "profile_photo.jpg"))) {
                                cropped.compress(Bitmap.CompressFormat.JPEG, 88, out);
                            }
                            saved = true;
                        }
                    } catch (Throwable e) {
                        saved = false;
                    }
                    if (saved) {
                        // The avatar is reloaded only after the JPEG has been written and closed.
                        activity.loadAvatar();
                    } else {
                        Toast.makeText(activity, "Could not use that photo.", 1).show();
                    }
                }
                return;
            }
        }
    }

    /**
     * Tag 7 checks a string task result against an expected suffix; any other tag unpacks a
     * registration reply from a completed task.
     */
    @Override
    public final Object awaitResult(PendingTask task) throws IOException, ExecutionException {
        Object result;
        switch (this.tag) {
            case 7:
                String str2 = (String) this.target;
                if (task.isSuccessful()) {
                    String str3 = (String) task.getResult();
                    // The expected value in `target` is returned, not the task's own string. An
                    // empty result, or one that does not end with `target`, fails.
                    if (!TextUtils.isEmpty(str3) && str3.endsWith(str2)) {
                        return str2;
                    }
                    throw new ExecutionException(new IllegalArgumentException("Unexpected Error: FID NOT matching!"));
                }
                // A failed task has its own exception wrapped, so callers always see an
                // `ExecutionException` on this path.
                throw new ExecutionException(task.getException());
            default:
                // The cast assumes the task is a `CompletedTask`; it needs the lock and the
                // completion flags held on that class.
                CompletedTask completedTask = (CompletedTask) task;
                // The fields are read under the task's lock so the complete, canceled, exception
                // and result values form one consistent snapshot.
                synchronized (completedTask.lock) {
                    // Fails through this helper when called on a task that has not finished, so
                    // this branch must run only after completion.
                    CommonUtils.checkState("Task is not yet complete", completedTask.complete);
                    if (completedTask.canceled) {
                        throw new CancellationException("Task is already canceled.");
                    }
                    // The checks run in a fixed order: cancellation wins, then an `IOException` is
                    // rethrown unchanged, then any other exception is wrapped in `TaskException`.
                    if (IOException.class.isInstance(completedTask.exception)) {
                        throw IOException.class.cast(completedTask.exception);
                    }
                    Exception exc = completedTask.exception;
                    if (exc != null) {
                        throw new TaskException(exc);
                    }
                    result = completedTask.result;
                }
                Bundle bundle = (Bundle) result;
                if (bundle != null) {
                    // The keys are tried in order, so a bundle holding both `registration_id` and
                    // `unregistered` yields the registration id.
                    String string = bundle.getString("registration_id");
                    if (string != null) {
                        return string;
                    }
                    String string2 = bundle.getString("unregistered");
                    if (string2 != null) {
                        return string2;
                    }
                    String string3 = bundle.getString("error");
                    // The exact value `"RST"` is mapped to its own `INSTANCE_ID_RESET` message;
                    // any other non-null error text becomes the `IOException` message as is.
                    if ("RST".equals(string3)) {
                        throw new IOException("INSTANCE_ID_RESET");
                    }
                    // A bundle with none of the three keys is logged with a fresh stack trace and
                    // reported as `SERVICE_NOT_AVAILABLE`.
                    if (string3 == null) {
                        Log.w("FirebaseMessaging", "Unexpected response: " + String.valueOf(bundle), new Throwable());
                        throw new IOException("SERVICE_NOT_AVAILABLE");
                    }
                    throw new IOException(string3);
                }
                // A null result, as from a task that completed without a value, is treated the
                // same as an unrecognised reply.
                throw new IOException("SERVICE_NOT_AVAILABLE");
        }
    }

    /**
     * Tags 4 and 5 expect an `ActivityResultHandler` target; every other tag expects a
     * `TaskCompleter`. In both cases the success value is passed on unchanged.
     */
    @Override
    public final void onSuccess(Object obj) {
        switch (this.tag) {
            case 4: {
                ActivityResultHandler activityResultHandler = (ActivityResultHandler) this.target;
                activityResultHandler.invoke(obj);
                return;
            }
            case 5: {
                ActivityResultHandler activityResultHandler = (ActivityResultHandler) this.target;
                activityResultHandler.invoke(obj);
                return;
            }
            case 9: {
                TaskCompleter taskCompleter = (TaskCompleter) this.target;
                taskCompleter.invoke(obj);
                return;
            }
            case 10: {
                TaskCompleter taskCompleter2 = (TaskCompleter) this.target;
                taskCompleter2.invoke(obj);
                return;
            }
            case 11: {
                TaskCompleter taskCompleter3 = (TaskCompleter) this.target;
                taskCompleter3.invoke(obj);
                return;
            }
            default: {
                TaskCompleter taskCompleter4 = (TaskCompleter) this.target;
                taskCompleter4.invoke(obj);
                return;
            }
        }
    }
}
