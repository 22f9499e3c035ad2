package com.velvolio.flatfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velvolio.ErrorReporter;
import com.velvolio.core.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FlatfileStorageTest {

    private Application app;
    private FlatfileStorage storage;
    /** Entries are written as a stream writes them, their sizes known only after their data. */
    private boolean streamed;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        storage = new FlatfileStorage(AppContext.INSTANCE, new ErrorReporter());
    }

    /** Loads must run off the main thread, as the app runs them. */
    private static <T> T offMain(Callable<T> work) throws Exception {
        try {
            return Executors.newSingleThreadExecutor().submit(work).get();
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    private boolean load(String version, boolean incremental, String... namesAndData) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndData.length; i += 2) {
                byte[] data = namesAndData[i + 1].getBytes(StandardCharsets.UTF_8);
                ZipEntry entry = new ZipEntry(namesAndData[i]);
                if (!streamed) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    entry.setMethod(ZipEntry.STORED);
                    entry.setSize(data.length);
                    entry.setCrc(crc.getValue());
                }
                zip.putNextEntry(entry);
                zip.write(data);
                zip.closeEntry();
            }
        }
        return offMain(() -> storage.loadFiles(new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray())), version, incremental));
    }

    private String read(String id) {
        byte[] bytes = storage.getDataPointBytes(id);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    private boolean loadBase() throws Exception {
        return load("v1", false, "flatfile", "hello-world!", "offsetfile.json", "{\"A\":[0,5],\"B\":[6,6]}");
    }

    @Test
    public void fullLoadReadsDataPointsAndReplacesTheOldVersion() throws Exception {
        assertNull(read("A"));

        assertTrue(loadBase());
        assertEquals("hello", read("A"));
        assertEquals("world!", read("B"));
        assertNull(read("C"));
        assertTrue(new File(app.getFilesDir(), "v1/flatfile").exists());

        assertTrue(load("v2", false, "flatfile", "xyz", "offsetfile.json", "{\"C\":[0,3]}"));
        assertEquals("xyz", read("C"));
        assertNull(read("A"));
        assertFalse(new File(app.getFilesDir(), "v1").exists());
    }

    @Test
    public void incrementalLoadOverwritesInPlaceAppendsAndRenames() throws Exception {
        assertTrue(loadBase());

        // "41" is A (overwritten in place, shorter), "43.bin" is C (new, appended after B).
        assertTrue(load("v2", true, "41", "HEL", "43.bin", "new"));
        assertEquals("HEL", read("A"));
        assertEquals("world!", read("B"));
        assertEquals("new", read("C"));

        File dir = new File(app.getFilesDir(), "v2");
        assertFalse(new File(app.getFilesDir(), "v1").exists());
        String offsets = new String(Files.readAllBytes(new File(dir, "offsetfile.json").toPath()), StandardCharsets.UTF_8);
        assertTrue(offsets, offsets.contains("\"C\":[12,3]") && offsets.contains("\"A\":[0,3]"));

        // The renamed directory is the loaded one: the same version again is no update.
        assertFalse(load("v2", true, "42", "x"));
        // A full reload from disk sees what the update wrote.
        storage = new FlatfileStorage(AppContext.INSTANCE, new ErrorReporter());
        assertTrue(load("v3", false, "flatfile", new String(Files.readAllBytes(new File(dir, "flatfile").toPath()), StandardCharsets.UTF_8),
                "offsetfile.json", offsets));
        assertEquals("new", read("C"));
    }

    @Test
    public void readIsNullWhileAnotherThreadHoldsTheLoad() throws Exception {
        assertTrue(loadBase());
        offMain(() -> {
            storage.stateLock.lock();
            return null;
        });
        assertNull(read("A"));
    }

    @Test
    public void badArchivesAndUpdatesAreRefused() throws Exception {
        // No directory loaded yet: an update has nothing to apply to.
        assertFalse(load("v1", true, "41", "x"));
        assertTrue(loadBase());
        // The same version as the loaded one is no update.
        assertFalse(load("v1", true, "41", "x"));
        // A larger entry for a known data point is skipped, the rest is applied.
        assertTrue(load("v2", true, "42", "much-too-long", "41", "J"));
        assertEquals("world!", read("B"));
        assertEquals("J", read("A"));
        // A streamed update: a known data point of unknown size is skipped, new ones take the size read.
        streamed = true;
        assertTrue(load("v3", true, "41", "K", "44", "four", "45", "five"));
        assertEquals("J", read("A"));
        assertEquals("four", read("D"));
        assertEquals("five", read("E"));
        streamed = false;

        // An entry pointing outside the extraction directory stops a full load.
        assertFalse(load("v4", false, "../escape", "x"));
        assertEquals("J", read("A"));
        try {
            load("v4", false, "flatfile", "abc");
            throw new AssertionError("a full load without the offset file must fail");
        } catch (IllegalStateException expected) {
            assertEquals("J", read("A"));
        }
        // An offset file broken off partway loads no data point, not those before the break.
        assertFalse(load("v4", false, "flatfile", "hello-world!", "offsetfile.json", "{\"A\":[0,5],\"B\":[6"));
        assertNull(read("A"));
    }
}
