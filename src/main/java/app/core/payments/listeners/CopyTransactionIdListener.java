/*
 * On a long press, puts the transaction id on the system clipboard as plain text labelled with the
 * transaction-id string, then shows a short "copied" toast.
 */
package app.core.payments.listeners;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.torvarix.R;

/** A long press copies the transaction's id. */
public class CopyTransactionIdListener implements View.OnLongClickListener {
    public final Activity activity;
    public final String id;

    public CopyTransactionIdListener(Activity activity, String id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public boolean onLongClick(View view) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(activity.getString(R.string.payments_transaction_id), id));
        Toast.makeText(activity, R.string.payments_transaction_id_copied, Toast.LENGTH_SHORT).show();
        // Returning true tells Android the long click was consumed.
        return true;
    }
}
