package com.torvarix.yo;

import android.view.View;

/** The settings layer's hooks into chat screens. */
public final class Conversation {
    /**
     * The private constructor keeps this holder of static hooks from being instantiated.
     */
    private Conversation() {
    }

    /** Colours a link preview's description; no setting exists for it in this build, so the layout's colours stay. */
    public static void pageDescColor(View preview) {
    }
}
