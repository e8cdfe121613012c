/*
 * Shows the details screen for one payment transaction or payment request. onCreate and
 * onNewIntent take the message key, transaction id and reference from saved state or the intent,
 * then call loadTransaction. loadTransaction cancels any earlier TransactionLoadTask and starts a
 * new one on the shared background executor. The task reads the transaction, its payment method
 * and its message row off the main thread and hands them back as a LoadedTransaction.
 * onPostExecute then fills each screen section in turn, may start a pending-transaction sync whose
 * callbacks land back on this activity, and sets up the request action buttons. transactionInfo
 * and isPendingRequest carry state from that load into the menu, back navigation and saved state.
 */
package com.torvarix.payments.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import c.a.f.Utils;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.torvarix.Conversation;
import com.torvarix.R;
import com.torvarix.ReadMoreTextView;
import com.torvarix.TextEmojiLabel;
import com.torvarix.WaTextView;
import app.core.util.Log;

import app.core.BaseActivity;
import app.core.DeepLinkHelper;
import app.core.DefaultLinkHandler;
import app.core.LinkAccessibilityHelper;
import app.core.LinkSpan;
import app.core.MentionHelper;
import app.core.ContactManager;
import app.core.TextFormatter;
import app.core.analytics.PaymentLogger;
import app.core.jid.UserJid;
import app.core.message.MessageRow;
import app.core.locale.format.DateHelper;
import app.core.locale.format.TimeHelper;
import app.core.messages.MessageRows;
import app.core.payments.CountryErrorHelper;
import app.core.payments.FieldsStatsLogger;
import app.core.payments.IqResponse;
import app.core.payments.PaymentConfig;
import app.core.payments.PaymentError;
import app.core.payments.PaymentFeatures;
import app.core.payments.PaymentIq;
import app.core.payments.PaymentSettings;
import app.core.payments.PaymentState;
import app.core.payments.PaymentsManager;
import app.core.payments.RequestActionHelper;
import app.core.payments.format.PaymentTextFormatter;
import app.core.payments.listeners.ContactClickListener;
import app.core.payments.listeners.CopyTransactionIdListener;
import app.core.payments.listeners.ForgotPinRunnable;
import app.core.payments.listeners.HandleClickListener;
import app.core.payments.listeners.LearnMoreRunnable;
import app.core.payments.listeners.NoteTextCallback;
import app.core.payments.listeners.PaymentMethodClickListener;
import app.core.payments.listeners.PostLoadRunnable;
import app.core.payments.listeners.SupportClickListener;
import app.core.payments.sync.PendingTransactionSync;
import app.core.photos.AvatarProvider;
import app.core.names.photos.AvatarLoader;
import app.core.session.SessionHelper;
import app.core.contacts.ContactJid;
import app.core.contacts.ContactStore;
import app.core.store.TransactionMessages;
import app.core.store.TransactionStore;
import app.core.system.ContextHolder;
import app.core.system.locale.SettingsStore;
import app.core.store.model.PaymentMethod;
import app.core.store.payments.CountryTransactionData;
import app.core.store.payments.PaymentCurrencies;
import app.core.store.payments.PaymentStore;
import app.core.store.payments.PaymentTransaction;
import app.core.text.TemplateLinks;
import app.core.ui.common.UiUtils;
import app.core.util.Checks;
import app.core.util.AsyncExecutor;
import app.core.util.ImageViewTint;
import app.core.util.MessageKeys;
import app.core.util.TaskExecutor;
import app.core.util.TextJoiner;
import app.support.builder.outline.Outlined;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Two roles come from the interfaces: the three PaymentIq.SyncListener callbacks only log the
 * outcome of a pending-transaction sync, and RequestActionHelper.Listener's retry reloads the
 * whole screen through loadTransaction.
 */
