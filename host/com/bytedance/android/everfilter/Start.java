// The host that runs the app here: Robolectric stands in for the device. It starts the API
// stand-in, opens the photo named by -Dphoto on the photo screen, runs the screen until the
// filter result shows, writes a PNG of the screen to -Dpng (target/screen.png by default) and
// keeps the prepared copy and the result beside it.
package com.bytedance.android.everfilter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.bytedance.android.everfilter.utils.StorageUtils;
import com.bytedance.android.everfilter.stub.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        ApiServer server = Support.startServer();
        ShinKaiActivity.start(RuntimeEnvironment.getApplication(), new File(System.getProperty("photo")).getAbsolutePath());
        Activity activity = Robolectric.buildActivity(ShinKaiActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        View download = activity.findViewById(R.id.download_btn);
        long end = System.currentTimeMillis() + 60000;
        while (!download.isEnabled() && ShadowToast.shownToastCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("png", "target/screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String result = ((ShinKaiActivity) activity).currentPath();
        for (File file : new File(StorageUtils.getTempDir(activity)).listFiles()) {
            // Robolectric deletes its folders when it ends, so both files are kept beside the PNG.
            File kept = new File(png.getParentFile(), file.getName());
            Files.copy(file.toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.println((file.getPath().equals(result) ? "result: " : "prepared copy: ") + kept);
        }
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("screen: " + png);
        server.stop();
    }
}
