package com.bytedance.android.everfilter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.bytedance.android.everfilter.stub.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

/** What the tests share: the API stand-in, photos, and waiting for background work. */
public final class Support {
    public static ApiServer startServer() throws IOException {
        ApiServer server = new ApiServer(0, new File("stubs/server/settings.properties"));
        System.setProperty("everfilter.api", server.url());
        return server;
    }

    /** Runs the main looper until the condition holds, failing after 30 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** A JPEG of the given size whose left half is red and right half green. */
    public static File photo(File dir, String name, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFF0000);
        for (int y = 0; y < height; y++) {
            for (int x = width / 2; x < width; x++) {
                bitmap.setPixel(x, y, 0xFF00FF00);
            }
        }
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }
}
