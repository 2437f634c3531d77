/*
 * Shows an edit box filled with the stop's saved name. Save, or the keyboard's done action, trims
 * the entry, passes it with the list position to the listener and dismisses. Cancel dismisses
 * first and then notifies. The position is written to the saved instance state and read back in
 * onCreate. Each dismissal is passed on to the host activity when that activity listens for
 * dismissals.
 */
package com.melvora.mobile.UI;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.melvora.mobile.Model.SavedDataForStop;
import com.melvora.mobile.R;

/**
 * Dialog for renaming a saved stop. Unlike AlertEditNamePopup it stores nothing: the trimmed name
 * goes to the listener, which owns saving. Recreated by the system, it keeps its position and
 * NBFavoriteStops gives it the listener again.
 */
public class FavoriteEditNamePopup extends DialogFragment {

    private EditText favorite_name;
    /**
     * Parsed from the editFavorite argument. Only its name is read, to fill the field and for the
     * log line.
     */
    SavedDataForStop favoriteData;
    DialogFragmentCloseListener closeListener;
    /**
     * Restored in onCreate on recreation, so it holds the right value even before setCloseListener
     * runs again.
     */
    int position;

    public void setCloseListener(DialogFragmentCloseListener callee, int position) {
        this.closeListener = callee;
        this.position = position;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on recreation. On first creation, position keeps what setCloseListener set before
        // the dialog was shown.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("position");
        }
        final Bundle bundle = this.getArguments();
        // Arguments must be present, since containsKey is called without a null check. Without the
        // key, favoriteData stays null and onCreateView throws on getName().
        if (bundle.containsKey("editFavorite")) {
            String editFavorite = bundle.getString("editFavorite");
            Gson gson = new Gson();
            favoriteData = gson.fromJson(editFavorite, SavedDataForStop.class);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.favoritename_popup, container, false);
        final TextView title = view.findViewById(R.id.favorite_rename_title);
        title.clearFocus();
        final Button favorite_save = view.findViewById(R.id.favorite_save);
        final Button favorite_cancel = view.findViewById(R.id.favorite_cancel);
        favorite_name = view.findViewById(R.id.favorite_name);

        // A null or empty name leaves the field blank.
        if (favoriteData.getName() != null && !favoriteData.getName().isEmpty()) {
            favorite_name.setText(favoriteData.getName());
        }

        favorite_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renameFavorite();
            }
        });
        favorite_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("EDIT ALERT:", "\t Cancel");
                FavoriteEditNamePopup.this.dismiss();
                // Dismissal comes before the callback, so the listener runs with the dialog
                // already closing.
                closeListener.cancelNameChange();
            }
        });
        favorite_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false below lets the editor also carry out its default done handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    renameFavorite();
                }
                return false;
            }
        });
        return view;
    }


    /**
     * There is no empty check. For example, "  Home  " reaches the listener as "Home", and "   "
     * as an empty string.
     */
    private void renameFavorite() {
        String newName = favorite_name.getText().toString();

        if (newName != null) {
            newName = newName.trim();
        }

        Log.d("EDIT ALERT:", "\t Rename " + favoriteData.getName() + " to '" + newName + "'");
        // The listener is called before dismiss, while the dialog is still showing.
        closeListener.handleNameChange(newName, position);

        FavoriteEditNamePopup.this.dismiss();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Pairs with the read in onCreate under the same "position" key. The listener itself is
        // not saved and must be set again.
        super.onSaveInstanceState(outState);
        outState.putInt("position", position);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        final FragmentActivity activity = getActivity();
        // The dismissal is passed on only when the host activity implements OnDismissListener.
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    public interface DialogFragmentCloseListener {
        void handleNameChange(String newName, int position);

        void cancelNameChange();
    }


}
