/*
 * Shows and edits a profile: name, mobile, email, and a round avatar taken from a saved photo file
 * or drawn from initials. onCreate binds the views, rounds the avatar, and wires four click
 * targets to listeners coded 0 to 3. It then draws the avatar, disables the save and photo buttons
 * through setBusy(true), and launches a suspend block in the lifecycle scope, which is cancelled
 * when the activity is destroyed. Picked images come back through the launcher registered in the
 * constructor. One photo file in the app's files directory decides both the avatar image and
 * whether the remove button shows.
 */
package com.fensavik.vision.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fensavik.vision.R;
import com.google.android.material.imageview.ShapeableImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import unnamed.BackendRepository;
import unnamed.BaseActivity;
import unnamed.ContinuationErrors;
import com.google.android.material.shape.CornerFamily;
import unnamed.ExtensionVersionHelper;
import unnamed.FixedCornerSize;
import unnamed.Failure;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import unnamed.KotlinHelpers;
import unnamed.ListHelper;
import unnamed.ListUtils;
import unnamed.MultiModeCallback;
import unnamed.PickerContract;
import unnamed.PickerLauncher;
import unnamed.ProfileClickListener;
import unnamed.SuspendBlock;
import unnamed.ViewHelper;
import unnamed.ViewInsetsRequester;
import com.google.android.material.shape.ShapeAppearanceModel;
import unnamed.AnimationListenerBase;

public final class ProfileActivity extends BaseActivity {
    /**
     * Used for the initials when the name field is blank. While it is empty, the placeholder gets
     * the fixed initials.
     */
    public String fallbackName = "";
    public BackendRepository backendRepository;
    public ShapeableImageView avatarImage;
    public TextView changePhotoButton;
    public TextView removePhotoButton;
    public EditText fullNameInput;
    public EditText mobileInput;
    public EditText emailInput;
    public TextView headerText;
    public Button saveProfileButton;
    public ProgressBar progress;
    /**
     * Registered in the constructor because result launchers must be registered before the
     * activity is started.
     */
    public final PickerLauncher pickImageLauncher;

    public ProfileActivity() {
        super();
        PickerContract pickerContract = new PickerContract(0);
        this.pickImageLauncher = registerForResult(
                new MultiModeCallback(15, this),
                pickerContract);
    }

    /**
     * Builds an image-only request and launches the photo picker through pickImageLauncher.
     */
    public final void launchPhotoPicker() {
        if (Build.VERSION.SDK_INT >= 33 || Build.VERSION.SDK_INT >= 30 && ExtensionVersionHelper.extensionVersion() >= 2) {
            MediaStore.getPickImagesMaxLimit();
        }

        if (Build.VERSION.SDK_INT >= 33 || Build.VERSION.SDK_INT >= 30 && ExtensionVersionHelper.extensionVersion() >= 2) {
            MediaStore.getPickImagesMaxLimit();
        }

        // Images only: the picked file is decoded as a bitmap.
        PickVisualMediaRequest req = new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build();
        if (Build.VERSION.SDK_INT >= 33 || Build.VERSION.SDK_INT >= 30 && ExtensionVersionHelper.extensionVersion() >= 2) {
            MediaStore.getPickImagesMaxLimit();
        }
        pickImageLauncher.launch(req);
    }

