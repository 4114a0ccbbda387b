package unnamed;

import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.LifecycleOwnerKt;

import com.fensavik.vision.ui.ProfileActivity;

import java.io.File;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * The profile screen's clicks: 0 (the avatar) and 1 ("Change photo") open the photo picker, 2
 * removes the photo, 3 checks the form and saves the name and mobile number (MultiTaskSuspendLambda
 * case 2).
 */
public final class ProfileClickListener implements View.OnClickListener {
    public final ProfileActivity activity;
    public final int kind;

    public ProfileClickListener(ProfileActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        ProfileActivity activity = this.activity;
        switch (kind) {
            case 0:
            case 1:
                // The picker is another app: coming back from it does not ask for the app PIN.
                LockState.lockSuppressed = true;
                activity.launchPhotoPicker();
                return;
            case 2:
                new File(activity.getFilesDir(), "profile_photo.jpg").delete();
                activity.loadAvatar();
                return;
            default: {
                EditText nameInput = activity.fullNameInput;
                EditText mobileInput = activity.mobileInput;
                String fullName = nameInput.getText().toString().trim();
                String mobile = mobileInput.getText().toString().trim();
                if (fullName.isEmpty()) {
                    nameInput.setError("Enter your name.");
                    nameInput.requestFocus();
                    return;
                }
                // A mobile number may be left empty; when given it holds digits, spaces, '-' and a
                // leading '+'.
                if (!mobile.isEmpty() && !mobile.matches("\\+?[0-9][0-9 \\-]{5,18}[0-9]")) {
                    mobileInput.setError("Enter a valid mobile number.");
                    mobileInput.requestFocus();
                    return;
                }
                activity.setBusy(true);
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE,
                        CoroutineStart.DEFAULT, new MultiTaskSuspendLambda(activity, fullName, mobile, null, 2));
            }
        }
    }
}
