/*
 * Drives DownloadManager and DownloadTask against a loopback HTTP server. It serves a fixed
 * 50000-byte body at /file and an empty 500 at every other path. Each enqueue gets its own Heard
 * listener, and last waits for the closing event. The tests then compare saved bytes, error codes
 * and the progress stream. Free space is set through ShadowStatFs so the space check can be made
 * to pass or fail.
 */
package com.bytedance.android.everfilter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.bytedance.android.everfilter.api.error.EPErrorCode;
import com.bytedance.android.everfilter.utils.download.DownloadListener;
import com.bytedance.android.everfilter.utils.download.DownloadTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * Refilled from seed 1 before every test, so the body is the same bytes on every run.
     */
    private static final byte[] BODY = new byte[50000];
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private String url;
    private final OkHttpClient client = new OkHttpClient();

    /** Hears one download and keeps what it heard, the file's path or error code last. */
    static final class Heard implements DownloadListener {
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        @Override public void preDownload() {
            events.add("pre");
        }

        @Override public void finishDownload(DownloadTask task, File savedFile) {
            events.add(savedFile.getPath());
        }

        @Override public void errorDownload(int errorCode) {
            events.add("error " + errorCode);
        }

        @Override public void updateProcess(DownloadTask task) {
            events.add("progress " + task.getDownloadSize());
        }

        String last() throws Exception {
            // Waits until the newest entry is no longer a progress line, which means the saved
            // path or an error has arrived. More than one event means preDownload alone does not
            // count.
            Support.waitFor(() -> events.size() > 1 && !events.get(events.size() - 1).startsWith("progress"));
            return events.get(events.size() - 1);
        }
    }

    @Before public void setUp() throws Exception {
        new java.util.Random(1).nextBytes(BODY);
        // Port 0 lets the system choose a free port; url is built from the port actually given.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/file");
            // A length of -1 tells HttpServer there is no body, so unknown paths answer an empty
            // 500.
            exchange.sendResponseHeaders(found ? 200 : 500, found ? BODY.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(found ? BODY : new byte[0]);
            }
        });
        server.start();
        url = "http://localhost:" + server.getAddress().getPort();
        // Gives external storage 1000 free blocks so the space check in DownloadTask passes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
    }

    @After public void tearDown() {
        server.stop(0);
    }

    private Heard enqueue(String url, String name) {
        Heard heard = new Heard();
        assertTrue(DownloadManager.getInstance(RuntimeEnvironment.getApplication())
                .enqueue(client, url, folder.getRoot().getPath() + "/downloads", name, heard, true));
        return heard;
    }

    @Test public void downloadsEachUrlIntoItsFile() throws Exception {
        List<Heard> all = new ArrayList<>();
        // Seven downloads are queued at once. Each URL differs by its n query, and each is saved
        // under its own name.
        for (int i = 0; i < 7; i++) {
            all.add(enqueue(url + "/file?n=" + i, "file" + i + ".bin"));
        }
        for (int i = 0; i < 7; i++) {
            File file = new File(all.get(i).last());
            assertEquals("file" + i + ".bin", file.getName());
            assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        }
        List<String> events = all.get(0).events;
        assertEquals("pre", events.get(0));
        // The progress entry just before the saved path reports the whole body, 50000 bytes.
        assertEquals("progress " + BODY.length, events.get(events.size() - 2));
    }

    @Test public void failuresGiveTheirErrorCodes() throws Exception {
        // The 500 from /missing, and below it the refused connection after the server stops, both
        // map to CLIENT_NETWORK.
        assertEquals("error " + EPErrorCode.CLIENT_NETWORK, enqueue(url + "/missing", "a.bin").last());
        String refused = url;
        server.stop(0);
        assertEquals("error " + EPErrorCode.CLIENT_NETWORK, enqueue(refused + "/file", "b.bin").last());
        // setUp starts a new server on a new port and url. The stats are then overridden to zero
        // free blocks, so the 50000-byte body no longer fits.
        setUp();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 0, 0);
        assertEquals("error " + EPErrorCode.CLIENT_IO_NOT_ENOUGH_SPACE, enqueue(url + "/file", "c.bin").last());

        Heard malformed = new Heard();
        // A URL without a scheme fails while the task is built, so enqueue returns false and
        // preDownload is never called.
        assertFalse(DownloadManager.getInstance(null).enqueue(client, "no url", folder.getRoot().getPath(), "d.bin", malformed, true));
        assertTrue(malformed.events.isEmpty());
    }

    @Test public void aNameTooLongIsReplacedByItsMd5() throws Exception {
        // The name is 300 'x' characters, and the saved file is expected to be named by md5 of
        // that string instead.
        String name = new String(new char[300]).replace('\0', 'x');
        assertEquals(android.support.a.a_2.md5(name), new File(enqueue(url + "/file?long", name).last()).getName());
    }
}
