package app.core.ui.common;

import android.text.Spannable;

import app.core.payments.PaymentsManager;
import app.core.store.model.PaymentMethod;
import app.core.system.locale.SettingsStore;

import com.torvarix.R;

import java.util.ArrayList;
import java.util.Arrays;

/** Small UI helpers. */
public final class UiUtils {
    private UiUtils() {
    }

    public static <T> ArrayList<T> getSpans(Spannable text, Class<T> type) {
        return new ArrayList<>(Arrays.asList(text.getSpans(0, text.length(), type)));
    }

    /** @return the card as the user knows it: its last four digits. */
    public static String getPaymentMethodLabel(PaymentsManager payments, SettingsStore strings, PaymentMethod method) {
        return strings.getString(R.string.payment_method_card_label, method.last4);
    }
}
