package com.velvolio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The glyph beside a payment that tells its state at a glance.
 */
public final class PaymentsIconView extends TextView {

    public PaymentsIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
