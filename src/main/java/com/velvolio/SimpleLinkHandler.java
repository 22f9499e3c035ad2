package com.velvolio;

import android.text.method.LinkMovementMethod;

/**
 * Opens the link under a tap in a text; the text itself is not selectable.
 */
public final class SimpleLinkHandler extends LinkMovementMethod {
}
