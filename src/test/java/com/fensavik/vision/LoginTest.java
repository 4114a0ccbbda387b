package com.fensavik.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fensavik.vision.ui.DashboardActivity;
import com.fensavik.vision.ui.LoginActivity;
import com.fensavik.vision.ui.TermsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class LoginTest extends AppTestBase {

    /** The next started activity of the given class (others started meanwhile are passed over), or null. */
    static Intent started(Class<?> cls) {
        Intent next;
        // This drains the queue: intents of other classes, and intents without a component, are
        // consumed and lost. It returns null once the queue is empty.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) return next;
        }
        return null;
    }

    @Test
    public void newUserSignsUpReadsTermsWaitsAndIsLetInOnceApproved() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(shows(login, "Sign in") && shows(login, "Register"));

        // An unknown Google account on the Sign in tab: the server answers SIGNUP_REQUIRED, the Register tab opens.
        login.findViewById(R.id.googleSignInButton).performClick();
        // The server answers SIGNUP_REQUIRED asynchronously, so the test waits until the form is
        // shown.
        waitFor("the register form", () -> login.findViewById(R.id.registerForm).isShown());
        assertTrue(shows(login, "This Google account is new."));

        ((EditText) login.findViewById(R.id.fullNameInput)).setText(NAME);
        ((EditText) login.findViewById(R.id.mobileInput)).setText("5550100");
        // The box cannot be ticked before the Terms are read: it opens them instead.
        CheckBox box = login.findViewById(R.id.termsCheckbox);
        // Before the Terms are accepted, a tap leaves the box unticked and starts TermsActivity
        // for a result.
        box.performClick();
        assertFalse(box.isChecked());
        IntentForResult termsRequest = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(TermsActivity.class.getName(), termsRequest.intent.getComponent().getClassName());

        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, termsRequest.intent).setup().get();
        // The Terms text is loaded asynchronously.
        waitFor("the terms text", () -> shows(terms, "By using this app you agree to these terms."));
        terms.findViewById(R.id.termsAcceptButton).performClick();
        assertTrue(terms.isFinishing());
        Intent accepted = shadowOf(terms).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
        assertEquals("1", accepted.getStringExtra("terms_version"));
        // The result is fed back by hand, and the login screen stores the accepted version "1" in
        // termsVersion.
        shadowOf(login).receiveResult(termsRequest.intent, Activity.RESULT_OK, accepted);
        waitFor("the terms result", () -> "1".equals(login.termsVersion));
        // With a Terms version stored, the same tap now ticks the box.
        box.performClick();
        assertTrue(box.isChecked());

        // Sign-up: the new account waits for approval, and the panel polls GET me every 10 s.
        login.findViewById(R.id.googleSignInButton).performClick();
        waitFor("the approval panel", () -> shows(login, "Waiting for approval"));
        assertFalse(login.findViewById(R.id.loginTabRow).isShown());
        // A full 10 s poll period passes while the account is unapproved, and no dashboard is
        // started.
        idleFor(10_000);
        assertNull(started(DashboardActivity.class));

        server.approveAccount(EMAIL);
        server.setSubscription(EMAIL, "ACTIVE", null);
        // Each check advances the clock by 1 s, so the 10 s poll fires and sees the approved,
        // ACTIVE account.
        waitFor("the dashboard", () -> {
            idleFor(1_000);
            return login.isFinishing();
        });
        assertNotNull(started(DashboardActivity.class));
    }

    @Test
    public void reopenedWithTheStoredSessionOfASuspendedAccountShowsItsMessage() throws Exception {
        signedInActiveAccount();
        server.setSubscription(EMAIL, "SUSPENDED", null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor("the account's message", () -> shows(login, "Account suspended"));
        assertFalse(login.isFinishing());
        assertNull(started(DashboardActivity.class));
    }

    @Test
    public void eachBlockingStatusLeadsFromTheDashboardToItsMessage() throws Exception {
        signedInActiveAccount();
        // Each blocking status is paired with the message the login screen must show for it.
        String[][] cases = {
                {"PENDING", "Waiting for approval"},
                {"REJECTED", "Account not approved"},
                {"SUSPENDED", "Account suspended"},
                {"EXPIRED", "Subscription expired"},
        };
        for (String[] c : cases) {
            // PENDING and REJECTED are set through admin approval. The other statuses need an
            // approved account first, and then the subscription state.
            switch (c[0]) {
                case "PENDING" -> server.setAdminApproval(EMAIL, "PENDING");
                case "REJECTED" -> server.setAdminApproval(EMAIL, "REJECTED");
                default -> {
                    server.approveAccount(EMAIL);
                    server.setSubscription(EMAIL, c[0], null);
                }
            }
            ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
            // The account check runs 30 s after the dashboard shows.
            idleFor(29_000);
            assertFalse(c[0], dashboard.get().isFinishing());
            waitFor(c[0] + " sent to sign-in", () -> {
                idleFor(1_000);
                return dashboard.get().isFinishing();
            });
            // This takes the sign-in intent the dashboard started, passing over any other queued
            // starts.
            Intent toLogin = started(LoginActivity.class);
            assertNotNull(c[0], toLogin);
            dashboard.pause().stop().destroy();

            // Building the login screen from that intent is what carries the status into it.
            ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup();
            assertTrue(c[0], shows(login.get(), c[1]));
            assertFalse(c[0], login.get().findViewById(R.id.loginTabRow).isShown());
            // getApprovalPending is true only for PENDING.
            assertEquals(c[0], c[0].equals("PENDING"), login.get().getApprovalPending());
            // The screen is destroyed, so the next case starts from a fresh dashboard and login.
            login.pause().stop().destroy();
        }
    }
}
