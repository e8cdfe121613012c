package app.core.payments;

import app.core.ContactManager;

/** Whether payments are on, and what the payment country adds. */
public class PaymentsManager {
    private static final PaymentsManager instance = new PaymentsManager();
    /**
     * Built once per manager, so every caller shares the same logger and error helper.
     */
    private final CountryConfig countryConfig = new CountryConfig();

    public static PaymentsManager getInstance() {
        return instance;
    }

    /** Payments need a signed-in account. */
    public boolean isEnabled() {
        // Only checks for a signed-in account; no server feature flag is consulted.
        return ContactManager.getInstance().selfJid != null;
    }

    public CountryConfig getCountryConfig() {
        return countryConfig;
    }

    /** Mexico's: a sync logger, its error codes, no debug screen. */
    public static class CountryConfig {
        private final FieldsStatsLogger fieldsStatsLogger = new FieldsStatsLogger();
        private final CountryErrorHelper countryErrorHelper = new CountryErrorHelper();

        public FieldsStatsLogger getFieldsStatsLogger() {
            return fieldsStatsLogger;
        }

        public String getPaymentCountryDebugClassName() {
            // An empty name means this country has no debug screen.
            return "";
        }

        public CountryErrorHelper getCountryErrorHelper() {
            return countryErrorHelper;
        }
    }
}
