package com.torvarix.strings;

public class dobhac {

    /**
     * One-slot table, filled once at class initialization, passed to every lookup.
     */
    public static final String[] strings = new String[1];

    static {
        strings[0] = "";
    }

    /**
     * Hands the key and this class's table to dobh.getString.
     */
    public static String getString(long key) {
        return dobh.getString(key, strings);

    }
}
