package common.shared.util.misc;

import com.velvolio.perf.PerfTracker;

import java.io.File;
import java.util.Collection;

/**
 * Small helpers of the message store.
 */
public final class Utils {

    private Utils() {
    }

    /** The status jid or a broadcast list. */
    public static boolean isBroadcastJid(String jid) {
        return jid != null && jid.endsWith("@broadcast");
    }

    /** A broadcast list: a broadcast jid other than the status jid. */
    public static boolean isBroadcastListJid(String jid) {
        return isBroadcastJid(jid) && !"status@broadcast".equals(jid);
    }

    public static boolean stripsSoftHyphens() {
        return true;
    }

    /** As mentioned_jids stores them; null for none. */
    public static String joinJids(Collection<String> jids) {
        return jids == null || jids.isEmpty() ? null : String.join(",", jids);
    }

    /** Deletes what the directory holds and keeps the directory. */
    public static void clearDirectory(File directory) {
        if (directory != null) {
            app.common.util.io.Utils.deleteContents(directory, -1L);
        }
    }

    /** Deletes the file, or the directory with all it holds. */
    public static void deleteDirectory(File file) {
        clearDirectory(file);
        file.delete();
    }

    public static PerfTracker createPerfTracker(String name) {
        return new PerfTracker(name);
    }
}
