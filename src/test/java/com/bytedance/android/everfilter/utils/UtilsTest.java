/*
 * Checks the utility layer: SettingsStore writing through to the settings preferences, FileUtils
 * copying, directory creation, free-space and file-name rules, StorageUtils choosing external or
 * internal folders by storage state, LogUtils forced logging, and TrustAllCertificates refusing a
 * self-signed chain. Robolectric shadows supply the storage state, disk statistics and the log.
 */
package com.bytedance.android.everfilter.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.bytedance.android.everfilter.SettingsStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /** A self-signed certificate that no platform trusts. */
    private static final String UNTRUSTED = "MIIBjjCCATOgAwIBAgIUIJvAJcQw+B9zYU8bMAz1NA//Oy8wCgYIKoZIzj0EAwIwHDEaMBgGA1UEAwwRdW50cnVzdGVkLmV4YW1wbGUwHhcNMjYxMjE2MjEzNjQ2WhcNMzYxMjEzMjEzNjQ2WjAcMRowGAYDVQQDDBF1bnRydXN0ZWQuZXhhbXBsZTBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABKh9Cz1sW1lKy03Df29xVWrGLxWQ6hgZ6KI3bTdTwg7XyQqGUKNHzWv8VoH1lAZuhbn5nQRGf8RmCCMJuRfAmrOjUzBRMB0GA1UdDgQWBBRyb8ClR2p/DqxVICf0CdYmsV4N8zAfBgNVHSMEGDAWgBRyb8ClR2p/DqxVICf0CdYmsV4N8zAPBgNVHRMBAf8EBTADAQH/MAoGCCqGSM49BAMCA0kAMEYCIQDtdzXl2LxK7mqQIHtZbbernaGEbwLSGhV5UuBErn6powIhAJ4qThOJkp9bqETO171zv4nZFG2KXqh8V0vZStCbIsDo";
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The value shows up both through the store and in the settings SharedPreferences, so
     * putString writes through; a key never set reads as an empty string, not null.
     */
    @Test public void settingsWriteThroughAndMissingKeysReadEmpty() {
        SettingsStore.getInstance().putString("entwitter", "hello");
        assertEquals("hello", SettingsStore.getInstance().getString("entwitter"));
        assertEquals("hello", RuntimeEnvironment.getApplication()
                .getSharedPreferences("settings", Context.MODE_PRIVATE).getString("entwitter", null));
        assertEquals("", SettingsStore.getInstance().getString("frtwitter"));
    }

    @Test public void copiesFilesAndStreamsAndClosesThem() throws IOException {
        File in = folder.newFile("in.bin");
        // (byte) i wraps every 256 values, so the 100000 bytes repeat a pattern in which a shifted
        // or dropped block would show.
        byte[] data = new byte[100000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        Files.write(in.toPath(), data);
        File out = new File(folder.getRoot(), "out.bin");
        assertTrue(FileUtils.copyFile(in, out));
        assertArrayEquals(data, Files.readAllBytes(out.toPath()));
        // Failures give false rather than throwing: a missing source, and a target whose parent
        // directory does not exist.
        assertFalse(FileUtils.copyFile(new File(folder.getRoot(), "missing"), new File(folder.getRoot(), "x")));
        assertFalse(FileUtils.copyFile(in, new File(folder.getRoot(), "no/such/dir")));

        // The overridden close sets this flag, proving copyStream closes the input stream it was
        // given.
        final boolean[] closed = new boolean[1];
        InputStream stream = new ByteArrayInputStream(data) {
            @Override public void close() {
                closed[0] = true;
            }
        };
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        assertTrue(FileUtils.copyStream(stream, copy));
        assertArrayEquals(data, copy.toByteArray());
        assertTrue(closed[0]);
    }

    @Test public void directoriesStorageAndSafeNames() throws IOException {
        File nested = new File(folder.getRoot(), "a/b/c");
        assertTrue(FileUtils.createDirectory(nested.getPath()));
        assertTrue(nested.isDirectory());
        // Passing the path of an existing plain file also returns true.
        assertTrue(FileUtils.createDirectory(folder.newFile("plain").getPath()));

        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 20, 10);
        // Registered as 100 blocks, 20 free and 10 available; the expected 40960 is the 10
        // available blocks times the 4096-byte block size of ShadowStatFs, so free blocks are not
        // what counts.
        assertEquals(10L * 4096, FileUtils.getAvailableStorage());

        String longName = new String(new char[300]).replace('\0', 'n');
        // A 300-character name is expected to come back as a_2.md5 of itself, while a short name
        // passes unchanged.
        assertEquals(android.support.a.a_2.md5(longName), FileUtils.toSafeFileName(longName));
        assertEquals("photo.jpg", FileUtils.toSafeFileName("photo.jpg"));
    }

    @Test public void foldersFollowTheStorageState() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the external folder is fixed when StorageUtils loads, maybe in an earlier test
        assertTrue(StorageUtils.getAppDir(context).endsWith("/external-cache/Everfilter"));
        // The temp folder is the app folder plus /.temp, and it exists as a directory after the
        // call.
        assertEquals(StorageUtils.getAppDir(context) + "/.temp", StorageUtils.getTempDir(context));
        assertTrue(new File(StorageUtils.getTempDir(context)).isDirectory());
        assertEquals(context.getExternalCacheDir(), StorageUtils.getCacheDirectory(context));

        // With external storage removed and removable, all three folders fall back to internal
        // storage: the app folder is the files directory itself and the cache is getCacheDir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
        String files = context.getFilesDir().getPath();
        assertEquals(files + "/.temp", StorageUtils.getTempDir(context));
        assertEquals(files, StorageUtils.getAppDir(context));
        assertEquals(context.getCacheDir(), StorageUtils.getCacheDirectory(context));
    }

    @Test public void forcedLoggingLogsEveryLevel() {
        LogUtils.setForceLog(true);
        // With forcing on, even verbose and debug lines are logged; ShadowLog keeps them per tag
        // in call order, so entry i must have levels[i].
        LogUtils.logVerbose("T", "v");
        LogUtils.logDebug("T", "d");
        LogUtils.logInfo("T", "i");
        LogUtils.logWarn("T", "w");
        LogUtils.logError("T", "e");
        int[] levels = {Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR};
        for (int i = 0; i < levels.length; i++) {
            assertEquals(levels[i], ShadowLog.getLogsForTag("T").get(i).type);
        }
        LogUtils.setForceLog(false);
        assertFalse(LogUtils.isForceLog());
    }

    @Test(expected = CertificateException.class)
    public void anUntrustedChainIsRefused() throws Exception {
        // The Base64 text is decoded and parsed as one X.509 certificate, which is then passed as
        // a one-element chain; checkServerTrusted is expected to throw CertificateException.
        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.decode(UNTRUSTED, Base64.DEFAULT)));
        new TrustAllCertificates().checkServerTrusted(new X509Certificate[] {certificate}, "ECDHE_ECDSA");
    }
}
