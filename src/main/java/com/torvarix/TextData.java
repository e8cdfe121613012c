package com.torvarix;

/** How a text status looks: its background and text colours (ARGB) and its font (a StatusTextStyles font style). */
public class TextData {
    /**
     * Unset colours are 0, which as ARGB is fully transparent.
     */
    public int backgroundColor;
    public int textColor;
    public int fontStyle;
}
