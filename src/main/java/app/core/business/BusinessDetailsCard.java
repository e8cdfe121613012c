/*
 * Fills a business contact's card with the description the chat server holds. Only the card view
 * is kept from construction, and each bind asks the server again.
 */
package app.core.business;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import app.core.contacts.ContactJid;
import app.core.server.ChatServer;

import com.torvarix.R;

/** A business contact's card: the profile that the chat server holds for it. */
public class BusinessDetailsCard {
    private final View card;

    public BusinessDetailsCard(Activity activity, View card, ContactJid contact, boolean editable) {
        this.card = card;
    }

    public void bind(boolean initial, boolean restored, ContactJid contact, Object unused) {
        card.setVisibility(View.VISIBLE);
        String description = ChatServer.getInstance().getBusinessProfile(contact.getJid());
        TextView view = card.findViewById(R.id.business_description);
        view.setText(description);
        // A null description hides the text line, while the card itself stays visible.
        view.setVisibility(description == null ? View.GONE : View.VISIBLE);
    }
}
