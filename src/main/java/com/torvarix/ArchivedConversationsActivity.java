package com.torvarix;

import android.os.Bundle;
import android.view.MenuItem;

import c.j.a.B;

import com.torvarix.yo.yo;

import app.core.BaseActivity;

public class ArchivedConversationsActivity extends BaseActivity {
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setTitle((CharSequence)this.locale.getString(R.string.archived_chats));
        this.x_4().c(true);
        this.setContentView(R.layout.archived_conversations);
        yo.ArchivedChats(this);
        // The fragment is added only on first creation, because after recreation the restored
        // fragment is reused.
        if (bundle == null) {
            final B transaction = la().a();
            transaction.a(R.id.container, new ArchivedConversationsFragment());
            transaction.a();
        }
    }

    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // 16908332 is android.R.id.home, the up arrow, which closes the screen.
        if (menuItem.getItemId() != 16908332) {
            return false;
        }
        this.finish();
        return true;
    }
}
