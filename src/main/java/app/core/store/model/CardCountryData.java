package app.core.store.model;

/** A card's provider data. */
public class CardCountryData extends CountryMethodData {
    /** When the card was added, in ms; below 0 when unknown. */
    public long creationTimestamp = -1;
}
