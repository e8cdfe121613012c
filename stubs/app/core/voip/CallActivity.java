package app.core.voip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import app.core.jid.UserJid;

/** STAND-IN for the call service (voice and video calls, an outside service): a plain screen naming the call. */
public class CallActivity extends Activity {
    public static Intent createIntent(Context context, UserJid jid, boolean video) {
        return new Intent(context, CallActivity.class).putExtra("jid", jid.getRawJid()).putExtra("video", video);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText((getIntent().getBooleanExtra("video", false) ? "Video call: " : "Voice call: ") + getIntent().getStringExtra("jid"));
        setContentView(text);
    }
}
