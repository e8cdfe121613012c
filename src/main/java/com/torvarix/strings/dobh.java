package com.torvarix.strings;

/** The string table's decoder. Hidden strings stay hidden: returns the key's decimal text. */
public final class dobh {
    private dobh() {
    }

    public static String getString(long key, String[] table) {
        // The table is not read. For example, key 42 gives "42".
        return String.valueOf(key);
    }
}
