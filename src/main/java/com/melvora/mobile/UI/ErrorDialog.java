/*
 * Title-less dialog that shows the error_dialog layout, whose single button closes it. ButterKnife
 * fills ok from the inflated view before the click handler is attached.
 */
package com.melvora.mobile.UI;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvora.mobile.R;

public class ErrorDialog extends DialogFragment {
    @BindView(R.id.unable_msg_dismiss)
    Button ok;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.error_dialog, container, false);
        // Must run before ok is used, because it assigns ok from this view.
        ButterKnife.bind(this, view);
        ok.setOnClickListener(v -> ErrorDialog.this.dismiss());
        return view;
    }

    /**
     * The title must be removed before the dialog's content is set, which is why it happens here
     * and not in onCreateView.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
