/*
 * Handles the paste item of the number fields' context menu. The clipboard's first item is trimmed
 * and parsed as an international number, and its calling code and national significant number go
 * into the two inputs. Any other item, an empty clipboard, text without a leading "+" or text that
 * does not parse returns false, so the field pastes as usual.
 */
package com.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.torvarix.AddContactActivity;

/** The number fields' context menu: a pasted "+cc number" is split into the two fields. */
public class ContextMenuHandler {
    private final AddContactActivity activity;

    public ContextMenuHandler(AddContactActivity activity) {
        this.activity = activity;
    }

    /** @return whether the item was handled here; others go to the field. */
    public boolean onMenuItem(int id) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (id != android.R.id.paste || clip == null || clip.getItemCount() == 0) {
            return false;
        }
        String text = clip.getItemAt(0).coerceToText(activity).toString().trim();
        if (!text.startsWith("+")) {
            return false;
        }
        try {
            // With a null region the parse depends on the leading "+" checked above; for example
            // "+44 20 7946 0000" fills 44 and 2079460000.
            Phonenumber.PhoneNumber number = PhoneNumberUtil.getInstance().parse(text, null);
            activity.countryCodeInput.setText(Integer.toString(number.getCountryCode()));
            activity.phoneInput.setText(PhoneNumberUtil.getInstance().getNationalSignificantNumber(number));
            return true;
        } catch (NumberParseException e) {
            return false;
        }
    }
}
