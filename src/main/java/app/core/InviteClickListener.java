/*
 * Opens an SMS app to text an invitation to the row's phone number, with the invite message filled
 * in.
 */
package app.core;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.torvarix.AddContactResultActivity;
import com.torvarix.R;

import shared.common.contact.card.model.ContactCard;

/** Invites the row's number by SMS. */
public class InviteClickListener implements View.OnClickListener {
    private final AddContactResultActivity activity;
    private final ContactCard.Phone phone;

    public InviteClickListener(AddContactResultActivity activity, ContactCard.Phone phone) {
        this.activity = activity;
        this.phone = phone;
    }

    @Override
    public void onClick(View v) {
        // The number is URI-encoded so characters such as '+' or spaces survive in the smsto: URI;
        // sms_body is the extra SMS apps read as the draft text.
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(phone.number)))
                .putExtra("sms_body", activity.getString(R.string.add_contact_invite_text)));
    }
}
