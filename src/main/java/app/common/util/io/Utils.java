package app.common.util.io;

import com.velvolio.ErrorReporter;

import java.io.File;

/**
 * File helpers of the app's storage code.
 */
public final class Utils {

    private Utils() {
    }

    public static void reportError(ErrorReporter reporter, String message) {
        reporter.report(message);
    }

    /**
     * Leaves dir as an existing empty directory: its contents are removed, or it is created.
     */
    public static boolean resetDirectory(File dir) {
        if (dir.exists()) {
            if (!dir.isDirectory()) {
                return false;
            }
            deleteContents(dir, -1L);
            String[] left = dir.list();
            return left != null && left.length == 0;
        }
        return dir.mkdirs();
    }

    /**
     * Deletes what dir holds, recursively. A non-negative olderThan keeps files modified at or
     * after that time.
     */
    public static void deleteContents(File dir, long olderThan) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child, olderThan);
                String[] left = child.list();
                if (left != null && left.length == 0) {
                    child.delete();
                }
            } else if (olderThan < 0 || child.lastModified() < olderThan) {
                child.delete();
            }
        }
    }
}
