package app.core;

import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;

import app.core.settings.AppPreferences;

import com.torvarix.DialogToastActivity;
import com.torvarix.R;

/** The app's base Activity: the action bar's Up arrow closes the screen. */
public class BaseActivity extends DialogToastActivity {
    public final AppPreferences prefs = AppPreferences.getInstance();
    /** Per-chat locks, cache of open chats and of their messages: handed on to the emoji popup, which reads none. */
    public Object chatLocks, chatCache, messageCache;
    private boolean ownToolbar;

    /** For a screen whose layout holds its action bar (R.id.toolbar): call it before setContentView. */
    public void setupWindow() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        ownToolbar = true;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (ownToolbar) {
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
