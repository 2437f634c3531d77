/*
 * Shows contact and link details for one transit agency whose id and stop code arrive as intent
 * extras. onResume starts an RxJava request for the agency on the io scheduler and delivers it on
 * the main thread, where it is stored in the agency field and rendered by showData, which fills
 * labels and enables or disables each action. The call, text, schedule and website handlers all
 * read that stored agency, and call and text return without effect until it has loaded. Call and
 * SMS first ask for their runtime permission, and onRequestPermissionsResult retries the action
 * once granted; failures end in a short Snackbar message.
 */
package com.melvora.mobile.UI;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.melvora.mobile.Model.Agency;
import com.melvora.mobile.R;
import com.melvora.mobile.Rest.NBHttpOperation;
import com.melvora.mobile.Util.Constants;
import com.melvora.mobile.Util.NBSharedPreferences;
import com.melvora.mobile.Util.URLRedirector;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NBAgencyDetail extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.agency_name)
    TextView agencyName;
    @BindView(R.id.agency_address)
    TextView agencyAddress;
    @BindView(R.id.agency_call)
    TextView agencyCall;
    @BindView(R.id.agency_stop_no)
    TextView agencyStopNo;
    @BindView(R.id.agency_text)
    TextView agencyText;
    @BindView(R.id.agency_text_msg)
    TextView agencyTextMsg;
    @BindView(R.id.schedule)
    Button schedule;
    @BindView(R.id.website)
    Button website;
    @BindView(R.id.make_phone_call)
    View makePhoneCall;
    @BindView(R.id.send_text)
    View sendText;
    @BindView(R.id.text)
    ImageView textImage;
    @BindView(R.id.call)
    ImageView callImage;

    private NBHttpOperation.NBApiInterface http;
    private Agency agency;
    private String agencyId;
    private String stopCode;
    /**
     * Kept so onDestroy can cancel an in-flight request and stop it delivering into a destroyed
     * activity.
     */
    private Subscription agencySubscription;
    private static final String CALL_NUM = "511";
    private static final String LA_METRO = "Los Angeles Metro";
    private NBSharedPreferences pref;
    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult switches on them to
     * know which action to retry.
     */
    private static final int CALL_CODE = 101;
    private static final int SMS_CODE = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agency_detail);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.agency_information);
        pref = NBSharedPreferences.getInstance(this);
        // getExtras() is read without a null check, so this screen must be started with an extras
        // bundle; either value may be absent and then stays null.
        agencyId = getIntent().getExtras().getString("agencyId");
        stopCode = getIntent().getExtras().getString("stopCode");
        // Each handler reads the agency field, which is filled only after the request started in
        // onResume succeeds.
        schedule.setOnClickListener(view -> launchScheduleSite());
        website.setOnClickListener(view -> launchWebsite());
        makePhoneCall.setOnClickListener(view -> makePhoneCall());
        sendText.setOnClickListener(view -> sendSMS());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request runs only while no agency is loaded and an id was given, so returning to the
        // screen after a successful load does not fetch again.
        if (agency == null) {
            if (agencyId != null) {
                getAgencyDetail(agencyId);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops onNext and onError from touching views after the activity is gone.
        if (agencySubscription != null) {
            agencySubscription.unsubscribe();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CALL_CODE:
                // An empty grant array means the request was interrupted; only an explicit grant
                // of the single requested permission retries the action.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    makePhoneCall();
                }
                // Returns so the call case does not fall through into the SMS case.
                return;
            case SMS_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendSMS();
                }
        }
    }

    private void makePhoneCall() {
        if (agency == null) {
            return;
        }
        // Without CALL_PHONE the method asks for it and stops; the call is placed later from
        // onRequestPermissionsResult if the user grants it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, CALL_CODE);
            return;
        }
        try {
            // ACTION_CALL dials at once rather than opening the dialer; a missing handler or any
            // other failure shows the error Snackbar.
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + agency.getPhone())));
        } catch (Exception e) {
            showErrorMessage();
        }
    }

    private void sendSMS() {
        if (agency == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, SMS_CODE);
            return;
        }
        try {
            // Opens a message to the agency's SMS prefix with the body prefilled as keyword, a
            // space and the stop code, e.g. keyword "NEXT" and stop "1234" give "NEXT 1234".
            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + agency.getSmsPrefix()))
                    .putExtra("sms_body", agency.getSmsKeyword() + " " + stopCode));
        } catch (Exception e) {
            showErrorMessage();
        }
    }

    /**
     * HTTP Api call to show agency information
     */
    private void getAgencyDetail(String agencyId) {
        // The base URL is chosen per agency id by URLRedirector; the call runs on Schedulers.io()
        // and results are handled on the main thread so onNext can update views.
        agencySubscription = NBHttpOperation.getClient(URLRedirector.getURL(agencyId))
                .getAgencyDetail(agencyId, "YOUR_API_KEY", Constants.UNIX_TIME)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Agency>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any network or parse error leaves agency null, so the screen stays
                        // without loaded data.
                        showErrorMessage();
                    }

                    @Override
                    public void onNext(Agency agency) {
                        // Stored before rendering so the button handlers and onResume's reload
                        // check see it.
                        NBAgencyDetail.this.agency = agency;
                        showData(agency);
                    }
                });
    }

    private void showData(Agency agency) {
        // A null or empty name shows the no-data string.
        if (agency.getName() == null || agency.getName().isEmpty()) {
            agencyName.setText(getResources().getString(R.string.agency_information_no_data));
        } else {
            agencyName.setText(agency.getName());
        }
        if (agency.getLocation() != null) {
            // The address joins whichever of city, state and postal code are non-empty, with ", "
            // between city and state and a space before the postal code: "Springfield", "IL",
            // "62701" give "Springfield, IL 62701", and state plus postal alone give "IL 62701";
            // if all three are empty the label gets an empty string, not the no-data text.
            StringBuilder address = new StringBuilder();
            String city = null;
            String state = null;
            if (agency.getLocation().getCity() != null
                    && !agency.getLocation().getCity().isEmpty()) {
                city = agency.getLocation().getCity();
                address.append(city);
            }

            if (agency.getLocation().getState() != null
                    && !agency.getLocation().getState().isEmpty()) {
                if (city != null) {
                    address.append(", ");
                }
                state = agency.getLocation().getState();
                address.append(state);
            }
            if (agency.getLocation().getPostal() != null
                    && !agency.getLocation().getPostal().isEmpty()) {
                if (city != null || state != null) {
                    address.append(" ");
                }
                address.append(agency.getLocation().getPostal());
            }
            agencyAddress.setText(address.toString());
        } else {
            agencyAddress.setText(getResources().getString(R.string.agency_information_no_data));
        }

        // Calling needs both a phone number and a stop code; otherwise the no-data text shows, the
        // stop number is hidden with INVISIBLE so the layout keeps its space, and the call view is
        // disabled.
        if (agency.getPhone() != null && stopCode != null) {
            String callStr = getResources().getString(R.string.call) + " " + agency.getPhone();
            agencyCall.setText(callStr);

            String stopNoStr = getResources().getString(R.string.agency_information_stop_no) + " " + stopCode;
            agencyStopNo.setText(stopNoStr);
            agencyStopNo.setVisibility(View.VISIBLE);
            makePhoneCall.setEnabled(true);
        } else {
            agencyCall.setText(getResources().getString(R.string.agency_information_no_data));
            agencyStopNo.setVisibility(View.INVISIBLE);
            makePhoneCall.setEnabled(false);
        }
        // Texting needs the prefix, keyword and stop code; the preview shows the same
        // keyword-and-stop body that sendSMS will prefill.
        if (agency.getSmsPrefix() != null && agency.getSmsKeyword() != null
                && stopCode != null) {
            String textStr = getResources().getString(R.string.text) + " " + agency.getSmsPrefix();
            agencyText.setText(textStr);
            String textMsg = agency.getSmsKeyword() + " " + stopCode;
            agencyTextMsg.setText(textMsg);
            agencyTextMsg.setVisibility(View.VISIBLE);
            sendText.setEnabled(true);
        } else {
            agencyText.setText(getResources().getString(R.string.agency_information_no_data));
            agencyTextMsg.setVisibility(View.INVISIBLE);
            sendText.setEnabled(false);
        }
        // Schedule and website buttons are enabled only for non-empty URLs, the same checks the
        // launch methods repeat.
        if (agency.getScheduleUrl() != null && !agency.getScheduleUrl().isEmpty()) {
            schedule.setEnabled(true);
        } else {
            schedule.setEnabled(false);
        }
        if (agency.getWebsite() != null && !agency.getWebsite().isEmpty()) {
            website.setEnabled(true);
        } else {
            website.setEnabled(false);
        }
    }

    /**
     * Launches the official agency website
     */
    private void launchWebsite() {
        try {
            // Any exception from parsing the URL or starting the view intent, such as no app able
            // to open it, shows the error Snackbar.
            if (agency.getWebsite() != null && !agency.getWebsite().isEmpty()) {
                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(agency.getWebsite())));
            }
        } catch (Exception e) {
            showErrorMessage();
        }
    }


    /**
     * Launches the schedule site
     */
    public void launchScheduleSite() {
        try {
            if (agency.getScheduleUrl() != null && !agency.getScheduleUrl().isEmpty()) {
                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(agency.getScheduleUrl())));
            }
        } catch (Exception e) {
            showErrorMessage();
        }
    }

    /**
     * Displays an error message if unable to perform the action
     */
    private void showErrorMessage() {
        // Anchored to the activity's content root; Snackbar searches upward from that view for a
        // parent to show in.
        Snackbar.make(findViewById(android.R.id.content), R.string.unable_msg, Snackbar.LENGTH_SHORT).show();
    }
}
