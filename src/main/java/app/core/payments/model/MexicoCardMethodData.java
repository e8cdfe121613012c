package app.core.payments.model;

import app.core.store.model.CardCountryData;

/** A card's data at the Mexican provider: the holder's names and the verification tries left. */
public class MexicoCardMethodData extends CardCountryData {
    /**
     * Verification tries the provider still allows for this card.
     */
    public int remainingRetries;
    public String firstName;
    /**
     * The holder's two last names are kept apart.
     */
    public String firstLastName;
    public String secondLastName;
}
