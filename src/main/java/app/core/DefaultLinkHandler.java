package app.core;

import android.text.method.LinkMovementMethod;

/** Lets a text view's links be clicked. */
public class DefaultLinkHandler extends LinkMovementMethod {
}
