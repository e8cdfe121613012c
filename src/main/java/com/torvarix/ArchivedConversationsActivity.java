/*
 * Shows the archived chats list under a titled screen with an up arrow. The fragment is added only
 * on first creation, because after recreation the fragment manager restores the existing one.
 */
package com.torvarix;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.torvarix.yo.yo;

import app.core.BaseActivity;

public class ArchivedConversationsActivity extends BaseActivity {
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setTitle(this.strings.getString(R.string.archived_chats));
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setContentView(R.layout.archived_conversations);
        yo.ArchivedChats(this);
        if (bundle == null) {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, new ArchivedConversationsFragment());
            transaction.commit();
        }
    }

    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // Only this one item id is handled, by closing the screen; any other item returns false.
        if (menuItem.getItemId() != 16908332) {
            return false;
        }
        this.finish();
        return true;
    }
}
