package com.bytedance.android.everfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.bytedance.android.everfilter.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShinKaiActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @Before public void setUp() throws Exception {
        server = Support.startServer();
    }

    @After public void tearDown() {
        server.stop();
    }

    private ShinKaiActivity open(String path) {
        ShinKaiActivity.start(RuntimeEnvironment.getApplication(), path);
        return Robolectric.buildActivity(ShinKaiActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    @Test public void opensPhotoAndShowsTheModeZeroResult() throws Exception {
        File photo = Support.photo(folder.getRoot(), "photo.jpg", 4000, 3000);
        final ShinKaiActivity activity = open(photo.getPath());
        final View download = activity.findViewById(R.id.download_btn);
        Support.waitFor(() -> download.isEnabled());

        assertEquals("Process complete", ShadowToast.getTextOfLatestToast());
        Bitmap prepared = BitmapFactory.decodeFile(activity.currentPath());
        assertEquals(2000, prepared.getWidth());
        assertEquals(1500, prepared.getHeight());
        View view = activity.findViewById(R.id.image_view);
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        int left = screen.getPixel(view.getWidth() / 4, view.getHeight() / 2);
        int right = screen.getPixel(view.getWidth() * 3 / 4, view.getHeight() / 2);
        assertTrue(Integer.toHexString(left), (left >> 16 & 0xFF) > 200 && (left >> 8 & 0xFF) < 60);
        assertTrue(Integer.toHexString(right), (right >> 8 & 0xFF) > 200 && (right >> 16 & 0xFF) < 60);
    }
}
