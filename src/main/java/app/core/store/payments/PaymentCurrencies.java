package app.core.store.payments;

import app.core.system.locale.SettingsStore;

import java.math.BigDecimal;
import java.text.NumberFormat;

/** The currencies that amounts are in. */
public final class PaymentCurrencies {
    private PaymentCurrencies() {
    }

    public static Currency get(String code) {
        // A new Currency on each call; nothing is cached.
        return new Currency(code);
    }

    public static class Currency {
        /** The ISO 4217 code. */
        public final String code;
        public final Formatter formatter = new Formatter();

        Currency(String code) {
            this.code = code;
        }

        public class Formatter {
            /** @return the amount in the locale's form, with the currency's symbol. */
            public String format(SettingsStore strings, BigDecimal amount, boolean withSymbol) {
                // NumberFormat is not thread-safe, so each call builds its own.
                NumberFormat format = NumberFormat.getCurrencyInstance(strings.getLocale());
                // Currency.getInstance throws IllegalArgumentException for a code that is not ISO
                // 4217, and NullPointerException for null.
                format.setCurrency(java.util.Currency.getInstance(code));
                return format.format(amount);
            }
        }
    }
}
