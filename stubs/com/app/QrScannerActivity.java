package com.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** STAND-IN for the QR code scanner, a camera screen of the device: a plain screen that says what it is. */
public class QrScannerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("QR code scanner (stand-in)");
        setContentView(text);
    }
}
