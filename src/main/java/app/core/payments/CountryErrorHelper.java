package app.core.payments;

/** Present when the payment country explains its error codes (the details screen then names them). */
public class CountryErrorHelper {
}
