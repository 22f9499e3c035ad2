package wa.common.util.jid;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class JidUtils {

    private JidUtils() {
    }

    /**
     * Reads the mentioned_jids text back into its jids: they are stored joined by commas. Null or
     * empty text means no mentions, null.
     */
    public static List<String> parseJidList(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        return new ArrayList<>(Arrays.asList(text.split(",")));
    }
}
