package app.core.store.model;

/** A card the user added. */
public class PaymentMethod {
    /**
     * For cards read by PaymentStore this holds a MexicoCardMethodData.
     */
    public CountryMethodData countryData;
    public String credentialId;
    public String last4;
}
