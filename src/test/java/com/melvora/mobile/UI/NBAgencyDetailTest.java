/*
 * Opens the agency detail screen for agency "harbor" and stop code 14104, and waits until the test
 * server's answer fills the fields. It then checks each action button's intent. Schedule and
 * website open URIs. The call button first requests CALL_PHONE and places the call only after the
 * permission result is delivered. With SEND_SMS already granted, the text button opens an SMS
 * composer whose body matches the message shown on screen. ShadowActivity hands back the started
 * intents one by one, in the order they were started.
 */
package com.melvora.mobile.UI;

import static com.melvora.mobile.TestState.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import com.melvora.mobile.R;
import com.melvora.mobile.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NBAgencyDetailTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void showsTheAgencyAndCallTextScheduleAndWebsiteStartTheirIntents() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NBAgencyDetail.class)
                .putExtra("agencyId", "harbor").putExtra("stopCode", "14104");
        NBAgencyDetail agency = Robolectric.buildActivity(NBAgencyDetail.class, intent).setup().get();
        // The fields are filled asynchronously from the server, so the name is polled first and
        // the rest are then read in one go.
        waitUntil(() -> text(agency, R.id.agency_name).equals("Harbor Area Transit"));
        assertEquals("Port Melvin, CA 94103", text(agency, R.id.agency_address));
        assertEquals("Call 555-0100", text(agency, R.id.agency_call));
        assertEquals("Stop number: 14104", text(agency, R.id.agency_stop_no));
        assertEquals("Text HB", text(agency, R.id.agency_text));
        // The SMS intent below must carry this same string as its sms_body.
        assertEquals("HARBOR 14104", text(agency, R.id.agency_text_msg));

        ShadowActivity shadow = shadowOf(agency);
        agency.findViewById(R.id.schedule).performClick();
        assertEquals(Uri.parse("http://harbor.example/schedules"), shadow.getNextStartedActivity().getData());
        agency.findViewById(R.id.website).performClick();
        assertEquals(Uri.parse("http://harbor.example/"), shadow.getNextStartedActivity().getData());

        agency.findViewById(R.id.make_phone_call).performClick();
        // Without a grant, the click only requests CALL_PHONE and starts nothing yet.
        assertEquals(Manifest.permission.CALL_PHONE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric does not call the callback itself, so the test grants the permission and
        // delivers the result with the request code the activity used.
        agency.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:555-0100"), call.getData());

        // SEND_SMS is granted before the click, so this path starts the SENDTO intent directly,
        // without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        agency.findViewById(R.id.send_text).performClick();
        Intent sms = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("smsto:HB"), sms.getData());
        assertEquals("HARBOR 14104", sms.getStringExtra("sms_body"));
    }

    private static String text(NBAgencyDetail agency, int id) {
        // Fails with a ClassCastException if the id does not name a TextView.
        return ((TextView) agency.findViewById(id)).getText().toString();
    }
}
