package app.core;

import com.torvarix.DialogToastActivity;

/** The app's base Activity. */
public class BaseActivity extends DialogToastActivity {
}
