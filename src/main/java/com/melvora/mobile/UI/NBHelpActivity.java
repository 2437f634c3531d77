/*
 * Shows a hosted help page inside a WebView, with a progress bar while it loads. ButterKnife binds
 * the bar, web view and toolbar in onCreate, so later methods can use them. Each onResume checks
 * connectivity and either loads the page or shows a NoDataDialog. The dialog's retry runs
 * showHelpPage again, which repeats the connectivity check. The hardware back button and every
 * toolbar item close the activity.
 */
package com.melvora.mobile.UI;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvora.mobile.R;
import com.melvora.mobile.Util.NetworkConnectivity;

public class NBHelpActivity extends BaseActivity {
    @BindView(R.id.progress_bar)
    ProgressBar bar;
    @BindView(R.id.webView1)
    WebView web;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private NoDataDialog errorDialog;
    private final String TAG = "Help";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nb_help_fragment);
        // Must come after setContentView, since binding looks the views up in the inflated layout;
        // setSupportActionBar needs the bound toolbar.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.help);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            setTitle(getResources().getString(R.string.help));

            // Checked on every resume, so the page is reloaded each time the activity comes back
            // to the front.
            if (NetworkConnectivity.isConnectingToInternet(this)) {
                showHelpPage();
            } else {
                errorDialog();
            }

        } catch (Exception e) {
            // Any failure here is only logged, and the screen is left as it was.
            Log.d("webView", "error=" + e);
        }
    }

    private void showHelpPage() {
        try {

            // Checked again because retry calls this method directly; a still-offline device gets
            // a fresh dialog instead of a failed load.
            if (NetworkConnectivity.isConnectingToInternet(this)) {
                bar.setVisibility(View.VISIBLE);
                // JavaScript is turned on before the load so the help page's scripts can run.
                web.getSettings().setJavaScriptEnabled(true);

                web.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int progress) {

                    }
                });

                web.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        super.onReceivedError(view, request, error);


                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);

                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // The bar shown before loading is hidden only here, when the page
                        // finishes.
                        bar.setVisibility(View.GONE);

                    }
                });
                // Exceptions from setup or loading are caught below and ignored.
                web.loadUrl("https://help.example/Find-Your-NextBus/Mobile/Android");
            } else {
                errorDialog();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "hardware back button clicked");
        finish();
    }

    /**
     * Every menu item finishes the activity; only the home item is logged.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Log.d(TAG, "actionbar back button clicked");
        }
        finish();
        return true;
    }

    /**
     * Hides the bar, dismisses any earlier dialog so only one is ever shown, then shows a new one
     * whose retry tries the load again.
     */
    private void errorDialog() {
        try {
            bar.setVisibility(View.GONE);
            if (errorDialog != null) {
                errorDialog.dismiss();
            }
            errorDialog = new NoDataDialog();
            errorDialog.setRetryListener(new NoDataDialog.NoConnectionActionListener() {
                @Override
                public void retry() {


                    showHelpPage();
                }

                @Override
                public void cancel() {

                }
            });
            errorDialog.show(getSupportFragmentManager(), "dialog");


        } catch (Exception e) {
        }

    }
}
