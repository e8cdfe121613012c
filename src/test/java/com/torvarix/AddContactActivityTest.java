/*
 * Exercises the add-contact screen under Robolectric. Each test signs in a UK number, installs an
 * empty test address book and opens the activity against a connected local chat server. Typing a
 * number starts a background lookup, and the helpers wait for its status text. The tests cover the
 * country code and name, number formatting, the account and already-in-contacts results, invalid
 * input and lookup limits, the country picker result, saving through the system contact editor,
 * the QR scanner link, and a new lookup after address-book changes.
 */
package com.torvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.core.jid.UserJid;
import app.core.registration.SignIn;
import app.core.server.ChatServer;

import com.app.QrLinkSpan;
import com.app.QrScannerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddContactActivityTest {
    /**
     * Rebuilt before every test by open, so no state carries between tests through this field.
     */
    private AddContactActivity activity;

    @Before
    public void open() {
        SignIn.signIn("+447700900000");
        AddressBook.install();
        // Set here for every test because one test lowers queryLimit to 0 to force the lookup
        // error.
        ChatServer.getInstance().queryLimit = 100;
        ChatServer.getInstance().connected = true;
        activity = Robolectric.buildActivity(AddContactActivity.class).setup().get();
    }

    /**
     * Runs the posted main-thread work, then polls until the lookup task clears or ten seconds
     * pass. It yields so the background lookup can progress, and idles once more so the result
     * reaches the status text.
     */
    private String status() {
        shadowOf(Looper.getMainLooper()).idle();
        long end = System.currentTimeMillis() + 10000;
        while (activity.lookupTask != null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity.statusDescription.getText().toString();
    }

    /**
     * Setting the phone field starts a lookup; this returns the status text once that lookup has
     * ended.
     */
    private String type(String number) {
        activity.phoneInput.setText(number);
        return status();
    }

    @Test
    public void opensWithTheOwnCountryCodeAndTheQrLink() {
        assertEquals("New contact", activity.getTitle().toString());
        assertEquals("44", activity.countryCodeInput.getText().toString());
        assertEquals("United Kingdom", activity.countryNameView.getText().toString());
        assertTrue(activity.phoneInput.hasFocus());
        // Five typed digits are cut to three, the most the code field keeps.
        activity.countryCodeInput.setText("12345");
        assertEquals("123", activity.countryCodeInput.getText().toString());
        Spanned text = (Spanned) activity.addViaQrButton.getText();
        // Finds the span by where the words QR code sit in the button text, so this check depends
        // on the English string.
        int start = text.toString().indexOf("QR code");
        assertEquals(1, text.getSpans(start, start + 1, QrLinkSpan.class).length);
        assertEquals(activity.getColor(R.color.contact_qr_add_via_qr_link_span_text_color),
                text.getSpans(start, start + 1, ForegroundColorSpan.class)[0].getForegroundColor());
        // The up (home) menu item closes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void countryCodeSetsTheCountryAndTheFormat() {
        activity.countryCodeInput.setText("1");
        assertEquals("United States", activity.countryNameView.getText().toString());
        assertEquals("US", activity.isoCode);
        // Typed digits are reformatted for the selected country, here into the US pattern with
        // parentheses and a dash.
        activity.phoneInput.setText("2025550123");
        assertEquals("(202) 555-0123", activity.phoneInput.getText().toString());
        activity.countryCodeInput.setText("49");
        // The German number is typed with its trunk 0 as 0892345678 under code 49, and it must
        // still match the account +49892345678.
        ChatServer.getInstance().registerAccount("+49892345678");
        assertEquals("This number has an account.", type("0892345678"));
    }

    @Test
    public void lookupTellsAccountNoAccountOrAlreadyInContacts() {
        ChatServer.getInstance().registerAccount("+442079460101");
        assertEquals("This number has an account.", type("2079460101"));
        // The status icon shows for a number with an account and hides for one without.
        assertEquals(View.VISIBLE, activity.statusIcon.getVisibility());
        assertEquals("This number is not on Torvarix.", type("2079460102"));
        assertEquals(View.GONE, activity.statusIcon.getVisibility());
        ChatServer.getInstance().registerAccount("+442079460103");
        // Kim's entry gives this number both an account and an address-book entry. The
        // already-in-contacts text wins, and contactJid is set to that number's jid.
        AddressBook.add("Kim", "+44 20 7946 0103");
        AddressBook.settle();
        assertEquals("This number is already in your contacts.", type("2079460103"));
        assertEquals(UserJid.fromString("+442079460103"), activity.contactJid);
    }

    @Test
    public void invalidNumberRateLimitAndLookupLimit() {
        // A two-digit number is invalid, so the status stays empty and the progress view stays
        // hidden, under both the UK and the German code.
        assertEquals("", type("12"));
        assertEquals(View.GONE, activity.progressView.getVisibility());
        activity.countryCodeInput.setText("49");
        assertEquals("", type("12"));
        activity.countryCodeInput.setText("44");
        // With the server's query limit at 0 the lookup fails, and the error indicator shows
        // instead of a status.
        ChatServer.getInstance().queryLimit = 0;
        assertEquals("", type("2079460104"));
        assertEquals(View.VISIBLE, activity.statusError.getVisibility());
        ChatServer.getInstance().queryLimit = 100;
        // Lookups for 0105 to 0107 leave the error hidden. The next one, 0108, shows the error
        // again with no task left running, even though queryLimit is back at 100.
        for (int i = 5; i <= 7; i++) {
            type("207946010" + i);
        }
        assertEquals(View.GONE, activity.statusError.getVisibility());
        assertEquals("", type("2079460108"));
        assertEquals(View.VISIBLE, activity.statusError.getVisibility());
        assertNull(activity.lookupTask);
    }

    @Test
    public void countryPickerFillsTheFieldsAndCancelChangesNothing() {
        activity.countryNameView.performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Tapping the country name opens the picker with request code 1.
        assertEquals(1, started.requestCode);
        CountryPicker picker = Robolectric.buildActivity(CountryPicker.class, started.intent).setup().get();
        // The picker's list is the first child of its content view; the loop walks the adapter
        // items until it reaches Germany.
        ListView list = (ListView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        int position = 0;
        while (!"Germany".equals(list.getAdapter().getItem(position))) {
            position++;
        }
        list.performItemClick(null, position, position);
        // A cancelled result is delivered first and must leave the code at 44.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("44", activity.countryCodeInput.getText().toString());
        // Then the picker's own result code and intent are passed back, which sets the code, ISO
        // code and name to Germany's.
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("49", activity.countryCodeInput.getText().toString());
        assertEquals("DE", activity.isoCode);
        assertEquals("Germany", activity.countryNameView.getText().toString());
    }

    @Test
    public void submitReturnsTheSavedContactThatThenShowsAsKnown() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ChatServer.getInstance().registerAccount("+442079460111");
        type("2079460111");
        // Submit opens the system contact editor with request code 2, prefilled with the number in
        // +44 form.
        activity.findViewById(R.id.registration_submit).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        assertEquals("+442079460111", started.intent.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // The test plays the editor: it saves the entry itself and returns that entry's lookup uri
        // as the result data.
        long id = AddressBook.add("Lou", started.intent.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(AddressBook.lookupUri(id)));
        // The screen answers its own caller with the uri, the number's jid at the server domain
        // and the phone, and then finishes.
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(AddressBook.lookupUri(id), result.getParcelableExtra("uri"));
        assertEquals("442079460111@s.torvarix.net", result.getStringExtra("jid"));
        assertEquals("+442079460111", result.getStringExtra("phone"));
        assertTrue(activity.isFinishing());
        AddressBook.settle();
        // After a sync, the result screen opened with that intent shows the number's row with chat
        // and call buttons and no invite button.
        AddContactResultActivity shown = Robolectric.buildActivity(AddContactResultActivity.class, result).setup().get();
        View row = ((ViewGroup) shown.findViewById(R.id.other_phones_container)).getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.primary_action_btn).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.secondary_action_btn).getVisibility());
        assertNull(row.findViewById(R.id.invite));
    }

    @Test
    public void submitWithoutContactsPermissionClosesWithNoResult() {
        // Without READ_CONTACTS the returned uri cannot be read, so the screen finishes with
        // RESULT_CANCELED.
        shadowOf((Application) RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        activity.findViewById(R.id.registration_submit).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(AddressBook.lookupUri(7)));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void qrButtonOpensTheScanner() {
        activity.addViaQrButton.performClick();
        assertEquals(QrScannerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void errorTapExplainsAndContactEventLooksUpAgain() {
        // Tapping the error indicator explains the lookup limit in a toast, even before any lookup
        // has failed.
        activity.statusError.performClick();
        assertEquals("Too many numbers were checked. Try again later.", ShadowToast.getTextOfLatestToast());
        // With the server offline the lookup ends with an empty status.
        ChatServer.getInstance().connected = false;
        assertEquals("", type("2079460121"));
        ChatServer.getInstance().connected = true;
        ChatServer.getInstance().registerAccount("+442079460121");
        // Adding an entry for a different number leaves the status empty, although the typed
        // number now has an account. Only the entry holding the typed number brings the
        // already-in-contacts result.
        long other = AddressBook.add("Zed", "+44 20 7946 0199");
        AddressBook.settle();
        assertEquals("", status());
        AddressBook.add("Amy", "+44 20 7946 0121");
        AddressBook.settle();
        assertEquals("This number is already in your contacts.", status());
        // Four renames of the other entry each send a change event, and the error indicator must
        // stay hidden through all of them.
        for (int i = 0; i < 4; i++) {
            AddressBook.rename(other, "Zed " + i);
            AddressBook.settle();
            status();
        }
        assertEquals(View.GONE, activity.statusError.getVisibility());
    }

    @Test
    public void pastedInternationalNumberIsSplitIntoTheFields() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("n", "+49 30 901820"));
        // Pasting an international number moves its country code into the code field and leaves
        // only the national digits, 30901820, in the phone field. Formatting characters are
        // stripped before comparing.
        activity.phoneInput.onTextContextMenuItem(android.R.id.paste);
        assertEquals("49", activity.countryCodeInput.getText().toString());
        assertEquals("30901820", activity.phoneInput.getText().toString().replaceAll("[^0-9]", ""));
    }
}
