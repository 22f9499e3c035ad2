package com.velvolio;

import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

/**
 * Offers the links of a text to accessibility services as actions, one per link, named by the
 * link's text.
 */
public final class LinkAccessibilityHelper extends View.AccessibilityDelegate {

    /** The first link's action id; it lies outside the platform's and the app's resource ids. */
    private static final int FIRST_LINK = 0x10000000;

    private final TextView view;

    public LinkAccessibilityHelper(TextView view) {
        this.view = view;
    }

    private ClickableSpan[] links() {
        CharSequence text = view.getText();
        return text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class) : new ClickableSpan[0];
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        ClickableSpan[] links = links();
        Spanned text = links.length == 0 ? null : (Spanned) view.getText();
        for (int i = 0; i < links.length; i++) {
            info.addAction(new AccessibilityNodeInfo.AccessibilityAction(FIRST_LINK + i, text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i]))));
        }
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        ClickableSpan[] links = links();
        int index = action - FIRST_LINK;
        if (index >= 0 && index < links.length) {
            links[index].onClick(host);
            return true;
        }
        return super.performAccessibilityAction(host, action, args);
    }
}
