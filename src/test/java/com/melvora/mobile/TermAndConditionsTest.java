/*
 * Opens TermAndConditions and checks the titles and messages of its two terms dialogs.
 */
package com.melvora.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TermAndConditionsTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    /**
     * Clicks the button, idles the looper so its dialog shows, and returns the latest dialog as an
     * AlertDialog.
     */
    private static AlertDialog click(TermAndConditions terms, int button) {
        terms.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void showsTheLicenceNoticeAndTheTerms() {
        TermAndConditions terms = Robolectric.buildActivity(TermAndConditions.class).setup().get();

        AlertDialog google = click(terms, R.id.show_googleterm);
        assertEquals(terms.getString(R.string.google_term), shadowOf(google).getTitle().toString());
        // Play services are missing under Robolectric, so the dialog says so instead of the notice.
        assertEquals(terms.getString(R.string.googleplay_not_avail), shadowOf(google).getMessage().toString());
        // Closed before the next click so that only the app's terms dialog is left showing.
        google.dismiss();

        AlertDialog own = click(terms, R.id.show_nextbusterm);
        assertEquals(terms.getString(R.string.nextbus_term_title), shadowOf(own).getTitle().toString());
        // The app's own terms must begin with their heading and opening line.
        assertTrue(shadowOf(own).getMessage().toString().startsWith("Terms of Use\n\nThis app shows arrival predictions"));
    }
}
