package app.core;

import android.view.MenuItem;

import app.core.settings.AppPreferences;

import com.torvarix.DialogToastActivity;

/** The app's base Activity: the action bar's Up arrow closes the screen. */
public class BaseActivity extends DialogToastActivity {
    public final AppPreferences prefs = AppPreferences.getInstance();
    /** Per-chat locks, cache of open chats and of their messages: handed on to the emoji popup, which reads none. */
    public Object chatLocks, chatCache, messageCache;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
