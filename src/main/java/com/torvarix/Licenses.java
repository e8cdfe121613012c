/*
 * Reads the raw notices resource into a string and shows it in the licenses text view, or shows a
 * fallback message if reading fails.
 */
package com.torvarix;

import android.os.Bundle;
import android.widget.TextView;

import app.core.util.Log;

import app.core.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Licenses extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.licenses);
        TextView textView = (TextView) findViewById(R.id.licenses_view);
        String text = null;
        try {
            String loaded;
            try (InputStream in = getResources().openRawResource(R.raw.notices)) {
                // available() only estimates the size for the initial buffer; a value of zero or
                // less falls back to 32 bytes, and the output stream grows as needed.
                int capacity = in.available();
                if (capacity <= 0) {
                    capacity = 32;
                }
                try (ByteArrayOutputStream out = new ByteArrayOutputStream(capacity)) {
                    byte[] buf = new byte[4096];
                    while (true) {
                        int len = in.read(buf);
                        if (len == -1) {
                            break;
                        }
                        out.write(buf, 0, len);
                    }
                    // toString() decodes the bytes with the platform default charset.
                    loaded = out.toString();
                }
            }
            text = loaded;
        } catch (IOException e) {
            Log.e("licenses/cannot-load ", e);
        }
        // text stays null after a caught IOException, so the fallback message is shown.
        if (text == null) {
            text = getString(R.string.unable_to_load_licenses);
        }
        textView.setText(text);
    }
}
