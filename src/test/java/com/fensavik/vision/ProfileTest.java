/*
 * Drives the profile screen against the test server through one activity. It waits for the loaded
 * account to fill the fields. It then runs a photo pick as a real round trip: the screen is paused
 * and stopped before the result arrives and restarted after it. Finally it saves a new name and
 * mobile, waits for the screen to finish, and reads the account back from the server.
 */
package com.fensavik.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fensavik.vision.ui.ProfileActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import unnamed.LockRunnable;

public class ProfileTest extends AppTestBase {

    /** The profile loads from the server, saves a new name and mobile, takes a picked photo and removes it. */
    @Test
    public void profileLoadsSavesAndTakesAPhoto() throws Exception {
        String token = signedInActiveAccount();
        ActivityController<ProfileActivity> screen = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity profile = screen.get();
        // The fields fill asynchronously, so the test polls until the name matches before it reads
        // the other fields.
        waitFor("the profile", () -> profile.fullNameInput.getText().toString().equals(NAME));
        assertEquals("5550100", profile.mobileInput.getText().toString());
        assertEquals(EMAIL, profile.emailInput.getText().toString());
        assertTrue(profile.saveProfileButton.isEnabled());

        // A photo from the picker becomes files/profile_photo.jpg and can be removed again. The trip to the
        // picker does not bring up the app lock.
        context.getSharedPreferences("eagle_vision_app_lock", 0).edit().putString("hash", LockRunnable.hashPin("2468")).commit();
        // The stored PIN hash makes an app lock possible on the coming restart; this file is where
        // the picked photo must land.
        File photo = new File(profile.getFilesDir(), "profile_photo.jpg");
        profile.changePhotoButton.performClick();
        Intent picker = shadowOf(profile).getNextStartedActivityForResult().intent;
        // Clearing the queue means later checks see only activities started after the picker
        // result.
        shadowOf(profile).clearNextStartedActivities();
        screen.pause().stop();
        File picked = File.createTempFile("picked", ".jpg");
        ImageIO.write(new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        // The result points at a blank 96 by 64 JPEG in a temp file, which gives the screen real
        // image bytes to read.
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        screen.restart().resume();
        // Null proves that the restart after the picker started no lock screen, even though a PIN
        // is set.
        assertNull(shadowOf(profile).getNextStartedActivity());
        assertTrue(photo.length() > 0);
        assertEquals(View.VISIBLE, profile.removePhotoButton.getVisibility());
        profile.removePhotoButton.performClick();
        assertFalse(photo.exists());
        assertEquals(View.GONE, profile.removePhotoButton.getVisibility());

        profile.fullNameInput.setText("Dee Newname");
        profile.mobileInput.setText("+91 98450 12345");
        profile.saveProfileButton.performClick();
        // A successful save finishes the screen, so the server read waits for that first.
        waitFor("the save", profile::isFinishing);
        JSONObject me = call("GET", "me", token, null).getJSONObject("account");
        assertEquals("Dee Newname", me.getString("full_name"));
        assertEquals("+91 98450 12345", me.getString("mobile"));
    }
}
