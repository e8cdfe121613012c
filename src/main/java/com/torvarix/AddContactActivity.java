/*
 * Lets the user enter a country code and phone number, looks the number up, and shows whether it
 * belongs to a registered account or is already a saved contact. startLookup validates the input,
 * updates the country name, cancels any running ContactLookupTask and starts a new one. The task
 * answers from the local ContactStore if it can, and otherwise waits for sync and sends a query.
 * Its onPostExecute writes the outcome into the status views and into contactJid. onActivityResult
 * later reads contactJid to return the picked contact's URI, jid and phone; lookupTask,
 * lookupAttempts and contactJid are the state these paths share on the main thread.
 */
package com.torvarix;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import app.core.props.AbProps;
import app.core.BaseActivity;
import app.core.ChevronDrawable;
import com.app.ContactChangeListener;
import app.core.ContactManager;
import com.app.ContextMenuHandler;
import com.app.CountryCodeWatcher;
import com.app.CountryPickerClickListener;
import app.core.ContactChangeNotifier;
import com.app.PhoneFormatWatcher;
import com.app.QrClickListener;
import com.app.QrLinkSpan;
import app.core.RowInflater;
import com.app.StatusErrorClickListener;
import com.app.SubmitClickListener;
import com.app.SyncTimeoutException;
import com.app.contacts.JidFormatter;
import com.app.contacts.RegistrationManager;
import com.app.contacts.query.ContactQueryService;
import com.app.contacts.query.ContactQueryType;
import com.app.contacts.query.LookupResult;
import com.app.contacts.query.LookupStatus;
import app.core.contacts.ContactStore;
import app.core.contacts.ContactJid;
import app.core.jid.InvalidJidException;
import app.core.jid.Jid;
import app.core.jid.UserJid;
import com.app.sync.SyncWaiter;
import app.core.system.PermissionsHelper;
import app.core.system.locale.SettingsStore;
import app.core.util.AsyncExecutor;
import app.core.util.Checks;
import com.app.util.ExecutorAdapter;
import com.app.util.IconTinter;
import com.app.util.PhoneUtils;
import com.app.util.SpannableUtils;
import app.core.util.TaskExecutor;
import com.app.validation.NumberValidator;
import app.support.builder.outline.Outlined;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import app.core.util.Log;

import java.lang.ref.WeakReference;

public class AddContactActivity extends BaseActivity {

    public final ContactManager contactsManager = ContactManager.getInstance();
    public final TaskExecutor taskExecutor = AsyncExecutor.getInstance();
    public final PhoneUtils phoneUtils = PhoneUtils.getInstance();
    public final IconTinter drawableUtils = IconTinter.getInstance();
    public final ContactStore contactStore = ContactStore.getInstance();
    public final RegistrationManager registrationManager = RegistrationManager.getInstance();
    public final SettingsStore stringResolver = SettingsStore.getInstance();

    public final ExecutorAdapter executor = new ExecutorAdapter(taskExecutor);

    /**
     * The lookup in flight, or null. startLookup sets it and cancels the previous one.
     * onPostExecute clears it, but only for tasks that ran to completion.
     */
    public ContactLookupTask lookupTask;
    /**
     * Counts finished lookups, including ones that returned null or were stale. The shown code
     * never resets it, so after four finished lookups startLookup only shows statusError.
     */
    public int lookupAttempts;
    public String countryCode;
    public String isoCode;
    public TextView countryNameView;
    public WaEditText phoneInput;
    public WaEditText countryCodeInput;
    public TextView statusDescription;
    public WaButton addViaQrButton;
    public View statusIcon;
    public View statusError;
    public View progressView;
    /**
     * Cleared at the start of every lookup and set from a successful result. onActivityResult then
     * sends either this jid with its phone string or the raw typed number.
     */
    public Jid contactJid;
    /**
     * Kept as a field so setCountryFormatter can detach the old watcher before attaching a new
     * one; otherwise formatters would pile up on phoneInput.
     */
    public TextWatcher phoneFormatter;

