package com.torvarix;

import android.widget.ListView;

import app.core.BaseActivity;
import app.core.jid.ChatJid;
import app.core.util.AsyncExecutor;
import app.core.util.TaskExecutor;

/** The base of the info screens of a chat: a list under a header. */
public abstract class ChatInfoActivity extends BaseActivity {
    /**
     * One shared executor for all these screens.
     */
    public final TaskExecutor taskExecutor = AsyncExecutor.getInstance();
    /** Helper that the list's adapters are given; these screens need none. */
    public Object listHelper;

    public abstract ChatJid getContactJid();

    public ListView getListView() {
        // Null until a layout with R.id.list is set.
        return findViewById(R.id.list);
    }
}
