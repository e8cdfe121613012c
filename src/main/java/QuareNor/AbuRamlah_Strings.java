package QuareNor;

/** The status-texts screen's string decoder. Hidden strings stay hidden: returns its input unchanged. */
public final class AbuRamlah_Strings {
    private AbuRamlah_Strings() {
    }

    public static String Abood_Decode(String s) {
        // Identity: the result is always the argument itself, null included.
        return s;
    }
}
