/*
 * Title-less dialog that offers to send feedback. Cancel closes it. Retry opens an email chooser
 * with the feedback subject and then closes. If no app can take the email, a short toast says so.
 */
package com.melvora.mobile.UI;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvora.mobile.R;

public class ErrorFeedBack extends DialogFragment {
    @BindView(R.id.retry_cancel)
    Button cancel;
    @BindView(R.id.retry)
    Button retry;
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.error_feedback, container, false);
        ButterKnife.bind(this, view);

        cancel.setOnClickListener(v -> ErrorFeedBack.this.dismiss());
        // sendFeedback runs before dismiss while the fragment is still attached, since it reads
        // getActivity() and starts an activity through the fragment.
        retry.setOnClickListener(v -> {
            sendFeedback();
            ErrorFeedBack.this.dismiss();
        });
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    void sendFeedback() {
        // SENDTO with a mailto URI limits the choice to apps that handle email.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@transit.example", null));
        // getActivity() must be non-null here, so the fragment has to be attached.
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, (this.getActivity().getResources().getString(R.string.feedback_subject)));

        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no activity can take the chooser, the exception is caught and a toast shown instead.
        try {
            startActivity(Intent.createChooser(emailIntent, getString(R.string.feedback_sending_feedback)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }
}
