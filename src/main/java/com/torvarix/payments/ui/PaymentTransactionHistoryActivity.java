/*
 * Lists the stored transactions, keeping only requests or only non-requests according to the
 * intent flag, and opens the details screen for a tapped row. Rows and transactions are appended
 * together in the same order, so a row's list position indexes its transaction.
 */
package com.torvarix.payments.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.core.BaseActivity;
import app.core.ContactManager;
import app.core.message.MessageRow;
import app.core.payments.format.PaymentTextFormatter;
import app.core.store.TransactionStore;
import app.core.store.payments.PaymentTransaction;
import app.core.util.MessageKeys;

import java.util.ArrayList;
import java.util.List;

/** The user's payments, or with "extra_show_requests" the requests; a tap opens one's details. */
public class PaymentTransactionHistoryActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false, so without the extra only non-request transactions are shown.
        boolean requests = getIntent().getBooleanExtra("extra_show_requests", false);
        List<PaymentTransaction> shown = new ArrayList<>();
        List<String> rows = new ArrayList<>();
        PaymentTextFormatter formatter = PaymentTextFormatter.getInstance();
        for (PaymentTransaction transaction : TransactionStore.getInstance().getTransactions()) {
            if (transaction.isRequest() == requests) {
                shown.add(transaction);
                // A null amount leaves just the counterparty name followed by two spaces.
                rows.add(formatter.getCounterpartyName(transaction) + "  " + (transaction.amount == null ? ""
                        : PaymentTextFormatter.formatAmount(strings, transaction.amount, transaction.getCurrency())));
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> {
            PaymentTransaction transaction = shown.get(position);
            // The details screen always gets the id; a message key is added only when there is a
            // counterparty jid, with from-me set by whether the sender is the user.
            Intent intent = new Intent(this, PaymentTransactionDetailsActivity.class).putExtra("extra_transaction_id", transaction.id);
            if (transaction.getCounterpartyJid() != null) {
                MessageKeys.writeToIntent(intent, new MessageRow.Key(transaction.getCounterpartyJid(),
                        ContactManager.getInstance().isMe(transaction.senderJid), transaction.messageId));
            }
            startActivity(intent);
        });
        setContentView(list);
    }
}
