package app.core.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.core.payments.PaymentsManager;
import app.core.store.model.PaymentMethod;
import app.core.system.ContextHolder;
import app.core.system.locale.SettingsStore;

import com.torvarix.R;

import d.g.t.ToastHelper;

import java.util.ArrayList;
import java.util.Arrays;

/** Small helpers of the screens. */
public final class UiUtils {
    private UiUtils() {
    }

    /** @return the size in the locale's units ("1.5 MB"). */
    public static String formatFileSize(SettingsStore strings, long bytes) {
        // The units follow the application context's locale.
        return Formatter.formatFileSize(ContextHolder.getInstance().context, bytes);
    }

    /** A short toast of the text over the activity. */
    public static void showToast(Activity activity, ToastHelper toaster, String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    /** A dialog that asks to confirm: OK runs the listener; a Cancel button when asked; back and outside taps cancel it when cancelable. */
    public static Dialog createConfirmationDialog(Activity activity, SettingsStore strings, String title, String message,
            DialogInterface.OnClickListener onConfirm, boolean withCancel, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, onConfirm).setCancelable(cancelable);
        if (withCancel) {
            // A null listener: Cancel only closes the dialog.
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        return builder.create();
    }

    /** @return the colour that the theme gives the attribute, else the colour resource's. */
    public static int resolveColor(Context context, int attr, int colorRes) {
        TypedValue value = new TypedValue();
        // Only an inline colour value is used. A colour state list or any other type falls back to
        // colorRes.
        return context.getTheme().resolveAttribute(attr, value, true) && value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT ? value.data : ContextCompat.getColor(context, colorRes);
    }

    public static <T> ArrayList<T> getSpans(Spannable text, Class<T> type) {
        // Copied into an ArrayList, so the result can be changed without touching the text's
        // spans.
        return new ArrayList<>(Arrays.asList(text.getSpans(0, text.length(), type)));
    }

    /** @return the card as the user knows it: its last four digits. */
    public static String getPaymentMethodLabel(PaymentsManager payments, SettingsStore strings, PaymentMethod method) {
        // The card's last four digits fill the label's placeholder.
        return strings.getString(R.string.payment_method_card_label, method.last4);
    }
}
