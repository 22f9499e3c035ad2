package com.velvolio;

import android.content.Context;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * A text view for texts users wrote, which may hold emoji and mentions.
 */
public class TextEmojiLabel extends TextView {

    public TextEmojiLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the text; mentions names the jids it mentions (none here). */
    public void setEmojiText(CharSequence text, List<String> mentions) {
        setText(text);
    }

    /** The handler of taps on the text's links. */
    public void setLinkHandler(MovementMethod handler) {
        setMovementMethod(handler);
    }

    /** What tells accessibility services about the text, e.g. its links. */
    public void setAccessibilityHelper(View.AccessibilityDelegate helper) {
        setAccessibilityDelegate(helper);
    }
}
