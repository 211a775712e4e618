/*
 * Checks that ApiHelper.shinkai reports null, and leaves no non-empty output file, whenever the
 * server's successful answer holds no image. Each canned body gets its own loopback HttpServer on
 * a free port, and the everfilter.api property is pointed at it before the call.
 */
package com.bytedance.android.everfilter.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bytedance.android.everfilter.Support;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiHelperTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** Each answer that is not an image in a successful body gives null. */
    @Test public void bodiesWithoutAnImageGiveNull() throws Exception {
        // Three bodies: an error code even though an image array is present, a zero code with
        // empty data, and the bare JSON null.
        String[] answers = {"{\"code\":20211,\"message\":\"too large\",\"data\":{\"image\":[1]}}", "{\"code\":0,\"data\":{}}", "null"};
        for (String answer : answers) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                // The length is counted in chars, which equals the byte count only because every
                // body here is ASCII.
                exchange.sendResponseHeaders(200, answer.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer.getBytes());
                }
            });
            server.start();
            System.setProperty("everfilter.api", "http://localhost:" + server.getAddress().getPort() + "/");
            File out = new File(folder.getRoot(), "out.jpg");
            List<Object> results = new ArrayList<>();
            // The input is an empty file, and only the first value handed to the callback is
            // checked.
            ApiHelper.shinkai(folder.newFile(), out, 0, results::add);
            Support.waitFor(() -> !results.isEmpty());
            assertEquals(null, results.get(0));
            assertTrue(!out.exists() || out.length() == 0);
            server.stop(0);
        }
    }
}