    public final ContactChangeNotifier eventBus = ContactChangeNotifier.instance;
    public final ContactChangeNotifier.Listener connectionListener= new ContactChangeListener(this);
    public final AbProps abPropsProvider = AbProps.getInstance();
    public final PermissionsHelper permissionManager = PermissionsHelper.getInstance();

    /**
     * Static, and holds the activity only through a WeakReference, so a slow lookup does not keep
     * a destroyed activity alive. onPostExecute simply does nothing if the activity has been
     * collected.
     */
    private static class ContactLookupTask extends AsyncTask<Void, Void, Pair<LookupStatus, LookupResult>> {
        public final WeakReference<AddContactActivity> activityRef;
        public final ContactStore contactStore = ContactStore.getInstance();
        public final String phoneNumber;
        public final SyncWaiter syncWaiter = SyncWaiter.getInstance();
        public final ContactQueryService queryService = ContactQueryService.getInstance();

        public ContactLookupTask(AddContactActivity activity, String phoneNumber) {
            this.activityRef = new WeakReference<>(activity);
            this.phoneNumber = phoneNumber;
        }

        @Override
        public Pair<LookupStatus, LookupResult> doInBackground(Void[] params) {
            Pair<LookupStatus, LookupResult> response;
            ContactJid contact = null;
            try {
                // The cast assumes the parsed Jid is a UserJid. An InvalidJidException is logged
                // and leaves contact null, which sends the lookup down the sync-and-query path.
                contact = contactStore.getContact((UserJid) Jid.fromString(phoneNumber));
            } catch (InvalidJidException iee) {
                Log.e("add-contact-activity/phoneNumber " + phoneNumber + " produces an invalid jid", iee);
            }
            // Answers locally only when the stored contact has both an address book entry and a
            // jid; any other case falls through to the remote query.
            if (contact != null && contact.addressBookEntry != null && contact.getJidAs(Jid.class) != null) {
                LookupResult result = new LookupResult();
                // Status 1 marks a registered contact and 2 an unregistered one. onPostExecute
                // shows the status icon only for 1.
                result.status = (contact.isRegistered) ? 1 : 2;
                result.jid = contact.getJidAs(Jid.class);
                try {
                    // A short pause before the cached answer is returned. An interrupt here, for
                    // example from cancel(true), yields null.
                    Thread.sleep(300);
                } catch (InterruptedException ie) {
                    return null;
                }

                return Pair.create(LookupStatus.UP_TO_DATE_UNCHANGED, result);
            } else {
                try {
                    // Blocks until SyncWaiter signals or its 32000 limit passes. On
                    // SyncTimeoutException the task gives up with null instead of querying.
                    syncWaiter.waitFor(32000);
                } catch (SyncTimeoutException e) {
                    return null;
                }

                // Checked again after each blocking step because startLookup may call cancel(true)
                // while the task waits. AsyncTask then delivers to onCancelled rather than
                // onPostExecute, so a cancelled task neither counts an attempt nor clears
                // lookupTask.
                if (isCancelled()) {
                    return null;
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    return null;
                }

                if (isCancelled()) {
                    return null;
                }

                // Sends an ADD_QUERY for the same number string the task was built with. Its Pair
                // carries the status and, on success, the result.
                response = queryService.query(ContactQueryType.ADD_QUERY, phoneNumber);
            }
            return response;
        }

