package com.velvolio;

import android.content.Context;
import android.util.AttributeSet;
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
}