public class PaymentTransactionDetailsActivity
extends BaseActivity
implements PaymentIq.SyncListener, RequestActionHelper.Listener {
    /**
     * The one load in flight, if any. loadTransaction replaces it, onPostExecute clears it when it
     * finishes, and onDestroy cancels and clears it.
     */
    public TransactionLoadTask detailsTask;
    /**
     * Message key of the transaction shown. It may be null when neither saved state nor extras
     * carry one, and the load task then passes a null remote jid to the lookup.
     */
    public MessageRow.Key transactionKey;
    /**
     * Message row from the last finished load. It is null until then, and both the "view in chat"
     * menu item and the note section read it.
     */
    public MessageRow transactionInfo;
    /**
     * Transaction id used for the lookup and forwarded to the debug screen. It is kept across
     * recreation through onSaveInstanceState.
     */
    public String transactionId;
    public String transactionRef;
    /**
     * Set from the transaction after each load. On recreation it is read back only from the saved
     * bundle, so a fresh start from an intent keeps the default false until a load finishes.
     * redirectToHistory sends it as extra_show_requests.
     */
    public boolean isPendingRequest;
    /**
     * The singletons below are fetched once, when the field initialisers run, and are shared by
     * the activity and its load task.
     */
    public final TextFormatter textFormatter = TextFormatter.getInstance();
    public final ContactManager contactChecker = ContactManager.getInstance();
    public final TaskExecutor backgroundExecutor = AsyncExecutor.getInstance();
    public final PaymentStore paymentStore = PaymentStore.getInstance();
    public final AvatarLoader avatarLoader = AvatarLoader.getInstance();
    public final PaymentTextFormatter paymentTextFormatter = PaymentTextFormatter.getInstance();
    public final AvatarProvider avatarProvider = AvatarProvider.getInstance();
    public final ContactStore contactInfoRepo = ContactStore.getInstance();
    public final SessionHelper sessionHelper = SessionHelper.getInstance();
    public final PaymentsManager paymentBackend = PaymentsManager.getInstance();
    public final ContextHolder appContext = ContextHolder.getInstance();
    public final TransactionMessages transactionFactory = TransactionMessages.getInstance();
    /**
     * These finals are assigned in the constructor rather than at declaration.
     */
    public final PaymentLogger paymentLogger;
    public final PaymentFeatures paymentFeatures;
    public final DeepLinkHelper deepLinkHelper;
    public final TransactionStore transactionRepo;
    public final RequestActionHelper cancelHelper;
    public final PaymentSettings paymentSettings;
    public final MentionHelper mentionHelper;

    /**
     * mentionHelper is built from globalUi and mentionSource, which this class does not declare
     * and reads through this. It is used later to render mentions in the note.
     */
    public PaymentTransactionDetailsActivity() {
        PaymentConfig.getInstance();
        this.paymentLogger = PaymentLogger.getInstance();
        this.paymentFeatures = PaymentFeatures.getInstance();
        this.deepLinkHelper = DeepLinkHelper.getInstance();
        PaymentState.getInstance();
        this.transactionRepo = TransactionStore.getInstance();
        this.cancelHelper = RequestActionHelper.getInstance();
        this.paymentSettings = PaymentSettings.getInstance();
        this.mentionHelper = new MentionHelper(this.globalUi, this.mentionSource);
    }

    /**
     * Sends the user to the transaction history when this activity is the root of its task, since
     * plain back navigation would otherwise leave no screen beneath it. It returns true only when
     * it has already finished the task, which tells onBackPressed to skip the default back
     * handling. When the activity is not the task root nothing is started and it returns false.
     */
    public final boolean redirectToHistory() {
        if (this.isTaskRoot()) {
            Intent intent = new Intent(this, PaymentTransactionHistoryActivity.class);
            intent.putExtra("extra_show_requests", this.isPendingRequest);
            // finishAndRemoveTask only exists from API 21. On those versions the task is removed
            // before the history screen is launched.
            if (Build.VERSION.SDK_INT >= 21) {
                this.finishAndRemoveTask();
                this.startActivity(intent);
                return true;
            }
            // Below API 21 the history screen is started but false is returned, so onBackPressed
            // still runs the default back handling and finishes this activity.
            this.startActivity(intent);
        }
        return false;
    }

    /**
     * Restarts the load for the current key and id. Cancelling the previous AsyncTask keeps its
     * onPostExecute from running, so an older result cannot overwrite the screen after a newer
     * request, for example after onNewIntent.
     */
    public void loadTransaction() {
        TransactionLoadTask transactionLoadTask = this.detailsTask;
        if (transactionLoadTask != null) {
            transactionLoadTask.cancel(true);
        }
        // The task copies the key and id when it is built, so later changes to the fields do not
        // affect a load already running.
        this.detailsTask = new TransactionLoadTask(this.transactionKey, this.transactionId);
        ((AsyncExecutor) this.backgroundExecutor).execute(this.detailsTask, new Void[0]);
    }

    /**
     * Swaps every URLSpan in the text for a LinkSpan coloured by message direction, keeping each
     * span's start, end and flags. The label gets a link accessibility helper when at least one
     * link exists and loses it otherwise. For example, a note with two URLs gives linkCount 2,
     * installs the helper and sets the text. With no URLs and forceSetText false, the label's text
     * is left untouched.
     */
    public final void linkifyText(Spannable spannable, TextEmojiLabel textEmojiLabel, MessageRow message, boolean forceSetText) {
        Context context = textEmojiLabel.getContext();
        // A null span list is treated the same as an empty one, and both leave linkCount at 0.
        ArrayList spans = UiUtils.getSpans(spannable, URLSpan.class);
        int linkCount;
        if (spans != null && !spans.isEmpty()) {
            linkCount = 0;
            for (URLSpan uRLSpan : (ArrayList<URLSpan>) spans) {
                String url = uRLSpan.getURL();
                url.startsWith("mailto:");
                // Outgoing messages, where key.fromMe is true, use the outgoing link colour and
                // incoming ones use the incoming colour. The colour is resolved again for each
                // span.
                int color = ContextCompat.getColor(context, message.key.fromMe ? R.color.link_color_outgoing : R.color.link_color_incoming);
                spannable.setSpan(new LinkSpan(this.globalUi, this.linkLauncher, this.deepLinkHelper, url, color), spannable.getSpanStart(uRLSpan), spannable.getSpanEnd(uRLSpan), spannable.getSpanFlags(uRLSpan));
                ++linkCount;
            }
            // The old URLSpans are removed only after every replacement has been added, reading
            // the positions from each old span while it is still attached.
            for (URLSpan uRLSpan : (ArrayList<URLSpan>) spans) {
                spannable.removeSpan(uRLSpan);
            }
        } else {
            linkCount = 0;
        }
        if (linkCount > 0) {
            if (!textEmojiLabel.hasAccessibilityHelper()) {
                textEmojiLabel.setAccessibilityHelper(new LinkAccessibilityHelper(textEmojiLabel));
            }
        } else {
            // When a helper was installed by an earlier call, the label is also made non-focusable
            // and its accessibility importance is reset to auto, so it stops acting as a link
            // container.
            if (textEmojiLabel.hasAccessibilityHelper()) {
                textEmojiLabel.setFocusable(false);
                ViewCompat.setImportantForAccessibility(textEmojiLabel, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
            textEmojiLabel.setAccessibilityHelper(null);
        }
        // Without forceSetText, text that has no links is never written back to the label.
        if (linkCount > 0 || forceSetText) {
            textEmojiLabel.setText(spannable, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * The request failed before a response arrived. The error is logged, then passed to the
     * country's stats logger when the current country config has one.
     */
    @Override
    public void onSyncRequestError(PaymentError error) {
        Outlined.logWith("PAY: syncPendingTransaction onRequestError: ", error);
        FieldsStatsLogger fieldsStatsLogger = this.paymentBackend.getCountryConfig().getFieldsStatsLogger();
        if (fieldsStatsLogger != null) {
            fieldsStatsLogger.logResult(error);
        }
    }

    /**
     * Reporting null to the stats logger marks success. This pairs with the logStart call made
     * just before the sync starts in onPostExecute.
     */
    @Override
    public void onSyncSuccess(IqResponse response) {
        Log.i("PAY: syncPendingTransaction onResponseSuccess");
        FieldsStatsLogger fieldsStatsLogger = this.paymentBackend.getCountryConfig().getFieldsStatsLogger();
        if (fieldsStatsLogger != null) {
            fieldsStatsLogger.logResult(null);
        }
    }

    /**
     * The whole support row is clickable and opens support for this transaction and payment
     * method. The icon is tinted with the settings icon colour.
     */
    public final void setupSupportButton(PaymentTransaction transaction, PaymentMethod paymentMethod) {
        this.findViewById(R.id.payment_support_container).setOnClickListener(new SupportClickListener(this, transaction, paymentMethod));
        int color = ContextCompat.getColor(this, R.color.settings_icon);
        ImageViewTint.setTint((ImageView) this.findViewById(R.id.payment_support_icon), color);
    }

    /**
     * The server answered with an error. Like the request-error path, it is logged and reported to
     * the country stats logger when one exists.
     */
    @Override
    public void onSyncResponseError(PaymentError error) {
        Outlined.logWith("PAY: syncPendingTransaction onResponseError: ", error);
        FieldsStatsLogger fieldsStatsLogger = this.paymentBackend.getCountryConfig().getFieldsStatsLogger();
        if (fieldsStatsLogger != null) {
            fieldsStatsLogger.logResult(error);
        }
    }

    /**
     * Called by RequestActionHelper; reloads the transaction and redraws every section.
     */
    @Override
    public void onRetryClicked() {
        this.loadTransaction();
    }

    /**
     * Back goes to the history screen when this is the task root. The default back behaviour runs
     * only if redirectToHistory returned false.
     */
    @Override
    public void onBackPressed() {
        if (!this.redirectToHistory()) {
            super.onBackPressed();
        }
    }

    /**
     * Reads the identifiers and starts the first load. The progress dialog is shown after the load
     * starts, but onPostExecute is delivered on the main thread only after onCreate returns, so
     * the dialog is always shown before it is dismissed.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.payment_transaction_details);
        // Payments must be enabled, as checked through Checks.checkState. After that, an
        // uninitialised PaymentStore makes the activity finish before any load begins.
        Checks.checkState(this.paymentBackend.isEnabled());
        if (!this.paymentStore.initialized) {
            Log.w("PAY: PaymentTransactionDetailsActivity PaymentStore uninitialized");
            this.finish();
            return;
        }
        // A saved bundle takes priority over the intent. Only the saved bundle restores
        // isPendingRequest. When the intent has no extras, key and id stay null and the load still
        // runs with those values.
        if (bundle != null) {
            this.transactionKey = MessageKeys.readFromBundle(bundle);
            this.transactionId = bundle.getString("extra_transaction_id");
            this.transactionRef = bundle.getString("extra_transaction_ref");
            this.isPendingRequest = bundle.getBoolean("extra_is_pending_request_saved_instance");
        } else if (this.getIntent() != null && this.getIntent().getExtras() != null) {
            this.transactionKey = MessageKeys.readFromBundle(this.getIntent().getExtras());
            this.transactionId = this.getIntent().getExtras().getString("extra_transaction_id");
            this.transactionRef = this.getIntent().getExtras().getString("extra_transaction_ref");
        }
        this.loadTransaction();
        this.showProgressDialog(R.string.processing);
    }

    /**
     * The "view in chat" item is offered only after a load has produced a message row with a chat
     * jid. onPostExecute calls invalidateOptionsMenu so that this method runs again once
     * transactionInfo is set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (this.transactionInfo != null && this.transactionInfo.key.getChatJid() != null) {
            menu.add(0, R.id.menuitem_view_in_chat, 0, this.strings.getString(R.string.payment_view_in_chat));
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancelling here stops a pending onPostExecute from filling views of a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        TransactionLoadTask transactionLoadTask = this.detailsTask;
        if (transactionLoadTask != null) {
            transactionLoadTask.cancel(true);
            this.detailsTask = null;
        }
    }

    /**
     * Reuses this instance for another transaction: the identifiers are replaced and
     * loadTransaction cancels the old task. isPendingRequest keeps its previous value until the
     * new load completes.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.transactionKey = MessageKeys.readFromIntent(intent);
        this.transactionId = intent.getStringExtra("extra_transaction_id");
        this.transactionRef = intent.getStringExtra("extra_transaction_ref");
        this.loadTransaction();
        this.showProgressDialog(R.string.processing);
    }

    /**
     * The home button finishes this activity and then, if it is the task root, opens the history
     * screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            this.finish();
            this.redirectToHistory();
            return true;
        }
        if (menuItem.getItemId() == R.id.menuitem_view_in_chat) {
            // The row id and message key are put into the conversation intent, alongside the chat
            // jid, which Conversation.createIntent receives. The item exists only when
            // transactionInfo has a chat jid, as set up in onCreateOptionsMenu.
            long rowId = MessageRows.getRowId(this.transactionInfo);
            MessageRow message = this.transactionInfo;
            Checks.checkNotNull(message);
            Intent intent = Conversation.createIntent(this, message.key.getChatJid());
            intent.putExtra("row_id", rowId);
            MessageKeys.writeToIntent(intent, this.transactionInfo.key);
            this.startActivity(intent);
            return true;
        }
        // The debug item opens a country-specific activity chosen by class name from the country
        // config. With no class name the item is not handled and false is returned. The
        // transaction id is always sent, and the message key only when one is known.
        if (menuItem.getItemId() == R.id.menuitem_debug) {
            Checks.checkState(this.paymentBackend.isEnabled());
            Intent intent = new Intent();
            String string = this.paymentBackend.getCountryConfig().getPaymentCountryDebugClassName();
            if (!TextUtils.isEmpty(string)) {
                intent.setClassName(this, string);
            } else {
                return false;
            }
            intent.putExtra("extra_transaction_id", this.transactionId);
            if (this.transactionKey != null) {
                MessageKeys.writeToIntent(intent, this.transactionKey);
            }
            this.startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Writes the same keys that onCreate reads back. The message key is written only when
     * non-null, so a recreated activity may again have no key.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.transactionKey != null) {
            MessageKeys.writeToBundle(bundle, this.transactionKey);
        }
        bundle.putString("extra_transaction_id", this.transactionId);
        bundle.putString("extra_transaction_ref", this.transactionRef);
        bundle.putBoolean("extra_is_pending_request_saved_instance", this.isPendingRequest);
    }

    /**
     * An inner AsyncTask that reaches into the activity's fields and views. That link is why the
     * StaticFieldLeak warning is suppressed, and why loadTransaction and onDestroy cancel it.
     */
    @SuppressLint(value={"StaticFieldLeak"})
    private class TransactionLoadTask
    extends AsyncTask {
        // Snapshot of the key and id taken when the task was created. They are the values
        // doInBackground looks up, even if the activity's fields change afterwards.
        public final MessageRow.Key transactionKey;
        public final String transactionId;

        public TransactionLoadTask(MessageRow.Key transactionKey, String transactionId) {
            this.transactionKey = transactionKey;
            this.transactionId = transactionId;
        }

        @Override
        public Object doInBackground(Object[] params) {
            // Runs off the main thread. The lookup keys on the remote jid of the message key; with
            // no key in the extras (a payment to or from a handle has no chat) it finds the one
            // without a chat. No payment method is fetched when the transaction
            // is missing or has an empty method id.
            PaymentTransaction transaction = PaymentTransactionDetailsActivity.this.transactionRepo.getTransaction(this.transactionKey == null ? null : this.transactionKey.remoteJid, this.transactionId);
            PaymentMethod paymentMethod = transaction != null && !TextUtils.isEmpty(transaction.paymentMethodId) ? PaymentTransactionDetailsActivity.this.paymentStore.getPaymentMethod(transaction.paymentMethodId) : null;
            // The message row is requested whatever the lookup returned, and all three results are
            // bundled for onPostExecute.
            MessageRow message = PaymentTransactionDetailsActivity.this.transactionFactory.getMessage(transaction);
            return new LoadedTransaction(paymentMethod, transaction, message);
        }

        @Override
        public void onPostExecute(Object object) {
            LoadedTransaction loadedTransaction = (LoadedTransaction) object;
            PaymentTransactionDetailsActivity.this.dismissProgressDialog();
            if (loadedTransaction.transaction == null) {
                Log.e("PAY: empty PaymentTransactionInfo");
                PaymentTransactionDetailsActivity.this.finish();
            } else {
                PaymentTransactionDetailsActivity activity = PaymentTransactionDetailsActivity.this;
                // transactionInfo must be set before the menu is invalidated and before the note,
                // separator and action sections read it.
                activity.transactionInfo = loadedTransaction.info;
                TaskExecutor executor = activity.backgroundExecutor;
                // Further work on the loaded data is handed to the background executor together
                // with this task.
                PostLoadRunnable postLoadRunnable = new PostLoadRunnable(this, loadedTransaction);
                ((AsyncExecutor) executor).execute(postLoadRunnable);
                PaymentTransactionDetailsActivity menuActivity = PaymentTransactionDetailsActivity.this;
                menuActivity.invalidateOptionsMenu();

                // Title
                PaymentTransactionDetailsActivity titleActivity = PaymentTransactionDetailsActivity.this;
                boolean isRequest = loadedTransaction.transaction.isRequest();
                ActionBar actionBar = titleActivity.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    // The title shows "request details" or "transaction details" depending on
                    // isRequest, and the up arrow is enabled, which onOptionsItemSelected handles
                    // as android.R.id.home.
                    actionBar.setTitle(titleActivity.strings.getString(isRequest ? R.string.request_details : R.string.transaction_details));
                }

                // Amount
                PaymentTransactionDetailsActivity amountActivity = PaymentTransactionDetailsActivity.this;
                PaymentTransaction amountTransaction = loadedTransaction.transaction;
                // The amount view is made visible only when an amount exists. Otherwise it keeps
                // whatever visibility the layout gives it.
                if (amountTransaction.amount != null) {
                    TextView amountView = (TextView) amountActivity.findViewById(R.id.display_payment_amount);
                    amountView.setText(PaymentTextFormatter.formatAmount(amountActivity.strings, amountTransaction.amount, amountTransaction.getCurrency()));
                    amountView.setVisibility(0);
                }

                // Counterparty
                PaymentTransactionDetailsActivity peopleActivity = PaymentTransactionDetailsActivity.this;
                PaymentTransaction peopleTransaction = loadedTransaction.transaction;
                // Type picks the label over the counterparty row: 1 gives the receiver label, 2
                // the sender label, 10 the requester label and 20 the requestee label. Any other
                // type gives an empty label, and the whole people container is hidden instead.
                int type = peopleTransaction.type;
                String actionLabel;
                if (type != 1) {
                    if (type != 2) {
                        if (type != 10) {
                            if (type != 20) {
                                actionLabel = "";
                            } else {
                                actionLabel = peopleActivity.strings.getString(R.string.transaction_detail_requestee_label);
                            }
                        } else {
                            actionLabel = peopleActivity.strings.getString(R.string.transaction_detail_requester_label);
                        }
                    } else {
                        actionLabel = peopleActivity.strings.getString(R.string.transaction_detail_sender_label);
                    }
                } else {
                    actionLabel = peopleActivity.strings.getString(R.string.transaction_detail_receiver_label);
                }
                if (!TextUtils.isEmpty(actionLabel)) {
                    ((TextView) peopleActivity.findViewById(R.id.payment_send_action)).setText(actionLabel);
                    ((TextView) peopleActivity.findViewById(R.id.payment_people_info)).setText(peopleActivity.paymentTextFormatter.getCounterpartyName(peopleTransaction));
                    // A non-positive timestamp leaves the time view untouched. Otherwise the time
                    // and date strings are joined and put into the time_and_date template.
                    if (peopleTransaction.timestamp > 0L) {
                        TextView timeView = (TextView) peopleActivity.findViewById(R.id.payment_send_action_time);
                        SettingsStore localizedStrings = peopleActivity.strings;
                        timeView.setText(localizedStrings.getString(R.string.time_and_date, new Object[]{TextJoiner.join(localizedStrings, TimeHelper.format(localizedStrings, peopleTransaction.timestamp), DateHelper.format(peopleActivity.strings, peopleTransaction.timestamp))}));
                    }
                    int peopleType = peopleTransaction.type;
                    ContactJid contact;
                    String handle;
                    // Without a known contact, a placeholder avatar is shown and the payment handle is used instead
                    if (peopleType != 1 && peopleType != 20) {
                        if (peopleType == 2 || peopleType == 10) {
                            if (!UserJid.isNull(peopleTransaction.senderJid)) {
                                contact = peopleActivity.contactInfoRepo.getContact(peopleTransaction.senderJid);
                                peopleActivity.avatarLoader.createLoader(peopleActivity).bind(contact, (ImageView) peopleActivity.findViewById(R.id.payment_people_icon), true);
                                handle = null;
                            } else {
                                ((ImageView) peopleActivity.findViewById(R.id.payment_people_icon)).setImageBitmap(peopleActivity.avatarProvider.getBitmap(R.drawable.avatar_contact));
                                CountryTransactionData countryData = peopleTransaction.countryData;
                                // With no country data there is no handle either, so the row below
                                // ends up with no click action.
                                if (countryData != null) {
                                    handle = countryData.getSenderHandle();
                                    contact = null;
                                } else {
                                    contact = null;
                                    handle = null;
                                }
                            }
                        } else {
                            contact = null;
                            handle = null;
                        }
                    } else if (UserJid.isNull(peopleTransaction.receiverJid)) {
                        ((ImageView) peopleActivity.findViewById(R.id.payment_people_icon)).setImageBitmap(peopleActivity.avatarProvider.getBitmap(R.drawable.avatar_contact));
                        // For the receiver side the handle comes from getReceiverHandle, and it is
                        // null without country data.
                        handle = peopleTransaction.countryData != null ? peopleTransaction.countryData.getReceiverHandle() : null;
                        contact = null;
                    } else {
                        contact = peopleActivity.contactInfoRepo.getContact(peopleTransaction.receiverJid);
                        peopleActivity.avatarLoader.createLoader(peopleActivity).bind(contact, (ImageView) peopleActivity.findViewById(R.id.payment_people_icon), true);
                        handle = null;
                    }
                    // The click action is picked in order. A known contact comes first, then a
                    // non-empty handle when handle lookup is enabled. Otherwise the listener is
                    // cleared, so a listener from an earlier load on this reused view does not
                    // survive.
                    if (contact != null) {
                        peopleActivity.findViewById(R.id.payment_people_container).setOnClickListener(new ContactClickListener(peopleActivity, contact));
                    } else if (!TextUtils.isEmpty(handle) && peopleActivity.paymentFeatures.isHandleLookupEnabled()) {
                        peopleActivity.findViewById(R.id.payment_people_container).setOnClickListener(new HandleClickListener(peopleActivity, handle));
                    } else {
                        peopleActivity.findViewById(R.id.payment_people_container).setOnClickListener(null);
                    }
                } else {
                    peopleActivity.findViewById(R.id.payment_people_container).setVisibility(8);
                }

                // Short description
                PaymentTransactionDetailsActivity descriptionActivity = PaymentTransactionDetailsActivity.this;
                PaymentTransaction descriptionTransaction = loadedTransaction.transaction;
                TextView descriptionView = (WaTextView) descriptionActivity.findViewById(R.id.short_description_text);
                String description;
                // Request wording depends on status: 13 and 14 give the failed text, 19 the
                // canceling text, and anything else the plain request message naming requester and
                // requestee. "You" is detected by comparing the requester's display name with the
                // localised "you" string.
                if (descriptionTransaction.isRequest()) {
                    String requesteeName = descriptionActivity.paymentTextFormatter.getRequesteeName(descriptionTransaction);
                    String requesterName = descriptionActivity.paymentTextFormatter.getRequesterName(descriptionTransaction);
                    boolean isRequesterYou = requesterName.equals(descriptionActivity.strings.getString(R.string.you));
                    int status = descriptionTransaction.status;
                    if (status != 13 && status != 14) {
                        if (status == 19) {
                            if (isRequesterYou) {
                                description = descriptionActivity.strings.getString(R.string.transaction_short_status_requested_canceling_user);
                            } else {
                                description = descriptionActivity.strings.getString(R.string.transaction_short_status_requested_canceling, new Object[]{requesterName});
                            }
                        } else {
                            description = descriptionActivity.strings.getString(R.string.payments_request_short_message, new Object[]{requesterName, requesteeName});
                        }
                    } else if (isRequesterYou) {
                        description = descriptionActivity.strings.getString(R.string.transaction_short_status_requested_failed_user);
                    } else {
                        description = descriptionActivity.strings.getString(R.string.transaction_short_status_requested_failed, new Object[]{requesterName});
                    }
                } else {
                    String receiverName = descriptionActivity.paymentTextFormatter.getReceiverName(descriptionTransaction);
                    String senderName = descriptionActivity.paymentTextFormatter.getSenderName(descriptionTransaction);
                    // Non-request wording: 405 sent-finished, 106 received-finished, 406, 407,
                    // 412, 409, 411 and 404 sent-failed, 408 refunded, and 105 received-failed.
                    // Statuses 413, 414 and 415 give null. Any other status gives the pending
                    // text. For example, status 412 yields the sent-failed string with the
                    // receiver's name.
                    int status = descriptionTransaction.status;
                    if (status == 405) {
                        description = descriptionActivity.strings.getString(R.string.transaction_short_status_sent_finished, new Object[]{receiverName});
                    } else if (status == 106) {
                        description = descriptionActivity.strings.getString(R.string.transaction_short_status_received_finished, new Object[]{senderName, receiverName});
                    } else if (status != 406 && status != 407 && status != 412 && status != 409 && status != 411 && status != 404) {
                        if (status == 408) {
                            description = descriptionActivity.strings.getString(R.string.transaction_short_status_sent_refunded);
                        } else if (status == 105) {
                            description = descriptionActivity.strings.getString(R.string.transaction_short_status_received_failed, new Object[]{senderName});
                        } else if (status != 415 && status != 414 && status != 413) {
                            // The pending text has a separate variant for when the sender's
                            // display name equals the localised "you" string; that variant names
                            // only the receiver.
                            description = senderName.equals(descriptionActivity.strings.getString(R.string.you))
                                    ? descriptionActivity.strings.getString(R.string.transaction_short_status_sent_pending_user, new Object[]{receiverName})
                                    : descriptionActivity.strings.getString(R.string.transaction_short_status_sent_pending, new Object[]{senderName, receiverName});
                        } else {
                            description = null;
                        }
                    } else {
                        description = descriptionActivity.strings.getString(R.string.transaction_short_status_sent_failed, new Object[]{receiverName});
                    }
                }
                // A null description, from 413, 414 or 415, or any empty one hides the view, as
                // does the formatter's own hide rule.
                if (!PaymentTextFormatter.isDescriptionHidden(descriptionTransaction) && !TextUtils.isEmpty(description)) {
                    descriptionView.setText(description);
                    descriptionView.setVisibility(0);
                } else {
                    descriptionView.setVisibility(8);
                }

                // Status
                PaymentTransactionDetailsActivity statusActivity = PaymentTransactionDetailsActivity.this;
                PaymentTransaction statusTransaction = loadedTransaction.transaction;
                PaymentMethod paymentMethod = loadedTransaction.paymentMethod;
                long statusTimestamp = statusTransaction.statusTimestamp;
                // The status time is shown only when it is positive and differs from the creation
                // timestamp, so it does not repeat the time already shown in the counterparty row.
                if (statusTimestamp > 0L && statusTimestamp != statusTransaction.timestamp) {
                    TextView timeView = (TextView) statusActivity.findViewById(R.id.transaction_time);
                    SettingsStore localizedStrings = statusActivity.strings;
                    timeView.setText(localizedStrings.getString(R.string.time_and_date, new Object[]{TextJoiner.join(localizedStrings, TimeHelper.format(localizedStrings, statusTransaction.statusTimestamp), DateHelper.format(statusActivity.strings, statusTransaction.statusTimestamp))}));
                }
                TextView statusIcon = (PaymentsIconView) statusActivity.findViewById(R.id.status_icon);
                // One colour, taken from the formatter for this status, tints both the status icon
                // background and the status text.
                int color = statusActivity.getResources().getColor(PaymentTextFormatter.getStatusColor(statusTransaction, true));
                statusIcon.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                String currencyCode = statusTransaction.getCurrency().code.toLowerCase(statusActivity.strings.getLocale());
                int iconStatus = statusTransaction.status;
                // The currency code is upper-cased for statuses 405, 106 and 17 and lower-cased
                // otherwise, using the app locale. For example, a currency code "USD" shows "usd"
                // for a pending transaction and "USD" for status 405.
                statusIcon.setText(iconStatus == 405 || iconStatus == 106 || iconStatus == 17 ? currencyCode.toUpperCase(statusActivity.strings.getLocale()) : currencyCode);
                statusIcon.setContentDescription(statusActivity.strings.getString(statusTransaction.isRequest() ? R.string.payment_request : R.string.payment));
                TextView statusView = (TextView) statusActivity.findViewById(R.id.transaction_status);
                String statusText = statusActivity.paymentTextFormatter.getStatusText(statusTransaction);
                // An empty status text falls back to the generic status label drawn in the
                // subtitle colour rather than the status colour.
                if (!TextUtils.isEmpty(statusText)) {
                    statusView.setText(statusText);
                    statusView.setTextColor(color);
                } else {
                    statusView.setText(statusActivity.strings.getString(R.string.transaction_detail_status_label));
                    statusView.setTextColor(ContextCompat.getColor(statusActivity, R.color.settings_item_subtitle_text));
                }
                CountryErrorHelper countryErrorHelper = statusActivity.paymentBackend.getCountryConfig().getCountryErrorHelper();
                TextEmojiLabel statusLabel = (TextEmojiLabel) statusActivity.findViewById(R.id.status_text);
                String requesteeName = null;
                String errorText;
                // PIN errors get a message with links; the forgot-pin variant needs a payment method
                resolveError: {
                    // The error code is parsed with a default of -1, so a non-numeric code matches
                    // neither PIN case. Choosing the variant with or without the forgot-pin link
                    // depends only on whether a payment method was loaded.
                    if (countryErrorHelper != null && statusTransaction.status == 406) {
                        String errorCode = statusTransaction.errorCode;
                        if (errorCode != null) {
                            int code = Utils.parseInt(errorCode, -1);
                            if (code == 11459) {
                                if (paymentMethod == null) {
                                    errorText = statusActivity.strings.getString(R.string.transaction_details_incorrect_pin_no_forgot);
                                    break resolveError;
                                }
                                errorText = statusActivity.strings.getString(R.string.transaction_details_incorrect_pin);
                                break resolveError;
                            }
                            if (code == 11468) {
                                if (paymentMethod == null) {
                                    errorText = statusActivity.strings.getString(R.string.transaction_details_max_pin_retries_no_forgot);
                                    break resolveError;
                                }
                                errorText = statusActivity.strings.getString(R.string.transaction_details_max_pin_retries);
                                break resolveError;
                            }
                        }
                    }
                    // Status 414 gets the auth-cancel-failed text whether or not a country error
                    // helper exists. Every other case leaves errorText null and uses the status
                    // switch below.
                    if (statusTransaction.status == 414) {
                        errorText = statusActivity.strings.getString(R.string.transaction_status_auth_cancel_failed);
                    } else {
                        errorText = null;
                    }
                }
                // A non-null errorText is rendered as a link template. Both link targets are
                // registered whichever string was chosen, and a template uses only the ones it
                // names. The links take the incoming link colour.
                if (errorText != null) {
                    statusLabel.setLinkHandler(new DefaultLinkHandler());
                    statusLabel.setAccessibilityHelper(new LinkAccessibilityHelper(statusLabel));
                    Map<String, Runnable> links = new HashMap<>();
                    links.put("forgot-pin", new ForgotPinRunnable(statusActivity, paymentMethod));
                    links.put("learn-more", LearnMoreRunnable.INSTANCE);
                    statusLabel.setText(TemplateLinks.build(errorText, links, statusActivity.getResources().getColor(R.color.link_color_incoming), null));
                } else {
                    // Requestee and requester names are computed only for requests. For other
                    // transactions they stay null and the "you" flag is false.
                    String counterpartyName = statusActivity.paymentTextFormatter.getCounterpartyName(statusTransaction);
                    String requesterName;
                    boolean isRequesterYou;
                    if (statusTransaction.isRequest()) {
                        requesteeName = statusActivity.paymentTextFormatter.getRequesteeName(statusTransaction);
                        requesterName = statusActivity.paymentTextFormatter.getRequesterName(statusTransaction);
                        isRequesterYou = requesterName.equals(statusActivity.strings.getString(R.string.you));
                    } else {
                        requesterName = null;
                        isRequesterYou = false;
                    }
                    int statusCode = statusTransaction.status;
                    String statusMessage;
                    // Layout of this block: a labelled break out of resolveStatus keeps the
                    // message already chosen. Cases 11 and 101 break out of the outer switch
                    // instead and fall to the processing text assigned at the end. Every status in
                    // the nested switches assigns its message and then leaves through break
                    // resolveStatus.
                    resolveStatus: {
                        processing: switch (statusCode) {
                            case 11:
                                break;
                            case 12:
                                // The requestee wait text is used only for type 20 when the sender
                                // jid is the current user. Every other combination gets the
                                // requester wait text.
                                statusMessage = statusTransaction.type == 20 && statusActivity.contactChecker.isMe(statusTransaction.senderJid)
                                        ? statusActivity.strings.getString(R.string.payments_request_status_requestee_wait)
                                        : statusActivity.strings.getString(R.string.payments_request_status_requester_wait);
                                break resolveStatus;
                            case 13:
                            case 14:
                                statusMessage = statusActivity.strings.getString(R.string.payments_request_status_request_failed);
                                break resolveStatus;
                            case 15:
                                statusMessage = isRequesterYou
                                        ? statusActivity.strings.getString(R.string.payments_request_status_requested_rejected_user, new Object[]{requesteeName})
                                        : statusActivity.strings.getString(R.string.payments_request_status_requested_rejected);
                                break resolveStatus;
                            case 16:
                                statusMessage = isRequesterYou
                                        ? statusActivity.strings.getString(R.string.payments_request_status_requested_expired_user, new Object[]{requesteeName})
                                        : statusActivity.strings.getString(R.string.payments_request_status_requested_expired);
                                break resolveStatus;
                            case 17:
                                statusMessage = statusActivity.strings.getString(R.string.payments_request_status_request_fulfilled);
                                break resolveStatus;
                            case 18:
                                statusMessage = isRequesterYou
                                        ? statusActivity.strings.getString(R.string.payments_request_status_requested_canceled_user)
                                        : statusActivity.strings.getString(R.string.payments_request_status_requested_canceled, new Object[]{requesterName});
                                break resolveStatus;
                            default:
                                switch (statusCode) {
                                    case 101:
                                        break processing;
                                    case 102:
                                        if (statusTransaction.countryData != null) {
                                            PaymentTextFormatter formatter = statusActivity.paymentTextFormatter;
                                            // With country data and a computed time left, the
                                            // plural form is chosen by pair.first and pair.second
                                            // fills the text. Otherwise the generic processing
                                            // text is used.
                                            Pair pair = formatter.getTimeLeft(formatter.getExpiry(statusTransaction));
                                            if (pair != null) {
                                                statusMessage = statusActivity.strings.getQuantityString(R.plurals.transaction_status_pending_setup, ((Integer) pair.first).intValue(), new Object[]{pair.second});
                                                break;
                                            }
                                        }
                                        statusMessage = statusActivity.strings.getString(R.string.payments_transaction_status_processing);
                                        break;
                                    case 103:
                                    case 104:
                                        // The same literal arguments, 2 and 3, are passed to the
                                        // placeholder string for both 103 and 104.
                                        statusMessage = statusActivity.strings.getString(R.string.transaction_status_da_sender_with_placeholders, new Object[]{Integer.valueOf(2), Integer.valueOf(3)});
                                        break;
                                    case 105:
                                        statusMessage = statusActivity.strings.getString(R.string.payments_transaction_status_failed);
                                        break;
                                    case 106:
                                        statusMessage = statusActivity.strings.getString(R.string.transaction_status_receiver_completed);
                                        break;
                                    case 107:
                                        statusMessage = statusActivity.strings.getString(R.string.transaction_status_receiver_expired);
                                        break;
                                    default:
                                        switch (statusCode) {
                                            case 401:
                                                statusMessage = statusActivity.strings.getString(R.string.payments_transaction_status_processing);
                                                break;
                                            case 402:
                                                if (statusTransaction.countryData != null) {
                                                    PaymentTextFormatter formatter = statusActivity.paymentTextFormatter;
                                                    Pair pair = formatter.getTimeLeft(formatter.getExpiry(statusTransaction));
                                                    if (pair != null) {
                                                        // Same expiry logic as status 102 but for the
                                                        // receiver. Without a time left it falls back to the
                                                        // failed-processing text naming the counterparty.
                                                        statusMessage = statusActivity.strings.getQuantityString(R.plurals.transaction_status_pending_receiver_setup, ((Integer) pair.first).intValue(), new Object[]{counterpartyName, pair.second});
                                                        break;
                                                    }
                                                }
                                                statusMessage = statusActivity.strings.getString(R.string.transaction_status_failed_processing, new Object[]{counterpartyName});
                                                break;
                                            case 403:
                                            case 410:
                                                statusMessage = statusActivity.strings.getString(R.string.transaction_status_failed_processing, new Object[]{counterpartyName});
                                                break;
                                            case 404:
                                            case 411:
                                                statusMessage = statusActivity.strings.getString(R.string.transaction_status_refunded_pending);
                                                break;
                                            case 405:
                                                statusMessage = statusActivity.strings.getString(R.string.transaction_status_sender_completed, new Object[]{counterpartyName});
                                                break;
                                            case 406:
                                            case 407:
                                                {
                                                    String errorCode = statusTransaction.errorCode;
                                                    // Only used when a country error helper exists and
                                                    // an error code is present. For status 406, codes
                                                    // 11459 and 11468 never reach here in that case,
                                                    // because they were already resolved into errorText
                                                    // above. Unknown or non-numeric codes fall through
                                                    // to the generic failed text.
                                                    if (errorCode != null && countryErrorHelper != null) {
                                                        int code = Utils.parseInt(errorCode, -1);
                                                        if (code == 11455 || code == 11502) {
                                                            SettingsStore localizedStrings = statusActivity.strings;
                                                            Object[] args = new Object[2];
                                                            args[0] = 10;
                                                            PaymentCurrencies.Currency currency = statusTransaction.getCurrency();
                                                            SettingsStore currencyStrings = statusActivity.strings;
                                                            // The limit string takes the literal 10 as its first
                                                            // argument and 100000 formatted in the transaction's
                                                            // currency as its second.
                                                            BigDecimal maxAmount = new BigDecimal(100000);
                                                            args[1] = currency.formatter.format(currencyStrings, maxAmount, true);
                                                            statusMessage = localizedStrings.getString(R.string.transaction_status_max_transactions_reached, args);
                                                            break;
                                                        }
                                                        if (code == 11482) {
                                                            statusMessage = statusActivity.strings.getString(R.string.transaction_details_insufficient_balance);
                                                            break;
                                                        }
                                                        if (code == 11504) {
                                                            statusMessage = statusActivity.strings.getString(R.string.transaction_details_issuer_max_num);
                                                            break;
                                                        }
                                                        if (code == 11503) {
                                                            statusMessage = statusActivity.strings.getString(R.string.transaction_details_issuer_max_amount);
                                                            break;
                                                        }
                                                        if (code == 11510) {
                                                            statusMessage = statusActivity.strings.getString(R.string.transaction_details_credit_leg_error_refund);
                                                            break;
                                                        }
                                                    }
                                                    statusMessage = statusActivity.strings.getString(R.string.transaction_status_failed);
                                                    break;
                                                }
                                            case 408:
                                                {
                                                    CountryTransactionData countryData = statusTransaction.countryData;
                                                    // A refund whose last recorded status was 402 is
                                                    // shown as expired, naming the counterparty. All
                                                    // other refunds, including those with no country
                                                    // data, use the incomplete text.
                                                    statusMessage = countryData != null && countryData.getLastStatus() == 402
                                                            ? statusActivity.strings.getString(R.string.transaction_status_refunded_expired, new Object[]{counterpartyName})
                                                            : statusActivity.strings.getString(R.string.transaction_status_refunded_incomplete);
                                                    break;
                                                }
                                            case 409:
                                                statusMessage = statusActivity.strings.getString(R.string.transaction_status_refund_failed);
                                                break;
                                            case 412:
                                                statusMessage = statusActivity.strings.getString(R.string.transaction_status_pending_refund_with_placeholders, new Object[]{Integer.valueOf(2), Integer.valueOf(3)});
                                                break;
                                            case 413:
                                                statusMessage = statusActivity.strings.getString(R.string.transaction_status_auth_cancel_failed_processing);
                                                break;
                                            case 414:
                                                statusMessage = "";
                                                break;
                                            case 415:
                                                statusMessage = statusActivity.strings.getString(R.string.transaction_status_auth_canceled, new Object[]{counterpartyName});
                                                break;
                                            default:
                                                // Any status not listed in the three switches shows
                                                // the processing text.
                                                statusMessage = statusActivity.strings.getString(R.string.payments_transaction_status_processing);
                                                break;
                                        }
                                        break;
                                }
                                break resolveStatus;
                        }
                        statusMessage = statusActivity.strings.getString(R.string.payments_transaction_status_processing);
                    }
                    statusLabel.setText(statusMessage);
                }
                PaymentTextFormatter formatter = statusActivity.paymentTextFormatter;
                TextView auxView = (TextView) statusActivity.findViewById(R.id.status_aux_text);
                // The auxiliary expiry line is shown only for a pending request that has a
                // positive expiry time and a computable time left. Every other case hides it,
                // which also clears text left by an earlier load.
                if (statusTransaction.isPendingRequest()) {
                    CountryTransactionData countryData = statusTransaction.countryData;
                    if (countryData != null && countryData.getExpiryTime() > 0L) {
                        Pair pair = formatter.getTimeLeft(formatter.getExpiry(statusTransaction));
                        if (pair != null) {
                            auxView.setText(formatter.strings.getString(R.string.payments_request_status_request_expire_text, new Object[]{pair.second}));
                            auxView.setVisibility(0);
                        } else {
                            auxView.setVisibility(8);
                        }
                    } else {
                        auxView.setVisibility(8);
                    }
                } else {
                    auxView.setVisibility(8);
                }

                // Payment method
                PaymentTransactionDetailsActivity methodActivity = PaymentTransactionDetailsActivity.this;
                PaymentTransaction methodTransaction = loadedTransaction.transaction;
                PaymentMethod method = loadedTransaction.paymentMethod;
                // The method row needs a loaded method that the transaction does not hide. Type 1
                // gets the sender's method label, and every other type gets the receiver's.
                if (method != null && !methodTransaction.hidesPaymentMethod()) {
                    String methodLabel = methodTransaction.type != 1
                            ? methodActivity.strings.getString(R.string.transaction_receiver_payment_method_label)
                            : methodActivity.strings.getString(R.string.transaction_sender_payment_method_label);
                    ((TextView) methodActivity.findViewById(R.id.payment_bank_action)).setText(methodLabel);
                    ((TextView) methodActivity.findViewById(R.id.payment_bank_info)).setText(UiUtils.getPaymentMethodLabel(methodActivity.paymentBackend, methodActivity.strings, method));
                    methodActivity.findViewById(R.id.payment_method_container).setOnClickListener(new PaymentMethodClickListener(methodActivity, method));
                    methodActivity.findViewById(R.id.payment_method_container).setVisibility(0);
                } else {
                    methodActivity.findViewById(R.id.payment_method_container).setVisibility(8);
                }

                // Note
                PaymentTransactionDetailsActivity notesActivity = PaymentTransactionDetailsActivity.this;
                View notesContainer = notesActivity.findViewById(R.id.payment_notes_container);
                ReadMoreTextView noteView = (ReadMoreTextView) notesActivity.findViewById(R.id.payment_note_text);
                Context context = noteView.getContext();
                MessageRow message = notesActivity.transactionInfo;
                // The note is the message row's text. It is formatted with mentions, has its links
                // replaced, and then gets the mention helper. Without text the container is
                // hidden.
                if (message != null && !TextUtils.isEmpty(message.getText())) {
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(notesActivity.transactionInfo.getText());
                    TextFormatter noteFormatter = notesActivity.textFormatter;
                    MessageRow noteMessage = notesActivity.transactionInfo;
                    noteFormatter.format(context, spannableStringBuilder, noteMessage.mentions, noteMessage.key.fromMe, true);
                    // forceSetText is true so the formatted note is written to the view even when
                    // it contains no links.
                    notesActivity.linkifyText(spannableStringBuilder, noteView, notesActivity.transactionInfo, true);
                    notesActivity.mentionHelper.apply(spannableStringBuilder, noteView, notesActivity.transactionInfo.key, new NoteTextCallback(notesActivity, noteView));
                    notesContainer.setVisibility(0);
                } else {
                    notesContainer.setVisibility(8);
                }

                // Transaction id
                PaymentTransactionDetailsActivity idActivity = PaymentTransactionDetailsActivity.this;
                PaymentTransaction idTransaction = loadedTransaction.transaction;
                View idContainer = idActivity.findViewById(R.id.payment_transaction_id_container);
                TextView idView = (WaTextView) idActivity.findViewById(R.id.payment_transaction_id_text);
                String displayId = idTransaction.displayId;
                // Only an id that passes isValidId is shown. Long-pressing the row copies it.
                if (PaymentTransaction.isValidId(displayId)) {
                    idView.setText(displayId);
                    idContainer.setVisibility(0);
                    idContainer.setOnLongClickListener(new CopyTransactionIdListener(idActivity, displayId));
                } else {
                    idContainer.setVisibility(8);
                }

                // Separators between the visible extra sections
                PaymentTransactionDetailsActivity separatorActivity = PaymentTransactionDetailsActivity.this;
                PaymentTransaction separatorTransaction = loadedTransaction.transaction;
                PaymentMethod separatorMethod = loadedTransaction.paymentMethod;
                MessageRow separatorMessage = separatorActivity.transactionInfo;
                // These three flags repeat the visibility rules of the note, method and id
                // sections above and must change along with them. For example, a note and an id
                // with no method show the notes separator and hide the id separator.
                boolean hasNote = separatorMessage != null && !TextUtils.isEmpty(separatorMessage.getText());
                boolean hasMethod = separatorMethod != null && !separatorTransaction.hidesPaymentMethod();
                boolean hasId = PaymentTransaction.isValidId(separatorTransaction.displayId);
                separatorActivity.findViewById(R.id.separator_notes).setVisibility(hasNote && (hasMethod || hasId) ? 0 : 8);
                separatorActivity.findViewById(R.id.separator_transaction_id).setVisibility(!hasId || !hasMethod ? 8 : 0);
                // The outer separator is hidden when all three sections are absent. It is never
                // made visible again here.
                if (!hasNote && !hasMethod && !hasId) {
                    separatorActivity.findViewById(R.id.extra_payment_info_separator).setVisibility(8);
                }

                PaymentTransactionDetailsActivity.this.setupSupportButton(loadedTransaction.transaction, loadedTransaction.paymentMethod);
                // A sync starts only for a transaction that is not final or that needs syncing,
                // with the feature enabled, a non-empty id, and no request. logStart here pairs
                // with the logResult calls in the three sync callbacks, which receive this
                // activity as listener.
                if (!loadedTransaction.transaction.isFinal() || loadedTransaction.transaction.needsSync()) {
                    PaymentTransactionDetailsActivity syncActivity = PaymentTransactionDetailsActivity.this;
                    PaymentTransaction syncTransaction = loadedTransaction.transaction;
                    if (syncActivity.paymentFeatures.isPendingSyncEnabled() && !TextUtils.isEmpty(syncTransaction.id) && !syncTransaction.isRequest()) {
                        Outlined.logAppended(Outlined.newBuilder("PAY: syncing pending transaction: ").append(syncTransaction.id).append(" status: "), syncTransaction.status);
                        FieldsStatsLogger fieldsStatsLogger = syncActivity.paymentBackend.getCountryConfig().getFieldsStatsLogger();
                        if (fieldsStatsLogger != null) {
                            fieldsStatsLogger.logStart();
                        }
                        new PendingTransactionSync().sync(syncTransaction.id, syncTransaction.needsSync(), syncActivity);
                    }
                }
                // Refreshed here so back navigation and saved state reflect the transaction just
                // loaded.
                PaymentTransactionDetailsActivity.this.isPendingRequest = loadedTransaction.transaction.isPendingRequest();
                View buttonsContainer = PaymentTransactionDetailsActivity.this.findViewById(R.id.action_buttons_container);
                Button cancelButton = (Button) buttonsContainer.findViewById(R.id.request_cancel_button);
                PaymentTransactionDetailsActivity buttonsActivity = PaymentTransactionDetailsActivity.this;
                RequestActionHelper actionHelper = buttonsActivity.cancelHelper;
                PaymentTransaction buttonsTransaction = loadedTransaction.transaction;
                MessageRow buttonsMessage = buttonsActivity.transactionInfo;
                // The action container is hidden before RequestActionHelper receives it, so
                // buttons from a previous load are not left showing. Cancelable transactions also
                // pass the cancel button.
                buttonsContainer.setVisibility(8);
                if (buttonsTransaction.isCancelable()) {
                    actionHelper.setupActionsWithCancel(buttonsContainer, buttonsActivity, buttonsTransaction, buttonsMessage, true, cancelButton);
                } else {
                    actionHelper.setupActions(buttonsContainer, buttonsActivity, buttonsTransaction, buttonsMessage, true);
                }
            }
            // Cleared on both the found and not-found paths, so a later loadTransaction has no
            // finished task to cancel.
            PaymentTransactionDetailsActivity.this.detailsTask = null;
        }
    }

    /**
     * Carries the background results to onPostExecute. transaction may be null, which makes the
     * activity finish. paymentMethod is null when there is no transaction or its method id is
     * empty.
     */
    public static class LoadedTransaction {
        public PaymentMethod paymentMethod;
        public PaymentTransaction transaction;
        public MessageRow info;

        public LoadedTransaction(PaymentMethod paymentMethod, PaymentTransaction transaction, MessageRow info) {
            this.paymentMethod = paymentMethod;
            this.transaction = transaction;
            this.info = info;
        }
    }

}
