/*
 * An AppCompatEditText that offers each text context menu item first to an optional handler and
 * falls back to the standard action when no handler is set or the handler declines it.
 */
package com.torvarix;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.app.ContextMenuHandler;

/** An EditText whose context menu items go to a handler first. */
public class WaEditText extends AppCompatEditText {
    private ContextMenuHandler contextMenuHandler;

    public WaEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any earlier handler; passing null brings back the standard menu behaviour.
     */
    public void setOnContextMenuListener(ContextMenuHandler handler) {
        this.contextMenuHandler = handler;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Short-circuits, so a true from the handler skips the standard action.
        return (contextMenuHandler != null && contextMenuHandler.onMenuItem(id)) || super.onTextContextMenuItem(id);
    }
}