    /**
     * Shows the saved photo when it decodes and a drawn placeholder otherwise. A file that exists
     * but does not decode still gets the placeholder, while the remove button stays visible
     * because it checks only that the file exists.
     */
    public final void loadAvatar() {
        File file = new File(getFilesDir(), "profile_photo.jpg");
        Object result;
        if (!file.exists()) {
            result = null;
        } else {
            Object decoded;
            try {
                // Any throwable from decoding, out-of-memory included, is caught and treated as no
                // photo; a null result from decodeFile also leads to the placeholder.
                decoded = BitmapFactory.decodeFile(file.getAbsolutePath());
            } catch (Throwable t) {
                decoded = new Failure(t);
            }
            result = decoded instanceof Failure ? null : decoded;
        }
        Bitmap loaded = (Bitmap) result;

        if (loaded != null) {
            ShapeableImageView img = avatarImage;
            if (img == null) { Intrinsics.throwUninitializedPropertyAccessException("avatarImage"); throw null; }
            img.setImageBitmap(loaded);
        } else {
            EditText nameInput = fullNameInput;
            if (nameInput == null) { Intrinsics.throwUninitializedPropertyAccessException("fullNameInput"); throw null; }
            Editable e = nameInput.getText();
            String typedName = e != null ? e.toString() : null;
            // A blank typed name counts as absent.
            String displayName = typedName != null ? (StringsKt.isBlank(typedName) ? null : typedName) : null;
            if (displayName == null) displayName = fallbackName;

            ShapeableImageView imgView = avatarImage;
            if (imgView == null) { Intrinsics.throwUninitializedPropertyAccessException("avatarImage"); throw null; }
            int bgColor = getColor(2131100434);
            int fgColor = getColor(2131100466);

            String dn = displayName;
            dn.getClass();

            // Draw a round placeholder avatar with the name's initials.
            int int2px = 144;
            int float2px = 144;
            int rad = float2px;
            // A 288 x 288 bitmap, twice the 144 radius, with the circle centred at (144, 144) so
            // it fills the width and height.
            Bitmap bmp = Bitmap.createBitmap(int2px * 2, int2px * 2, Bitmap.Config.ARGB_8888);
            bmp.getClass();
            Canvas canvas = new Canvas(bmp);

            Paint bgPaint = new Paint(1);
            bgPaint.setColor(bgColor);
            canvas.drawCircle(144.0f, 144.0f, (float) rad, bgPaint);

            Paint txtPaint = new Paint(1);
            txtPaint.setColor(fgColor);
            // 115.2 is 0.8 of the 144 radius.
            txtPaint.setTextSize(115.200005f);
            txtPaint.setFakeBoldText(true);
            txtPaint.setTextAlign(Paint.Align.CENTER);

            String initials;
            String ds = dn;
            if (StringsKt.isBlank(ds)) {
                initials = "EV";
            } else {
                String r = StringsKt.trim(ds).toString();
                // Splits the trimmed name on runs of whitespace; "ab  cd ef" gives [ab, cd, ef].
                Pattern p = Pattern.compile("\\s+");
                p.getClass();
                r.getClass();
                Matcher m = p.matcher(r);
                boolean noMatch = !m.find();
                List words;
                if (!noMatch) {
                    ArrayList matchList = new ArrayList(10);
                    int slash = 0;
                    do {
                        matchList.add(r.subSequence(slash, m.start()).toString());
                        slash = m.end();
                    } while (m.find());
                    matchList.add(r.subSequence(slash, r.length()).toString());
                    words = matchList;
                } else {
                    words = KotlinHelpers.listOf(r.toString());
                }

                List useWords;
                // Keeps only the first two words, so the example becomes [ab, cd].
                if (2 < words.size()) {
                    ArrayList limited = new ArrayList(2);
                    int cnt = 0;
                    Iterator wit = words.iterator();
                    while (wit.hasNext()) {
                        Object w = wit.next();
                        limited.add(w);
                        if (++cnt == 2) break;
                    }
                    useWords = ListHelper.toReadOnlyList(limited);
                } else {
                    useWords = ListUtils.toList(words);
                }

                ArrayList chars = new ArrayList();
                Iterator iit = useWords.iterator();
                while (iit.hasNext()) {
                    Object w = iit.next();
                    String sw = (String) w;
                    sw.getClass();
                    Character firstCh;
                    // An empty word adds no letter.
                    if (sw.length() == 0) {
                        firstCh = null;
                    } else {
                        firstCh = sw.charAt(0);
                    }
                    if (firstCh != null) {
                        chars.add(firstCh);
                    }
                }
                String joined = ListUtils.joinToString(chars, "", null, null, null, 62);
                // Locale.ROOT keeps the upper-casing independent of the device language; the
                // example gives "AC".
                initials = joined.toUpperCase(Locale.ROOT);
                initials.getClass();
            }

            // Center the text vertically around the circle's middle.
            float descent = txtPaint.descent();
            // Half of ascent plus descent is subtracted, and ascent is negative. With ascent -100
            // and descent 30, the baseline is 144 + 35 = 179, which centres the glyph box on 144.
            float baseline = 144.0f - (txtPaint.ascent() + descent) / 2f;
            canvas.drawText(initials, 144.0f, baseline, txtPaint);
            imgView.setImageBitmap(bmp);
        }

        View removeBtn = removePhotoButton;
        if (removeBtn == null) { Intrinsics.throwUninitializedPropertyAccessException("removePhotoButton"); throw null; }
        boolean exists = new File(getFilesDir(), "profile_photo.jpg").exists();
        // 0 is VISIBLE and 8 is GONE.
        removeBtn.setVisibility(exists ? 0 : 8);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // The content root's insets go to a listener coded 6, then insets are requested so that
        // the listener receives them.
        final View delegate = findViewById(android.R.id.content);
        if (delegate != null) {
            ContinuationErrors listener = new ContinuationErrors(6);
            ViewHelper.setOnApplyInsets(delegate, listener);
            ViewInsetsRequester.requestApplyInsets(delegate);
        }
        BackendRepository h = new BackendRepository(this);
        backendRepository = h;

        View ava = findViewById(R.id.profileAvatarImage);
        ava.getClass();
        avatarImage = (ShapeableImageView) ava;

        View changePhoto = findViewById(R.id.changePhotoText);
        changePhoto.getClass();
        changePhotoButton = (TextView) changePhoto;

        View removePhoto = findViewById(R.id.removePhotoText);
        removePhoto.getClass();
        removePhotoButton = (TextView) removePhoto;

        View name = findViewById(R.id.fullNameInput);
        name.getClass();
        fullNameInput = (EditText) name;

        View email = findViewById(R.id.emailInput);
        email.getClass();
        emailInput = (EditText) email;

        mobileInput = (EditText) findViewById(R.id.mobileInput);

        View header = findViewById(R.id.headerSubtitleText);
        header.getClass();
        headerText = (TextView) header;

        View save = findViewById(R.id.saveProfileButton);
        save.getClass();
        saveProfileButton = (Button) save;

        View prog = findViewById(R.id.profileProgress);
        prog.getClass();
        progress = (ProgressBar) prog;

        ShapeableImageView shape = avatarImage;
        if (shape == null) { Intrinsics.throwUninitializedPropertyAccessException("avatarImage"); throw null; }
        // Rounded corners of size 1000 on all four sides give the avatar its round outline.
        ShapeAppearanceModel.Builder permModel = shape.getShapeAppearanceModel().toBuilder().setAllCorners(CornerFamily.ROUNDED, 1000.0f);
        shape.setShapeAppearanceModel(permModel.build());

        View imgClick = avatarImage;
        if (imgClick == null) { Intrinsics.throwUninitializedPropertyAccessException("avatarImage"); throw null; }
        imgClick.setOnClickListener(new ProfileClickListener(this, 0));

        View changeBtn = changePhotoButton;
        if (changeBtn == null) { Intrinsics.throwUninitializedPropertyAccessException("changePhotoButton"); throw null; }
        changeBtn.setOnClickListener(new ProfileClickListener(this, 1));

        View removeBtnClick = removePhotoButton;
        if (removeBtnClick == null) { Intrinsics.throwUninitializedPropertyAccessException("removePhotoButton"); throw null; }
        removeBtnClick.setOnClickListener(new ProfileClickListener(this, 2));

        View saveBtn = saveProfileButton;
        if (saveBtn == null) { Intrinsics.throwUninitializedPropertyAccessException("saveProfileButton"); throw null; }
        saveBtn.setOnClickListener(new ProfileClickListener(this, 3));

        // Drawn before the load finishes, so the initials come from the still-empty field or from
        // fallbackName.
        loadAvatar();
        // Busy is set before the block is launched, so the buttons are already disabled when it
        // starts.
        setBusy(true);
        SuspendBlock block = new SuspendBlock(this, null, 6);
        KotlinHelpers.launch(LifecycleOwnerKt.getLifecycleScope(this), null, block, 3);
    }

    /**
     * Shows the progress bar and disables save, change-photo and remove-photo together while
     * loading; the text inputs stay enabled.
     */
    public final void setBusy(boolean loading) {
        ProgressBar bar = progress;
        if (bar == null) { Intrinsics.throwUninitializedPropertyAccessException("progress"); throw null; }
        bar.setVisibility(loading ? 0 : 8);
        Button save = saveProfileButton;
        if (save == null) { Intrinsics.throwUninitializedPropertyAccessException("saveProfileButton"); throw null; }
        boolean canSave = !loading;
        save.setEnabled(canSave);
        View changeBtn = changePhotoButton;
        if (changeBtn == null) { Intrinsics.throwUninitializedPropertyAccessException("changePhotoButton"); throw null; }
        changeBtn.setEnabled(canSave);
        TextView removeBtn = removePhotoButton;
        if (removeBtn == null) { Intrinsics.throwUninitializedPropertyAccessException("removePhotoButton"); throw null; }
        removeBtn.setEnabled(canSave);
    }

}