        @Override
        public void onPostExecute(Pair<LookupStatus, LookupResult> lookupResult) {
            AddContactActivity activity = activityRef.get();
            if (activity != null) {
                String phoneNumber = this.phoneNumber;
                // Counted before any check on the result, so failed, null and stale lookups all
                // move toward the limit of four in startLookup.
                activity.lookupAttempts++;
                activity.lookupTask = null;
                activity.progressView.setVisibility(View.GONE);
                // Drops stale results. If the task was started for "+4412345" and the user has
                // since typed another digit, getFullNumber no longer matches, so only the progress
                // view is hidden and the status views stay as startLookup left them.
                if (lookupResult != null && activity.getFullNumber().equals(phoneNumber)) {
                    activity.contactJid = null;
                    activity.statusIcon.setVisibility(View.GONE);
                    activity.statusError.setVisibility(View.GONE);
                    activity.statusDescription.setText("");
                    if (lookupResult.first.isSuccess()) {
                        LookupResult result = lookupResult.second;
                        if (result.status == 1) {
                            activity.statusIcon.setVisibility(View.VISIBLE);
                        }
                        activity.contactJid = result.jid;
                        // Re-reads the store on the main thread so the message reflects whether
                        // the jid is now in the address book, not just what the query said.
                        ContactJid contact = (activity.contactJid != null) ? (ContactJid) activity.contactStore.getContact((UserJid) activity.contactJid) : null;
                        if (contact == null || contact.addressBookEntry == null) {
                            // Without an address book entry the message depends on status: 1 gives
                            // the registered-account text, anything else the not-registered text.
                            activity.statusDescription.setText(activity.stringResolver.getString((result.status == 1) ? R.string.add_contact_wa_account : R.string.add_contact_not_wa_account));
                        } else {
                            activity.statusDescription.setText(activity.stringResolver.getString(R.string.add_contact_already_in_contacts));
                        }
                    } else if (lookupResult.first == LookupStatus.RATE_LIMITED) {
                        activity.statusError.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * @return the country ISO code under which the number provided is registered, or
     *         ZZ in case there is no known mapping to a particular country.
     */
    public static String getCountryIsoCode(String countryCode, String phoneNumber) {

        // Rejects an invalid country code before parsing, so the parser never sees a prefix it
        // cannot place.
        if (!PhoneUtils.isValidCountryCode(countryCode)) {
            return "ZZ";
        }
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            // A null default region makes the parser take the country from the leading "+" prefix.
            // For example, cc "44" with number "2071234567" parses "+442071234567" and yields
            // country code 44.
            Phonenumber.PhoneNumber phoneNumberProto = phoneUtil.parse("+" + countryCode + phoneNumber, null);
            // Passes both the numeric country code and the region libphonenumber resolved, letting
            // PhoneUtils pick the ISO code or its own fallback.
            return PhoneUtils.getIsoCode(Integer.toString(phoneNumberProto.getCountryCode()),
                                         phoneUtil.getRegionCodeForNumber(phoneNumberProto));
        }
        catch (NumberParseException e) {
            return "ZZ";
        }
    }

    /**
     * Resets progress, status icon, error, description and contactJid first. Every exit below then
     * starts from a blank status, including invalid input.
     */
    public static void startLookup(AddContactActivity activity) {
        activity.progressView.setVisibility(View.GONE);
        activity.statusIcon.setVisibility(View.GONE);
        activity.statusError.setVisibility(View.GONE);
        activity.statusDescription.setText("");
        activity.contactJid = null;
        // normalizeDigitsOnly keeps only digits, so separators added by the phone formatter do not
        // reach validation or the lookup.
        String phoneNumber = PhoneNumberUtil.normalizeDigitsOnly(activity.phoneInput.getText().toString());
        String cc = activity.countryCodeInput.getText().toString().trim();
        // An empty country field is validated against the stored default code. Any result other
        // than 1 ends here with the status cleared and no task started.
        if (NumberValidator.validate(activity.abPropsProvider, TextUtils.isEmpty(cc) ? activity.prefs.getDefaultCountryCode() : cc, phoneNumber) == 1) {
            String countryIso = getCountryIsoCode(cc, phoneNumber);
            // The country label and isoCode change only when the number maps to a known region
            // with a non-empty name; otherwise the previous selection stays.
            if (!"ZZ".equals(countryIso)) {
                String countryName = activity.phoneUtils.getCountryName(activity.stringResolver, countryIso);
                if (!TextUtils.isEmpty(countryName)) {
                    activity.isoCode = countryIso;
                    activity.countryNameView.setText(countryName);
                }
            }
            // The old task is cancelled even if the limit check below then returns, so a new
            // keystroke never lets an earlier result through.
            if (activity.lookupTask != null) {
                activity.lookupTask.cancel(true);
            }
            if (activity.lookupAttempts >= 4) {
                activity.statusError.setVisibility(View.VISIBLE);
                return;
            }
            activity.progressView.setVisibility(View.VISIBLE);
            // Built the same way as getFullNumber, so the equality check in onPostExecute compares
            // like with like.
            activity.lookupTask = new ContactLookupTask(activity, !TextUtils.isEmpty(cc) ? Outlined.concatNumber("+", cc, phoneNumber) : phoneNumber);
            // Runs on the shared ExecutorAdapter instead of AsyncTask's default serial executor.
            activity.lookupTask.executeOnExecutor(activity.executor, new Void[0]);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(stringResolver.getString(R.string.title_new_contact));
        setContentView(R.layout.activity_add_contact);
        ActionBar actionBar= getSupportActionBar();
        Checks.checkNotNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Replaces the layout set just above with the RowInflater-inflated version; every
        // findViewById call below resolves against this second layout.
        setContentView(RowInflater.inflate(this.stringResolver, getLayoutInflater(), R.layout.activity_add_contact, null, false, new int[]{R.id.registration_fields}));
        this.statusDescription = (TextView) findViewById(R.id.status_description);
        this.statusIcon = findViewById(R.id.status_icon);
        this.statusError = findViewById(R.id.status_error);
        this.progressView = findViewById(R.id.progress);
        this.countryCodeInput = (WaEditText) findViewById(R.id.registration_cc);
        this.countryNameView = (TextView) findViewById(R.id.registration_country);
        Drawable original = ContextCompat.getDrawable(this, R.drawable.abc_spinner_textfield_background_material);
        this.countryNameView.setBackgroundDrawable(new ChevronDrawable(original));
        this.phoneInput = (WaEditText) findViewById(R.id.registration_phone);
        RowInflater.setupInput(this.phoneInput);
        this.addViaQrButton = (WaButton) findViewById(R.id.add_via_qr);
        this.statusError.setOnClickListener(new StatusErrorClickListener(this));

        // Length filters cap the country code at 3 characters and the phone field at 17; those 17
        // include any separators the formatter inserts.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(3);
        countryCodeInput.setFilters(FilterArray);

        InputFilter[] phoneNumberFilter = new InputFilter[1];
        phoneNumberFilter[0] = new InputFilter.LengthFilter(17);
        phoneInput.setFilters(phoneNumberFilter);


        CountryCodeWatcher countryCodeWatcher = new CountryCodeWatcher(this);
        countryCodeInput.addTextChangedListener(countryCodeWatcher);

        this.countryNameView.setOnClickListener(new CountryPickerClickListener(this));
        // Prefills the stored default country code. Focus then goes to the country field if that
        // code is empty, otherwise straight to the phone number.
        this.countryCode = this.prefs.getDefaultCountryCode();
        this.countryCodeInput.setText(this.countryCode);
        ContextMenuHandler handler = new ContextMenuHandler(this);
        this.countryCodeInput.setOnContextMenuListener(handler);
        this.phoneInput.setOnContextMenuListener(handler);
        if (TextUtils.isEmpty(this.countryCode)) {
            this.countryCodeInput.requestFocus();
        } else {
            this.phoneInput.requestFocus();
        }
        Button submitButton = (Button) findViewById(R.id.registration_submit);
        submitButton.setOnClickListener(new SubmitClickListener(this));
        addViaQrButton.setVisibility(View.VISIBLE);
        // Find and style the link icon
        int textColor = ContextCompat.getColor(this, R.color.contact_qr_add_via_qr_link_span_text_color);
        // The link text comes from an HTML string resource; the QR icon, tinted with the link
        // color, is inserted using the button's paint so it sizes to the text.
        Spanned sourceSpanned = Html.fromHtml(stringResolver.getString(R.string.contact_qr_link));
        Drawable linkIcon = ContextCompat.getDrawable(this, R.drawable.ic_scan_qr);
        Checks.checkNotNull(linkIcon);
        CharSequence textWithIcon = SpannableUtils.insertIcon(sourceSpanned, IconTinter.tint(linkIcon, textColor), addViaQrButton.getPaint());
        // Style the text.
        SpannableString spannableText = new SpannableString(textWithIcon);
        // Each URLSpan whose URL is "qr-code" is replaced, over the same range, by a colored span
        // and a QrLinkSpan. Removing the URLSpan means a tap is not handled as an ordinary link.
        URLSpan[] spans = spannableText.getSpans(0, spannableText.length(), URLSpan.class);
        if (spans != null) {
            for (URLSpan span : spans) {
                if ("qr-code".equals(span.getURL())) {
                    spannableText.setSpan(new ForegroundColorSpan(textColor), spannableText.getSpanStart(span),
                            spannableText.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableText.setSpan(new QrLinkSpan(this), spannableText.getSpanStart(span),
                            spannableText.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableText.removeSpan(span);
                }
            }
        }
        addViaQrButton.setText(spannableText);
        addViaQrButton.setOnClickListener(new QrClickListener(this));
        // Paired with removeListener in onDestroy; registering elsewhere or skipping the removal
        // would leave the notifier holding this activity.
        eventBus.addListener(connectionListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.removeListener(connectionListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            Uri uri;
            switch (requestCode) {
                case 1:
                    if (resultCode == -1) {
                        this.countryCode = data.getStringExtra("cc");
                        this.isoCode = data.getStringExtra("iso");
                        String countryName = data.getStringExtra("country_name");
                        this.countryCodeInput.setText(this.countryCode);
                        this.countryNameView.setText(countryName);
                        // A new ISO code needs a new formatter, otherwise the phone field keeps
                        // formatting for the previous country.
                        setCountryFormatter(this.isoCode);
                        return;
                    }
                    return;
                case 2:
                    if (resultCode == -1) {
                        if (data == null) {
                            return;
                        }
                        // A result other than 0 from the permission check is treated as denied:
                        // the activity logs this and finishes without returning a result.
                        if (this.permissionManager.checkPermission("android.permission.READ_CONTACTS") != 0) {
                            Log.w("add-contact/activity-result/read-contacts-permission-denied");
                            finish();
                            return;
                        }
                        uri = data.getData();
                        if (uri != null) {
                            // Raw-contact URIs are turned into contact lookup URIs, so the caller
                            // always receives the same kind of URI.
                            if (uri.toString().startsWith(ContactsContract.RawContacts.CONTENT_URI.toString())) {
                                uri = ContactsContract.RawContacts.getContactLookupUri(getContentResolver(), uri);
                            }
                            Log.i("add-contact/activity-result uri:" + uri);
                            Intent i = new Intent();
                            i.putExtra("uri", uri);
                            // With a looked-up jid, the phone is derived from that jid; without
                            // one, the typed number from getFullNumber is sent instead.
                            if (this.contactJid != null) {
                                i.putExtra("jid", this.contactJid.getRawJid());
                                i.putExtra("phone", JidFormatter.toPhoneString(this.contactJid));
                            } else {
                                i.putExtra("phone", getFullNumber());
                            }
                            setResult(RESULT_OK, i);
                            finish();
                            // Zero animation resources, so the activity closes without a
                            // transition.
                            overridePendingTransition(0, 0);
                            return;
                        }
                        Log.w("add-contact/activity-result/no-uri");
                        finish();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }

    /**
     * Same composition as startLookup: digits only, prefixed with "+" and the trimmed country code
     * when one was entered, or the bare digits otherwise.
     */
    public final String getFullNumber() {
        String cc = this.countryCodeInput.getText().toString().trim();
        String phone = PhoneNumberUtil.normalizeDigitsOnly(this.phoneInput.getText().toString());
        return !TextUtils.isEmpty(cc) ? Outlined.concatNumber("+", cc, phone) : phone;
    }

    public final void setCountryFormatter(String iso) {
        Outlined.logMessage("add-contact/country: ", iso);
        try {
            if (this.phoneFormatter != null) {
                this.phoneInput.removeTextChangedListener(this.phoneFormatter);
            }
            // A NullPointerException here or in the removal above is logged instead of propagated.
            this.phoneFormatter = new PhoneFormatWatcher(this, iso);
            this.phoneInput.addTextChangedListener(this.phoneFormatter);
        } catch (NullPointerException e) {
            Log.e("add-contact/formatter-exception", e);
        }
    }
}
