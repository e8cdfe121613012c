/*
 * Opens the transaction details activity for transactions pushed through the payment server's
 * addTransaction and checks its texts, links, menu items and the activities its clicks start.
 * setUp signs the user in, registers the other party with the chat server and the address book,
 * and gives each test a fresh transaction id from a static counter. transaction() builds the
 * key/value list the server takes, filling the receiver from the sender so the signed-in user is
 * on one side. open() builds the activity for the current id, and settle() runs the looper until
 * the details load finishes, which most checks need first.
 */
package com.torvarix.payments.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.core.LinkSpan;
import app.core.jid.UserJid;
import app.core.registration.SignIn;
import app.core.server.ChatServer;
import app.core.server.PaymentServer;
import app.core.store.TransactionStore;

import com.torvarix.AddressBook;
import com.torvarix.Conversation;
import com.torvarix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The transaction details screen's jobs, opened by an Intent for a transaction the payment server reported. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTransactionDetailsActivityTest {
    /**
     * The other party's jid, made from the number registered and added to the address book in
     * setUp.
     */
    private static final String ANA = "5215550000002@s.torvarix.net";
    /**
     * Static, so ids keep rising across test instances and each test's transaction is distinct
     * from those already on the server.
     */
    private static int count;
    private final PaymentServer server = PaymentServer.getInstance();
    /**
     * The signed-in user's raw jid, used as sender or receiver.
     */
    private String me;
    private String id;

    @Before
    public void setUp() {
        // Granted so the address book can be read for the other party's display name.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        me = SignIn.signIn("+5215550000001").getRawJid();
        AddressBook.install();
        ChatServer.getInstance().registerAccount("+5215550000002");
        AddressBook.add("Ana Ruiz", "+5215550000002");
        // Lets the address book finish before any screen reads names.
        AddressBook.settle();
        // Pre-increment gives tx1 to the first test run, tx2 to the next.
        id = "tx" + ++count;
    }

    /** The server holds a transaction between the user and Ana, and tells the app. */
    private void transaction(String type, String status, String sender, String... more) {
        // Twelve slots hold the six base pairs; extra pairs follow them.
        String[] all = new String[12 + more.length];
        String[] base = {"id", id, "message-id", "m" + id, "type", type, "status", status, "sender", sender,
                "receiver", sender.equals(me) ? ANA : me};
        System.arraycopy(base, 0, all, 0, 12);
        System.arraycopy(more, 0, all, 12, more.length);
        server.addTransaction(all);
        // Lets the app take in the server's news of the transaction before a screen opens.
        shadowOf(getMainLooper()).idle();
    }

    private Intent intent(String transactionId) {
        // Carries the chat jid, the message key and the transaction id the screen loads.
        return new Intent(RuntimeEnvironment.getApplication(), PaymentTransactionDetailsActivity.class)
                .putExtra("key_remote_jid", ANA).putExtra("key_id", "m" + transactionId).putExtra("extra_transaction_id", transactionId);
    }

    private PaymentTransactionDetailsActivity open() {
        return settle(Robolectric.buildActivity(PaymentTransactionDetailsActivity.class, intent(id)).setup().get());
    }

    private static PaymentTransactionDetailsActivity settle(PaymentTransactionDetailsActivity activity) {
        long end = System.currentTimeMillis() + 10000;
        // A do-while, so the looper idles at least once even when no details task was started; it
        // stops once detailsTask is cleared or after 10 s of wall time, returning the activity
        // either way.
        do {
            shadowOf(getMainLooper()).idle();
        } while (activity.detailsTask != null && System.currentTimeMillis() < end);
        return activity;
    }

    private static String text(PaymentTransactionDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ClickableSpan[] links(PaymentTransactionDetailsActivity activity, int id, Class<? extends ClickableSpan> type) {
        // The cast needs the text to be Spanned, as linkified or span-built text is.
        Spanned text = (Spanned) ((TextView) activity.findViewById(id)).getText();
        return text.getSpans(0, text.length(), type);
    }

    private String card() {
        // Adds a card through the bloks tests' helpers and returns its credential id; the number
        // ends in 9010, which the bank line shows.
        return MexicoPayBloksActivityTest.addCard(MexicoPayBloksActivityTest.open(), "4000123456789010");
    }

    @Test
    public void showsThePaymentFromTheStoresAndClosesForAMissingOne() {
        // An outgoing transaction with a card, a display id, and a note holding a URL and a
        // mention of the other party's number, listed in mentions.
        transaction("1", "405", me, "amount", "125.50", "currency", "MXN", "credential-id", card(), "display-id", "ABC-123",
                "ts", "1700000000000", "note", "Dinner https://food.example with @5215550000002", "mentions", ANA);
        PaymentTransactionDetailsActivity activity = open();
        assertEquals("Transaction details", activity.getSupportActionBar().getTitle());
        assertTrue(text(activity, R.id.display_payment_amount).contains("125.50"));
        assertEquals("To", text(activity, R.id.payment_send_action));
        assertEquals("Ana Ruiz", text(activity, R.id.payment_people_info));
        assertEquals("You paid Ana Ruiz", text(activity, R.id.short_description_text));
        assertEquals("Completed", text(activity, R.id.transaction_status));
        assertEquals("MXN", text(activity, R.id.status_icon));
        assertEquals("Ana Ruiz received the money", text(activity, R.id.status_text));
        assertEquals("Card •••• 9010", text(activity, R.id.payment_bank_info));
        assertEquals("ABC-123", text(activity, R.id.payment_transaction_id_text));
        // The mention renders as @ plus the contact name, and only the URL becomes a LinkSpan.
        assertEquals("Dinner https://food.example with @Ana Ruiz", text(activity, R.id.payment_note_text));
        assertEquals(1, links(activity, R.id.payment_note_text, LinkSpan.class).length);
        TextView note = activity.findViewById(R.id.payment_note_text);
        // Aims two characters into the mention: x is that character's horizontal position plus
        // left padding, y the last line's baseline plus top padding.
        float x = note.getLayout().getPrimaryHorizontal(note.getText().toString().indexOf("@Ana") + 2) + note.getTotalPaddingLeft();
        float y = note.getLayout().getLineBaseline(note.getLayout().getLineForOffset(note.getText().length() - 1)) + note.getTotalPaddingTop();
        // Down then up at one spot is a tap the note's link handling sees; it opens a screen for
        // the mentioned jid.
        note.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        note.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(ANA, shadowOf(activity).getNextStartedActivity().getStringExtra("jid"));

        // An id with no transaction on the server makes the screen finish.
        id = "missing";
        assertTrue(open().isFinishing());
    }

    @Test
    public void showsThePinErrorWithItsLinks() {
        // A transaction carrying error-code 11459 shows the PIN error text with two clickable
        // spans.
        transaction("1", "406", me, "amount", "10", "error-code", "11459", "credential-id", card());
        PaymentTransactionDetailsActivity activity = open();
        assertEquals("Wrong PIN. Forgot PIN? Learn more", text(activity, R.id.status_text));
        ClickableSpan[] links = links(activity, R.id.status_text, ClickableSpan.class);
        // The first span opens the bloks activity on reset_pin.
        links[0].onClick(activity.findViewById(R.id.status_text));
        Intent forgot = shadowOf(activity).getNextStartedActivity();
        assertEquals(MexicoPayBloksActivity.class.getName(), forgot.getComponent().getClassName());
        assertEquals("reset_pin", forgot.getStringExtra("screen_name"));
        // The second starts a view intent for the help page, read from the application's shadow
        // rather than the activity's.
        links[1].onClick(activity.findViewById(R.id.status_text));
        assertEquals("https://torvarix.net/help/payments/pin",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void syncsAPendingTransactionAndLogsTheResult() {
        // Sets the server's two feature flags for this test and turns both off in finally.
        server.setFeatures(false, true);
        try {
            // Stored with one status, then changed only on the server, so opening the screen has
            // to sync before the store can hold the new one.
            transaction("1", "401", me, "amount", "10");
            server.updateTransaction(id, "status", "405");
            PaymentTransactionDetailsActivity activity = open();
            // The store gets the server's newer status, and a log line starting with the sync
            // message confirms it.
            assertEquals(405, TransactionStore.getInstance().getTransaction(UserJid.fromString(ANA), id).status);
            assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("PAY: FieldsStatsLogger sync ok")));
            assertEquals("Processing", text(activity, R.id.status_text));
            assertEquals("You are paying Ana Ruiz", text(activity, R.id.short_description_text));
        } finally {
            server.setFeatures(false, false);
        }
    }

    @Test
    public void viewInChatOpensTheMessageAndUpGoesToTheHistory() {
        // An incoming transaction from the other party, with a chat message to open.
        transaction("10", "12", ANA, "amount", "10");
        PaymentTransactionDetailsActivity activity = open();
        // View in chat opens the conversation with the jid, a positive row id and the message key
        // m plus the id.
        shadowOf(activity).clickMenuItem(R.id.menuitem_view_in_chat);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Conversation.class.getName(), chat.getComponent().getClassName());
        assertEquals(ANA, chat.getStringExtra("jid"));
        assertTrue(chat.getLongExtra("row_id", -1) > 0);
        assertEquals("m" + id, chat.getStringExtra("key_id"));
        // Up finishes the screen and opens the history with extra_show_requests set.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentTransactionHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertTrue(history.getBooleanExtra("extra_show_requests", false));
    }

    @Test
    public void clicksOpenTheOtherPartyTheCardSupportAndCopyTheId() {
        // The first feature flag is on for the handle-only transaction and off again before the
        // second half.
        server.setFeatures(true, false);
        // Posted directly with a receiver-handle phone number instead of a receiver jid, and a
        // message id the chat does not hold.
        server.addTransaction("id", "h" + id, "type", "1", "status", "405", "sender", me, "receiver-handle", "+52 1 555 000 0003",
                "message-id", "n" + id, "note", "Rent");
        shadowOf(getMainLooper()).idle();
        PaymentTransactionHistoryActivity history = Robolectric.buildActivity(PaymentTransactionHistoryActivity.class).setup().get();
        // The history's content root holds the list; clicking its first row starts the details
        // screen, and that started Intent builds the activity checked next.
        shadowOf((ListView) ((ViewGroup) history.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(0);
        PaymentTransactionDetailsActivity byHandle = settle(Robolectric.buildActivity(PaymentTransactionDetailsActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get());
        assertEquals("Rent", text(byHandle, R.id.payment_note_text));
        // This transaction offers no view in chat item.
        assertNull(shadowOf(byHandle).getOptionsMenu().findItem(R.id.menuitem_view_in_chat));
        byHandle.findViewById(R.id.payment_people_container).performClick();
        // Tapping the party opens a screen for a jid built from the handle's digits: "+52 1 555
        // 000 0003" becomes 5215550000003 ahead of the user domain.
        assertEquals("5215550000003@s.torvarix.net", shadowOf(byHandle).getNextStartedActivity().getStringExtra("jid"));
        server.setFeatures(false, false);
        // Incoming from the other party, with a card and a display id.
        transaction("2", "106", ANA, "amount", "10", "credential-id", card(), "display-id", "XYZ-9");
        PaymentTransactionDetailsActivity activity = open();
        activity.findViewById(R.id.payment_people_container).performClick();
        assertEquals(ANA, shadowOf(activity).getNextStartedActivity().getStringExtra("jid"));
        // The method row opens the bloks screen payment_method_details, and the support row a
        // mailto intent.
        activity.findViewById(R.id.payment_method_container).performClick();
        assertEquals("payment_method_details", shadowOf(activity).getNextStartedActivity().getStringExtra("screen_name"));
        activity.findViewById(R.id.payment_support_container).performClick();
        assertEquals("mailto:payments-support@torvarix.net", shadowOf(activity).getNextStartedActivity().getDataString());
        // A long click copies the display id, XYZ-9, to the clipboard.
        activity.findViewById(R.id.payment_transaction_id_container).performLongClick();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("XYZ-9", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void requestButtonsSendTheirRequestAndRetryReloads() {
        // An incoming request shows its pay button; 0 is View.VISIBLE.
        transaction("10", "12", ANA, "amount", "10");
        PaymentTransactionDetailsActivity activity = open();
        assertEquals(0, activity.findViewById(R.id.request_pay_button).getVisibility());
        // Declining while offline fails and leaves the retry button to press.
        server.connected = false;
        activity.findViewById(R.id.request_decline_button).performClick();
        shadowOf(getMainLooper()).idle();
        server.connected = true;
        // Once reconnected, retry reloads and the retry button reads 8, which is View.GONE.
        activity.findViewById(R.id.request_retry_button).performClick();
        settle(activity);
        assertEquals(8, activity.findViewById(R.id.request_retry_button).getVisibility());
        // A decline that reaches the server changes the status text and hides the whole button
        // row.
        activity.findViewById(R.id.request_decline_button).performClick();
        settle(activity);
        assertEquals("You declined this request", text(activity, R.id.status_text));
        assertEquals(8, activity.findViewById(R.id.action_buttons_container).getVisibility());

        // A new id keeps the second request apart from the declined one.
        id = "tx" + ++count;
        // The same kind of request sent by the user offers cancel instead.
        transaction("20", "12", me, "amount", "10");
        activity = open();
        activity.findViewById(R.id.request_cancel_button).performClick();
        settle(activity);
        assertEquals("You canceled this request", text(activity, R.id.status_text));
    }

    @Test
    public void aNewIntentReloadsAndRecreationKeepsTheTransaction() {
        // Two transactions, for 10 and 20, under consecutive ids.
        transaction("1", "405", me, "amount", "10");
        String first = id;
        id = "tx" + ++count;
        transaction("1", "405", me, "amount", "20");
        ActivityController<PaymentTransactionDetailsActivity> controller =
                Robolectric.buildActivity(PaymentTransactionDetailsActivity.class, intent(first)).setup();
        settle(controller.get());
        // newIntent loads the second transaction into the same activity.
        controller.newIntent(intent(id));
        assertTrue(text(settle(controller.get()), R.id.display_payment_amount).contains("20"));
        // After recreation the screen still holds the id from the last Intent, not the one it was
        // built with.
        controller.recreate();
        assertEquals(id, settle(controller.get()).transactionId);
        assertTrue(text(controller.get(), R.id.display_payment_amount).contains("20"));
        // then one to nobody known, with no chat message: no crash, and no stale "view in chat"
        server.addTransaction("id", "u" + id, "type", "1", "status", "405", "sender", me, "amount", "5");
        shadowOf(getMainLooper()).idle();
        controller.newIntent(new Intent().putExtra("extra_transaction_id", "u" + id));
        assertEquals("To", text(settle(controller.get()), R.id.payment_send_action));
        assertNull(shadowOf(controller.get()).getOptionsMenu().findItem(R.id.menuitem_view_in_chat));
    }
}
