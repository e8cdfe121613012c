package com.torvarix;

import android.app.ProgressDialog;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.core.system.locale.SettingsStore;

import d.g.t.ToastHelper;

/** The AppCompat parent of the app's screens. */
public class DialogToastActivity extends AppCompatActivity {
    public final ToastHelper toaster = ToastHelper.getInstance();

    public final SettingsStore strings = SettingsStore.getInstance();

    private ProgressDialog progressDialog;

    /** Shows a spinner with the message until dismissProgressDialog. */
    public void showProgressDialog(int messageId) {
        // Drops any spinner still showing, so at most one is open and none is left without a
        // reference.
        dismissProgressDialog();
        // An indeterminate spinner with no title; its text comes from the settings store's
        // strings.
        progressDialog = ProgressDialog.show(this, null, strings.getString(messageId), true);
    }

    /**
     * Does nothing when no spinner is showing, so a second call does nothing.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void showDialogFragment(DialogFragment fragment) {
        fragment.show(getSupportFragmentManager(), null);
    }

    /** Shows the message in a dialog with an OK button. */
    public void showMessage(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
