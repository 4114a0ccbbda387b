/*
 * Checks that the terms screen shows the English text from the server and switches to Hindi on its
 * button. Opened view-only after the server has stopped, it shows the copy cached by an earlier
 * load, adds an offline note and hides the accept button.
 */
package com.fensavik.vision;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.fensavik.vision.ui.TermsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TermsTest extends AppTestBase {
    private static final String EN = "By using this app you agree to these terms.";
    private static final String HI = "इस ऐप का उपयोग करके आप इन शर्तों से सहमत होते हैं।";

    @Test
    public void termsShowInEnglishAndHindi() {
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
        waitFor("the English terms", () -> shows(terms, EN));
        assertTrue(shows(terms, "\u2022  We store your account details"));
        // The offline note must stay hidden while the server answers.
        assertFalse(shows(terms, "you appear to be offline"));

        terms.findViewById(R.id.termsHindiButton).performClick();
        waitFor("the Hindi terms", () -> shows(terms, HI));
        assertFalse(shows(terms, EN));
    }

    @Test
    public void fromSettingsOfflineTheCachedCopyShowsWithoutAcceptButton() {
        TermsActivity online = Robolectric.buildActivity(TermsActivity.class).setup().get();
        waitFor("the terms", () -> shows(online, EN));
        // Stopping the server after one successful load leaves only the stored copy for the next
        // screen.
        server.stop();

        Intent fromSettings = new Intent(context, TermsActivity.class).putExtra("extra_view_only", true);
        TermsActivity offline = Robolectric.buildActivity(TermsActivity.class, fromSettings).setup().get();
        waitFor("the cached terms", () -> shows(offline, EN));
        assertTrue(shows(offline, "Showing the last downloaded copy - you appear to be offline."));
        assertTrue(offline.findViewById(R.id.termsAcceptButton).getVisibility() == View.GONE);
    }
}
