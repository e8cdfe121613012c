package app.core.store.model;

/** What a payment method holds for its country's provider. */
public class CountryMethodData {
}
