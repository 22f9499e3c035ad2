package lib.ui.view.util;

import android.text.BidiFormatter;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import com.velvolio.LocaleStrings;

/**
 * Helpers for the app's views.
 */
public final class UiUtils {

    private UiUtils() {
    }

    /** The text kept in its own writing direction inside text of the app's locale. */
    public static String bidiWrap(LocaleStrings strings, String text) {
        return BidiFormatter.getInstance(strings.locale).unicodeWrap(text);
    }

    /** Pads the view at the top by the window's system bar, for a view drawn under it. */
    public static void applyWindowInsets(Window window, View view) {
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        int top = insets == null ? 0 : insets.getSystemWindowInsetTop();
        view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
    }
}
