/*
 * Inflates a two-button dialog, binds its buttons with ButterKnife, and removes the window title
 * in onCreateDialog. Each button closes the dialog and then calls its own method on the listener.
 * setRetryListener must be called before either button can be pressed.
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

/**
 * Dialog shown when data could not be loaded. Retry and Cancel both close it and tell the listener
 * set with setRetryListener.
 */
public class NoDataDialog extends DialogFragment {
    @BindView(R.id.retry_cancel)
    Button cancel;
    @BindView(R.id.retry)
    Button retry;

    /**
     * A plain field that is not kept in the fragment's saved state, so a recreated dialog has no
     * listener until one is set again.
     */
    private NoConnectionActionListener retryListener;

    public void setRetryListener(NoConnectionActionListener retryListener) {
        this.retryListener = retryListener;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.no_data_dialog, container, false);
        // Binding must come first, because it fills cancel and retry before their click listeners
        // are set.
        ButterKnife.bind(this, view);

        cancel.setOnClickListener(v -> {
            NoDataDialog.this.dismiss();
            retryListener.cancel();
        });
        retry.setOnClickListener(v -> {
            NoDataDialog.this.dismiss();
            retryListener.retry();
        });
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestWindowFeature must run before the dialog's content is set, so it is done here,
        // before the dialog is returned.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public interface NoConnectionActionListener {
        void retry();

        void cancel();
    }
}
