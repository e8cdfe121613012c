package com.torvarix;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import app.core.BaseActivity;
import app.core.contacts.ContactSync;

/** Explains why a screen needs a permission, asks Android for it and answers the screen: RESULT_OK when granted, the contact sync then run. */
public class RequestPermissionActivity extends BaseActivity {
    /** Asks for READ_CONTACTS for the activity; it gets the answer as request 150. The flag is unread. */
    public static void requestContactsPermission(Activity activity, int messageRes, int deniedRes, boolean flag) {
        // Both extras are string resource ids: the message is shown on this screen and the denied
        // text in a toast.
        activity.startActivityForResult(new Intent(activity, RequestPermissionActivity.class)
                .putExtra("message", messageRes).putExtra("denied", deniedRes), 150);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        int padding = getResources().getDimensionPixelSize(R.dimen.permission_message_padding);
        message.setPadding(padding, padding, padding, padding);
        message.setText(getIntent().getIntExtra("message", 0));
        setContentView(message);
        // Asked only on first create; asking again after recreation would stack a second request.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_CONTACTS}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is interrupted, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            Toast.makeText(this, getIntent().getIntExtra("denied", 0), Toast.LENGTH_LONG).show();
        } else {
            // The contact sync runs only when the permission is granted, before the result is set.
            ContactSync.getInstance().onChange(false);
        }
        // The caller sees this under request code 150. The 0 above is only this activity's own
        // request to Android.
        setResult(granted ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
