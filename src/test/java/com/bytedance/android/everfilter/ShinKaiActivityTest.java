/*
 * Exercises the photo screen end to end against the local ApiServer started before each test. open
 * fires ShinKaiActivity.start and runs the intent Robolectric caught, then waitForResult polls
 * until the download button is enabled. Results are checked by drawing the image view and sampling
 * pixels, and by the requests the server recorded. Toasts, dialogs and the intents the shadows
 * caught for sharing are checked too. Some tests change the default locale, which tearDown
 * restores.
 */
package com.bytedance.android.everfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.android.everfilter.stub.ApiServer;
import com.bytedance.android.everfilter.utils.StorageUtils;
import com.facebook.internal.CallbackManagerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ShinKaiActivityTest {
    /**
     * The English share text the settings reply is expected to carry; a test waits for it under
     * the key entwitter.
     */
    private static final String EN_TEXT = "#everfilter night photos, https://photos.example/sd4c8";
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;
    /**
     * Captures the default locale when the test object is built, so tearDown can put it back.
     */
    private final Locale locale = Locale.getDefault();

    @Before public void setUp() throws Exception {
        server = Support.startServer();
    }

    @After public void tearDown() {
        server.stop();
        Locale.setDefault(locale);
    }

    private ShinKaiActivity open(String path) {
        ShinKaiActivity.start(RuntimeEnvironment.getApplication(), path);
        // The intent fired by ShinKaiActivity.start is taken from the shadow application and given
        // to the controller, so the screen gets the extras start put on it.
        return Robolectric.buildActivity(ShinKaiActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    /** Opens a 400x300 red and green photo and waits for its mode 0 result. */
    private ShinKaiActivity processed() throws Exception {
        ShinKaiActivity activity = open(Support.photo(folder.getRoot(), "photo.jpg", 400, 300).getPath());
        waitForResult(activity);
        return activity;
    }

    private static void waitForResult(ShinKaiActivity activity) throws Exception {
        View download = activity.findViewById(R.id.download_btn);
        // Tests take an enabled download button as the sign that a result is on screen.
        Support.waitFor(() -> download.isEnabled());
    }

    /** The colour the screen shows at a quarter (left) or three quarters (right) of the picture. */
    private static int shown(Activity activity, boolean left) {
        View view = activity.findViewById(R.id.image_view);
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        // Samples the middle row at width/4 or 3*width/4, e.g. x 100 or 300 in a 400-wide view,
        // and masks off the alpha byte.
        return screen.getPixel(view.getWidth() * (left ? 1 : 3) / 4, view.getHeight() / 2) & 0xFFFFFF;
    }

    private static boolean near(int color, int expected) {
        for (int shift = 0; shift < 24; shift += 8) {
            // Each of the three channels may differ by at most 40. For example, a red channel of
            // 0xE0 still matches 0xFF, while 0xD0 does not.
            if (Math.abs((color >> shift & 0xFF) - (expected >> shift & 0xFF)) > 40) {
                return false;
            }
        }
        return true;
    }

    /** Lets the package manager know an app whose activity takes SEND image/*. */
    private static void install(String packageName) {
        ComponentName component = new ComponentName(packageName, packageName + ".Send");
        // The activity is added only if absent, so installing the same package twice reuses its
        // entry.
        ActivityInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        // The label is the package name, which the share list shows as the entry's name.
        info.nonLocalizedLabel = packageName;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // addDataType declares a checked exception, so it is rethrown as an AssertionError to
            // keep install free of throws clauses.
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private static Intent nextStarted() {
        // Each call removes the intent it returns, so the next call sees the following start, or
        // null when there is none.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test public void opensPhotoAndShowsTheModeZeroResult() throws Exception {
        // The 4000x3000 photo is expected back at 2000x1500, half each side, and the first request
        // must ask for mode 0.
        File photo = Support.photo(folder.getRoot(), "photo.jpg", 4000, 3000);
        ShinKaiActivity activity = open(photo.getPath());
        waitForResult(activity);

        assertEquals("Process complete", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests.get(0).startsWith("/shinkai?mode=0"));
        Bitmap result = BitmapFactory.decodeFile(activity.currentPath());
        assertEquals(2000, result.getWidth());
        assertEquals(1500, result.getHeight());
        // The left quarter must still look red and the right quarter green, so the picture is
        // neither mirrored nor turned.
        assertTrue(near(shown(activity, true), 0xFF0000));
        assertTrue(near(shown(activity, false), 0x00FF00));
    }

    @Test public void anEmptyPathClosesTheScreen() {
        // An empty path makes the screen finish itself during setup.
        assertTrue(open("").isFinishing());
    }

    @Test public void nightscapeShowsTheNightResultAndReusesIt() throws Exception {
        ShinKaiActivity activity = processed();
        View nightscape = activity.findViewById(R.id.nightscape_area);
        // The first click selects night mode and starts a second request, and waitForResult waits
        // for its result.
        nightscape.performClick();
        assertTrue(activity.findViewById(R.id.nightscape).isSelected());
        waitForResult(activity);
        // red turns dark blue, as the stand-in's night scene gives it
        assertTrue(Integer.toHexString(shown(activity, true)), near(shown(activity, true), 0x161E5D));

        // Deselecting shows the mode 0 result again without waiting. Selecting again reuses the
        // night result, so only two shinkai requests are ever made.
        nightscape.performClick();
        assertFalse(activity.findViewById(R.id.nightscape).isSelected());
        assertTrue(near(shown(activity, true), 0xFF0000));
        nightscape.performClick();
        assertTrue(near(shown(activity, true), 0x161E5D));
        assertEquals(2, server.requests.stream().filter(r -> r.startsWith("/shinkai")).count());
    }

    @Test public void pressingThePictureShowsTheOriginalUntilReleased() throws Exception {
        ShinKaiActivity activity = processed();
        activity.findViewById(R.id.nightscape_area).performClick();
        waitForResult(activity);
        View image = activity.findViewById(R.id.image_view);

        // While the press is held, the red original replaces the dark blue night result; on
        // release the night result returns.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(near(shown(activity, true), 0xFF0000));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(near(shown(activity, true), 0x161E5D));
    }

    @Test public void saveCopiesTheResultOnceAndSaysWhenItFails() throws Exception {
        ShinKaiActivity activity = processed();
        // The saved copy is expected in the app folder under the current result's file name.
        File saved = new File(StorageUtils.getAppDir(activity), new File(activity.currentPath()).getName());
        ImageView icon = activity.findViewById(R.id.download_btn);
        // a folder where the copy should go makes the copy fail
        assertTrue(saved.mkdir());
        activity.findViewById(R.id.download).performClick();
        // A failed copy is reported by toast, and the icon stays the plain download drawable.
        assertEquals("Save failed", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.download, shadowOf(icon.getDrawable()).getCreatedFromResId());

        assertTrue(saved.delete());
        activity.findViewById(R.id.download).performClick();
        // On success, the copy matches the result's length, a media-scanner broadcast names the
        // copy, and the icon switches to download_done.
        assertEquals("Saved to " + saved.getPath(), ShadowToast.getTextOfLatestToast());
        assertEquals(new File(activity.currentPath()).length(), saved.length());
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
        assertEquals(R.drawable.download_done, shadowOf(icon.getDrawable()).getCreatedFromResId());

        assertTrue(saved.delete());
        // After one successful save, a further click writes nothing, even though the copy was
        // deleted.
        activity.findViewById(R.id.download).performClick();
        assertFalse(saved.exists());
    }

    @Test public void shareSheetListsTheAppsAndSendsThePicture() throws Exception {
        install("com.example.gallery");
        install("com.twitter.android");
        ShinKaiActivity activity = processed();
        Uri picture = Uri.fromFile(new File(activity.currentPath()));

        activity.findViewById(R.id.share).performClick();
        // The dialog's list fills in asynchronously, hence the wait; the gallery entry is expected
        // first.
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        Support.waitFor(() -> list.getChildCount() == 2);
        View gallery = list.getChildAt(0);
        assertEquals("com.example.gallery", ((TextView) gallery.findViewById(R.id.name)).getText().toString());
        assertTrue(((ImageView) gallery.findViewById(R.id.image)).getDrawable() != null);
        // Picking an entry sends the picture to that app's activity and closes the dialog.
        gallery.performClick();
        Intent sent = nextStarted();
        assertEquals("com.example.gallery.Send", sent.getComponent().getClassName());
        assertEquals(picture, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        activity.findViewById(R.id.share).performClick();
        RecyclerView again = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        Support.waitFor(() -> again.getChildCount() == 2);
        again.getChildAt(1).performClick();
        Intent tweet = nextStarted();
        assertEquals("com.twitter.android", tweet.getPackage());
        assertEquals(picture, tweet.getParcelableExtra(Intent.EXTRA_STREAM));
        // The com.twitter.android entry targets that package and adds the share text to the
        // picture.
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).startsWith("#everfilter"));
    }

    @Test public void twitterNeedsTheAppAndFallsBackToTheBuiltInText() throws Exception {
        // Under German, the screen is expected to ask settings for language de. The tweet text is
        // still the built-in one asserted below.
        Locale.setDefault(Locale.GERMAN);
        ShinKaiActivity activity = processed();
        activity.findViewById(R.id.twitter).performClick();
        // Without the com.twitter.android package, the click only shows a toast and starts
        // nothing.
        assertEquals("Twitter is not installed", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        install("com.twitter.android");
        Support.waitFor(() -> server.requests.contains("/settings?language=de"));
        activity.findViewById(R.id.twitter).performClick();
        Intent tweet = nextStarted();
        assertEquals("com.twitter.android", tweet.getPackage());
        assertEquals("#everfilter, https://photos.example/sd4c8", tweet.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(new File(activity.currentPath())), tweet.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test public void settingsAfterAResultGiveTheShareText() throws Exception {
        Locale.setDefault(Locale.ENGLISH);
        install("com.twitter.android");
        ShinKaiActivity activity = processed();
        // The settings request after the result stores the text under language plus twitter, here
        // entwitter, and the tweet then uses it.
        Support.waitFor(() -> EN_TEXT.equals(SettingsStore.getInstance().getString("entwitter")));
        activity.findViewById(R.id.twitter).performClick();
        assertEquals(EN_TEXT, nextStarted().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test public void facebookSharesThroughTheSdkAndGetsTheResults() throws Exception {
        ShinKaiActivity activity = processed();
        activity.findViewById(R.id.facebook).performClick();
        assertEquals("Facebook is not installed", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        install("com.facebook.katana");
        activity.findViewById(R.id.facebook).performClick();
        Intent login = nextStarted();
        // With com.facebook.katana present, the click opens the SDK's login activity asking only
        // for publish_actions.
        assertEquals("com.facebook.FacebookActivity", login.getComponent().getClassName());
        Object request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        Method permissions = request.getClass().getDeclaredMethod("getPermissions");
        permissions.setAccessible(true);
        assertEquals(Collections.singleton("publish_actions"), permissions.invoke(request));

        // Reads FacebookSharer's static callbackManager by reflection and registers request code
        // 4242 on it. The assertion then proves that onActivityResult forwards results to that
        // manager.
        Field field = com.bytedance.android.everfilter.ui.share.FacebookSharer.class.getDeclaredField("callbackManager");
        field.setAccessible(true);
        AtomicBoolean handed = new AtomicBoolean();
        ((CallbackManagerImpl) field.get(null)).registerCallback(4242, (resultCode, data) -> handed.getAndSet(true));
        activity.onActivityResult(4242, Activity.RESULT_OK, null);
        assertTrue(handed.get());
    }

    @Test public void aNewlyPickedPhotoIsProcessed() throws Exception {
        ShinKaiActivity activity = processed();
        activity.findViewById(R.id.nightscape_area).performClick();
        waitForResult(activity);
        String before = activity.currentPath();
        // A file URI to a missing photo is ignored, and the current result stays.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("missing.jpg"))));
        assertEquals(before, activity.currentPath());

        Photos.path = Support.photo(folder.getRoot(), "picked.jpg", 300, 400).getPath();
        // Photos answers every query with the picked file's path, so the content URI resolves to
        // it and a new run starts. The new result's name contains picked_.
        Robolectric.setupContentProvider(Photos.class, "photos");
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos/1")));
        waitForResult(activity);
        assertTrue(activity.currentPath().contains("picked_"));
    }

    @Test public void aFailedRunSaysSo() throws Exception {
        // A text file named .jpg is expected to end with the Process failed title, a hidden dialog
        // and a disabled download button.
        File notAPicture = folder.newFile("notes.jpg");
        try (FileOutputStream out = new FileOutputStream(notAPicture)) {
            out.write("not a picture".getBytes());
        }
        ShinKaiActivity activity = open(notAPicture.getPath());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        Support.waitFor(() -> "Process failed".equals(String.valueOf(toolbar.getTitle())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.findViewById(R.id.download_btn).isEnabled());

        // Pointing the API at a path under missing/ makes the request fail, which is expected to
        // give the Process failed toast.
        System.setProperty("everfilter.api", server.url() + "missing/");
        ShinKaiActivity second = open(Support.photo(folder.getRoot(), "photo.jpg", 400, 300).getPath());
        Support.waitFor(() -> "Process failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(second.findViewById(R.id.download_btn).isEnabled());
    }

    /** A content provider that answers one photo's path in its _data column. */
    public static class Photos extends ContentProvider {
        /**
         * Set before the provider is registered; every query returns this value as its only row.
         */
        static String path;

        @Override public boolean onCreate() {
            return true;
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the _data column is offered, whatever projection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
