package com.velvolio.flatfile;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonWriter;
import android.util.SparseArray;

import app.common.util.io.Utils;

import com.velvolio.ErrorReporter;
import com.velvolio.core.AppContext;
import com.velvolio.util.Checks;
import com.velvolio.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class FlatfileStorage {

    /**
     * Pairs the data file with its offset file in one version directory. Both must exist before
     * either is used.
     */
    static final class FlatfileFiles {
        final File dataFile, offsetFile;

        FlatfileFiles(File dataFile, File offsetFile) {
            this.dataFile = dataFile;
            this.offsetFile = offsetFile;
        }

        final boolean filesExist() {
            return dataFile.exists() && offsetFile.exists();
        }
    }

    final AppContext context;

    private final ErrorReporter reporter;

    /**
     * This lock must be held whenever 'state' is updated.
     */
    final ReentrantLock stateLock = new ReentrantLock();

    /**
     * The currently loaded directory name.
     * <P>
     * WARNING - this field should always be accessed via getDirectoryName() and setDirectoryName().
     *
     * @see #getDirectoryName()
     * @see #setDirectoryName(String)
     */
    private String directoryName;

    /**
     * Open handle to the flat data file of the loaded directory. It is set to null when the directory is replaced.
     * <P>
     * Access to this attribute should be protected via ioLock.
     */
    private RandomAccessFile flatFile;

    /**
     * Only one state possible at a time.
     */
    private int state = EMPTY;

    /**
     * This maps a data point id to its range in the flat file. It is empty whenever no directory
     * is prepared.
     */
    private final Map<String, DataRange> offsets = new ConcurrentHashMap<>();

    /**
     * This guards flatFile and every seek followed by a read or write on it.
     */
    private final Object ioLock = new Object();

    FlatfileStorage(AppContext context, ErrorReporter reporter) {
        this.context = context;
        this.reporter = reporter;
    }

    /**
     * Returns the current state.
     */
    final synchronized int getState() {
        return state;
    }

    /**
     * Updates the state. The caller must hold stateLock.
     */
    final void setState(int state) {
        Checks.check(stateLock.isHeldByCurrentThread());

        // Only transitions into or out of LOADING are logged.
        if (state == LOADING || this.state == LOADING) {
            Log.d("FlatfileStorage/setState/state change from " + STATE_NAMES.get(this.state) + " to " + STATE_NAMES.get(state));
        }

        this.state = state;
    }

    /**
     * Replaces the offset file of the current directory, going through a temporary file.
     *
     * @param loadedOffsets The offsets to write.
     * @param offsetFile    The offset file to replace.
     * @return boolean indicating whether the replacement was successful.
     */
    private boolean writeOffsetsToFile(Map<String, DataRange> loadedOffsets, File offsetFile) {
        // The caller must hold stateLock and be loading, so readers cannot see offsets while the
        // file is replaced.
        Checks.checkThread();
        Checks.check(stateLock.isHeldByCurrentThread());
        Checks.check(getState() == LOADING);

        // The temporary file is named after the current directory and kept in the cache directory.
        // It is deleted from the main offsets location first and only then renamed into place.
        final File tempOffsetFile = new File(context.context.getCacheDir(), getDirectoryName() + "_tmp_offsetfile.json");

        try (FileOutputStream out = new FileOutputStream(tempOffsetFile);
             OutputStreamWriter streamWriter = new OutputStreamWriter(out, "UTF-8");
             JsonWriter writer = new JsonWriter(streamWriter)) {
            writer.setIndent("");
            writer.beginObject();
            for (Map.Entry<String, DataRange> entry : loadedOffsets.entrySet()) {
                // Each data point is written as its id mapped to a two-element array [start,
                // length], which is the layout prepareIfNeeded reads back.
                writer.name(entry.getKey()).beginArray().value(entry.getValue().start).value(entry.getValue().length).endArray();
            }
            writer.endObject();
        } catch (IOException e) {
            Log.e("FlatfileStorage/writeOffsetsToFile/exception while writing to temp file", e);
            return false;
        }

        Log.d("FlatfileStorage/writeOffsetsToFile/successfully wrote to temp offsets file");

        try {
            if (!offsetFile.delete()) {
                Log.e("FlatfileStorage/writeOffsetsToFile/failed to delete the main offsets file");
                return false;
            }
        } catch (SecurityException e) {
            Log.e("FlatfileStorage/writeOffsetsToFile/exception while deleting main offsets file", e);
            return false;
        }

        Log.d("FlatfileStorage/writeOffsetsToFile/successfully deleted the main offsets file");

        try {
            if (tempOffsetFile.renameTo(offsetFile)) {
                Log.d("FlatfileStorage/writeOffsetsToFile/successfully renamed temp to the main offsets file");
                return true;
            }
        } catch (NullPointerException | SecurityException e) {
            Log.e("FlatfileStorage/writeOffsetsToFile/exception while renaming temp to the main offsets file", e);
        }

        // Reached only after the old offset file was deleted and the rename did not succeed, so no
        // offset file is left on disk. The caller must treat this as fatal and drop all in-memory
        // state rather than restore the previous state.
        throw new IllegalStateException("FlatfileStorage/writeOffsetsToFile/main offset file has been deleted unrecoverably, reset your state!");
    }

    /**
     * Loads files contained in a ZIP file via an update mechanism:
     * - each entry name is decoded into a datapoint id.
     * - if the datapoint already exists, its data is overwritten in place in the flat file, provided it is not larger.
     * - otherwise the data is appended after the range with the highest offset.
     * - the offsets are written out and the directory is renamed to the new version.
     *
     * @param src          The ZipInputStream to read from.
     * @param versionHash  The version hash of the new files.
     */
    private boolean loadFilesUpdate(ZipInputStream src, String versionHash) {
        Checks.checkThread();

        Log.d("FlatfileStorage/loadFilesUpdate/Preparing files.");
        stateLock.lock();
        // Every failure path restores this state, so the finally check never sees LOADING.
        final int previousState = getState();
        try {
            setState(LOADING);
            if (!prepareIfNeeded()) {
                Log.e("FlatfileStorage/loadFilesUpdate/Could not read the files in memory.");
                setState(previousState);
                return false;
            }

            Log.d("FlatfileStorage/loadFilesUpdate/Loading incremental files.");
            DataRange lastRange = new DataRange(-1, -1); // use to cache the range with the highest offset
            for (ZipEntry entry; (entry = src.getNextEntry()) != null; ) {
                final String entryName = entry.getName();
                Log.d("FlatfileStorage/loadFilesUpdate/Handling unit file=" + entryName);

                Checks.checkNotNull(getFlatFile());

                final String dataPointId = decodeFileName(entryName);
                // decodeFileName returns null for a non-hex part, so both null and empty names are
                // skipped here.
                if (TextUtils.isEmpty(dataPointId)) {
                    Utils.reportError(reporter, "FlatfileStorage/loadFilesUpdate/Got empty string from filename " + entryName + ". Fix ASAP!");
                    continue;
                }

                DataRange existingRange = offsets.get(dataPointId);

                final long length = entry.getSize();

                DataRange updateRange;

                if (existingRange != null) {
                    // Existing data is only overwritten in place, so a larger entry, or a streamed
                    // one of unknown size (-1), could run into the following range. It is reported
                    // and skipped, and the old bytes and range stay in effect.
                    if (length < 0 || length > existingRange.length) {
                        Utils.reportError(reporter, "FlatfileStorage/loadFilesUpdate/size of new file greater than existing, skipping for now. Code ASAP!");
                        continue;
                    }

                    updateRange = new DataRange(existingRange.start, length);
                } else {

                    // find the range with the highest offset once, new data is appended after it
                    if (lastRange.start == -1) {
                        for (Map.Entry<String, DataRange> loadedEntry : offsets.entrySet()) {
                            if (loadedEntry.getValue().start > lastRange.start) {
                                lastRange = loadedEntry.getValue();
                            }
                        }
                    }

                    // Appended data starts right after the highest range. For example, if the
                    // highest range starts at 100 with length 20, the new data goes to 120, and
                    // the next new entry follows at 120 plus this length.
                    updateRange = new DataRange(lastRange.start + lastRange.length, length);
                    lastRange = updateRange;
                }

                // The seek and the writes must happen under one ioLock hold, or a concurrent read
                // could move the shared file pointer between them.
                synchronized (ioLock) {
                    Checks.checkNotNull(flatFile);
                    flatFile.seek(updateRange.start);

                    byte[] dataBuffer = new byte[8192];
                    for (int len; (len = src.read(dataBuffer)) != -1; ) {
                        flatFile.write(dataBuffer, 0, len);
                    }
                }

                // A streamed entry gives its size only once it has been read.
                if (length < 0) {
                    updateRange = lastRange = new DataRange(updateRange.start, entry.getSize());
                }
                offsets.put(dataPointId, updateRange);
            }

            final String mainDirName = getDirectoryName();
            Checks.checkNotNull(mainDirName);
            final File filesDir = context.context.getFilesDir();

            final File mainDir = new File(filesDir, mainDirName);

            final File offsetFile = new File(mainDir, "offsetfile.json");
            Checks.check(offsetFile.exists());

            try {
                // The concurrent map is copied so the writer iterates a fixed snapshot. The
                // entries already include the ranges written by the loop above, so the file
                // matches the bytes now in the flat file.
                if (!writeOffsetsToFile(new HashMap<>(offsets), offsetFile)) {
                    setState(previousState);
                    return false;
                }
            } catch (IllegalStateException e) {
                Utils.reportError(reporter, e.toString());
                // stateLock is reentrant, so this second acquisition only raises the hold count.
                // The inner finally releases it, and the outer finally releases the original hold.
                stateLock.lock();
                try {
                    offsets.clear();
                    setDirectoryName(null);
                    // we don't want to do any new operations beyond this point.
                    synchronized (ioLock) {
                        // The handle is closed and dropped under ioLock, so no read or write can use
                        // it once the offsets are gone.
                        try {
                            flatFile.close();
                        } catch (IOException closeError) {
                            Log.e("FlatfileStorage/loadFilesUpdate/could not close flatFilePtr while resetting it", closeError);
                        } finally {
                            flatFile = null;
                        }
                    }
                    setState(EMPTY);
                } finally {
                    stateLock.unlock();
                }
                return false;
            }

            // by now, the offsetfile of the main dir has been updated, so rename mainDir -> newDir.
            Log.d("FlatfileStorage/loadFilesUpdate/resetting and renaming main dir");

            final File newMainDir = new File(context.context.getFilesDir(), versionHash);

            // The renamed directory is placed under the new version name in the files directory.
            if (!Utils.resetDirectory(newMainDir)) {
                Log.e("FlatfileStorage/loadFilesUpdate/Could not reset new main dir");
                setState(previousState);
                return false;
            }

            if (!mainDir.renameTo(newMainDir)) {
                Log.e("FlatfileStorage/loadFilesUpdate : rename failed, from " + mainDirName + " to " + versionHash);
                setState(previousState);
                return false;
            }

            setDirectoryName(versionHash);
            Log.d("FlatfileStorage/loadFilesUpdate/success!");
            setState(COMPLETE);

            return true;
        } catch (IOException e) {
            Log.e("FlatfileStorage/loadFilesUpdate/error while reading zip entry", e);
            setState(previousState);
            return false;
        } finally {
            Checks.check(getState() != LOADING);
            stateLock.unlock();
        }
    }

    /**
     * Loads the data contained in the zip file.
     * <P> This method takes an open ZipInputStream and a String that represents
     * the version of the data that the zip file contains.
     * The zip entries are extracted into a temporary cache directory, which then
     * replaces the directory of the given version. A previous directory of another
     * version is deleted, and the in-memory data is reloaded from the new files.
     * </P>
     */
    final boolean loadFiles(ZipInputStream src, String versionHash, boolean incremental) {
        Checks.checkThread();

        /**
         * There are two modes by which we load data,
         * update - when a new version of data is available, only the contained data points are applied to the existing directory.
         * full - just load the entire data.
         */
        if (incremental) {
            // An update needs a loaded directory whose version differs from the new one. Otherwise
            // nothing is applied and false is returned.
            if (getDirectoryName() != null && !versionHash.equals(getDirectoryName())) {
                return loadFilesUpdate(src, versionHash);
            } else {
                Utils.reportError(reporter, "FlatfileStorage/loadFiles/existing directory is null or new directory matches existing for case of update(then"
                        + " why update?). " +
                        "Existing directory=" + getDirectoryName() + ". Fix ASAP!");
                return false;
            }
        }

        Log.d("FlatfileStorage/loadFiles/Loading whole files.");

        final File mainDir = getDirectoryName() == null ? null : new File(context.context.getFilesDir(), getDirectoryName());
        // Reloading the version already loaded reuses the current directory as the target, so it
        // is not deleted further down.
        final File newDir = versionHash.equals(getDirectoryName()) ? mainDir : new File(context.context.getFilesDir(), versionHash);
        Checks.checkNotNull(newDir);

        // With no directory loaded, string concatenation makes this name "null_tmp".
        File cacheDir = new File(context.context.getCacheDir(), getDirectoryName() + "_tmp");
        if (!Utils.resetDirectory(cacheDir)) {
            Log.e("FlatfileStorage/loadFiles/Could not prepare temporary cache subdirectory");
            // Don't clean and reset the category directory here.
            return false;
        }

        byte[] dataBuffer = new byte[8192];
        final List<String> cacheFileNames = new ArrayList<>();

        for (ZipEntry entry; ; ) {
            try {
                if ((entry = src.getNextEntry()) == null) {
                    break;
                }

                final File cacheFile = new File(cacheDir.getAbsolutePath(), entry.getName());
                // Reject entries whose names point outside the cache directory.
                if (!cacheFile.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
                    Log.e("FlatfileStorage/loadFiles/zip entry points outside of the cache directory");
                    return false;
                }

                try (FileOutputStream outputStream = new FileOutputStream(cacheFile)) {
                    for (int len; (len = src.read(dataBuffer)) != -1; ) {
                        outputStream.write(dataBuffer, 0, len);
                    }
                } catch (IOException e) {
                    Log.e("FlatfileStorage/loadFiles/error while reading zip entry", e);
                    return false;
                }

                cacheFileNames.add(entry.getName());
            } catch (IOException e) {
                Log.e("FlatfileStorage/loadFiles/error while reading zip entry", e);
                return false;
            }
        }

        // A full load needs exactly these two entries in the archive. Any other entry name, a
        // missing one, or a third entry fails this check after everything was already extracted
        // into the cache directory.
        Checks.check(cacheFileNames.size() == 2 && cacheFileNames.contains("flatfile") && cacheFileNames.contains("offsetfile.json"));

        stateLock.lock();
        int previousState = getState();

        try {
            setState(LOADING);

            // Reset the target directory, then move the extracted files into it.
            Log.d("FlatfileStorage/loadFiles/resetting and renaming");
            if (!Utils.resetDirectory(newDir)) {
                Log.e("FlatfileStorage/loadFiles/Could not reset category subdirectory");
                setState(previousState);
                return false;
            }

            // The extracted files only appear under the version directory through this rename. Any
            // failure before it leaves the in-memory offsets and handle as they were.
            if (!cacheDir.renameTo(newDir)) {
                Log.e("FlatfileStorage/loadFiles : rename failed, from " + cacheDir.toString() + " to " + newDir.toString());
                setState(previousState);
                return false;
            }

            // The previous directory is removed only when the version changed. A failed delete is
            // logged, and the load still continues.
            if (mainDir != null && !newDir.equals(mainDir)) {
                Utils.deleteContents(mainDir, -1L);
                if (!mainDir.delete()) {
                    Log.e("FlatfileStorage/loadFiles/could not delete existing main dir on a case of reset");
                }
            }

            Log.d("FlatfileStorage/loadFiles/updating memory");
            // At this point we have finished replacing the main dir with new dir, so update the in-memory data structures.
            setDirectoryName(versionHash);
            // The offsets are cleared and the handle is closed and dropped, so prepareIfNeeded
            // cannot see the old directory's data and must read the new files.
            offsets.clear();
            synchronized (ioLock) {
                try {
                    if (flatFile != null) {
                        flatFile.close();
                    }
                } catch (IOException e) {
                    Log.e("FlatfileStorage/loadFiles/could not close flatFilePtr while resetting it", e);
                } finally {
                    flatFile = null;
                }
            }

            // Preparation is tried twice before the previous state is restored.
            if (!prepareIfNeeded()) {
                Log.w("FlatfileStorage/loadFiles/Could not prepare files after resetting them. Trying again.");
                if (!prepareIfNeeded()) {
                    Log.e("FlatfileStorage/loadFiles/Could not prepare files again. Exitting with failure.");
                    setState(previousState);
                    return false;
                }
            }

            Log.d("FlatfileStorage/loadFiles/success!");
            setState(COMPLETE);
            return true;
        } finally {
            Checks.check(getState() != LOADING);
            stateLock.unlock();
        }
    }

    /**
     * Looks up the data point by the id and returns the bytes if loading is complete.
     *
     * @param dataPointId The id of the data point.
     * @return The byte content of the datapoint.
     */
    public final byte[] getDataPointBytes(String dataPointId) {
        // Readers never wait for a load. While any other thread holds stateLock, including during
        // a whole load, this returns null immediately.
        if (!stateLock.tryLock()) {
            Log.d("FlatfileStorage/getDataPointBytes/state lock is held by another thread, returning null. State is " + STATE_NAMES.get(getState()));
            return null;
        }

        try {
            if (getState() != COMPLETE) {
                Log.d("FlatfileStorage/getDataPointBytes/storage is not ready.");
                return null;
            }

            // defensive code
            if (offsets.isEmpty() || getFlatFile() == null) {
                Log.e("FlatfileStorage/getDataPointBytes/local content is null, but state was complete? Starting a read for now," +
                        " Investigate ASAP!");

                if (!prepareIfNeeded()) {
                    Log.e("FlatfileStorage/getDataPointBytes/prepare failed! Resetting state to EMPTY.");
                    setState(EMPTY);
                    return null;
                }

                Log.d("FlatfileStorage/getDataPointBytes/prepare succeeded!");
            }

            final DataRange range = offsets.get(dataPointId);
            // Unknown datapoints yield null.
            if (range == null) {
                Log.e("FlatfileStorage/getDataPointBytes/could not get bytes for datapoint=" + dataPointId);
                return null;
            }

            try {

                // Read the bytes.
                final byte[] result;
                // The seek and read share the file pointer with loads, so both run under ioLock.
                synchronized (ioLock) {
                    Checks.checkNotNull(flatFile);
                    flatFile.seek(range.start);
                    result = new byte[(int) range.length];
                    flatFile.read(result, 0, (int) range.length);
                }
                return result;
            } catch (IOException e) {
                Log.e("FlatfileStorage/getDataPointBytes/could not get bytes for datapoint=" + dataPointId, e);
            }
        } finally {
            stateLock.unlock();
        }

        return null;
    }

    /**
     * Gets the version of the loaded data.
     *
     * @return the version of the loaded data.
     */
    final synchronized String getDirectoryName() {
        return directoryName;
    }

    /**
     * Sets the version of the loaded data.
     *
     * @param directoryName The version of the loaded data.
     */
    final synchronized void setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
    }

    /**
     * Converts a file name made of hex code points separated by '-' into the string of those code points.
     * Returns null if a part is not a hex number.
     */
    private static String decodeFileName(String fileName) {
        // Only the text before the first '.' is used. For example, "41-42.bin" yields the code
        // points 0x41 and 0x42, giving "AB".
        String[] nameTokens = fileName.split("\\.");

        String id = nameTokens[0];

        id = id.toLowerCase(Locale.ROOT);
        // These suffixes are removed before splitting, so they never reach the hex parse.
        id = id.replace("-fe0f", "");
        id = id.replace("-fe0e", "");
        id = id.replace("_64x64-q", "");

        String[] idTokens = id.split("-");

        StringBuilder decoded = new StringBuilder();
        for (String token : idTokens) {
            try {
                // An empty part, as from an empty name or a leading '.', fails this parse and
                // gives null.
                decoded.appendCodePoint(Integer.parseInt(token, 16));
            } catch (NumberFormatException e) {
                Log.e(e);
                return null;
            }
        }

        return decoded.toString();
    }

    /**
     * Start offset and length of a data point in the flatFile.
     */
    static final class DataRange {
        final long start, length;

        DataRange(long start, long length) {
            this.start = start;
            this.length = length;
        }
    }

    final boolean prepareIfNeeded() {
        Checks.check(stateLock.isHeldByCurrentThread());

        // Both the offsets and the open handle must be present to skip work. Clearing either one,
        // as loadFiles does, forces a reload from the current directory.
        if (!offsets.isEmpty() && getFlatFile() != null) {
            Log.d("FlatfileStorage/prepareIfNeeded/in-memory data structures are up-to-date, returning.");
            return true;
        }

        final String dirName = getDirectoryName();
        if (dirName == null) {
            Log.d("FlatfileStorage/prepareIfNeeded/no directory name present, can't prepare.");
            return false;
        }

        final File mainDir = new File(context.context.getFilesDir(), dirName);
        if (!mainDir.exists()) {
            Log.d("FlatfileStorage/prepareIfNeeded/directory file doesn't exist, can't prepare.");
            return false;
        }

        final FlatfileFiles files = new FlatfileFiles(new File(mainDir, "flatfile"), new File(mainDir, "offsetfile.json"));
        if (!files.filesExist()) {
            Log.d("FlatfileStorage/prepareIfNeeded/files don't exist, can't prepare.");
            return false;
        }

        // Pointers for the flatFile
        synchronized (ioLock) {
            if (flatFile == null) {
                try {
                    // Opened read-write because loadFilesUpdate writes new data through this same
                    // handle.
                    flatFile = new RandomAccessFile(files.dataFile, "rw");
                } catch (FileNotFoundException e) {
                    Log.e("FlatfileStorage/prepareFilesIfNeeded/flatfile was not found", e);
                    return false;
                }
            }
        }

        // If reading the offsets fails, the handle opened above stays set. A later call then
        // reopens nothing and only retries the offset file.
        if (offsets.isEmpty()) {
            try (JsonReader reader = new JsonReader(new InputStreamReader(new FileInputStream(files.offsetFile)))) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String dataPointId = reader.nextName();
                    reader.beginArray();
                    // Offsets are read back as ints, so a start or length beyond the int range
                    // cannot be loaded from this file.
                    final int start = reader.nextInt(), length = reader.nextInt();
                    reader.endArray();

                    offsets.put(dataPointId, new DataRange(start, length));
                }
                reader.endObject();
            } catch (IOException e) {
                Log.e("FlatfileStorage/prepareFilesIfNeeded/error while reading offset file", e);
                // Offsets read before the error are dropped, so a retry reads the whole file again.
                offsets.clear();
                return false;
            }
        }

        return true;
    }

    private RandomAccessFile getFlatFile() {
        synchronized (ioLock) {
            return flatFile;
        }
    }

    static final int EMPTY = 0;
    static final int LOADING = 1;
    static final int COMPLETE = 2;
    static final SparseArray<String> STATE_NAMES = new SparseArray<>();

    static {
        STATE_NAMES.put(EMPTY, "EMPTY");
        STATE_NAMES.put(LOADING, "LOADING");
        STATE_NAMES.put(COMPLETE, "COMPLETE");
    }
}
