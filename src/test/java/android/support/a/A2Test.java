/*
 * Tests the static helpers of a_2 under Robolectric. They cover custom-tab intents and app-link
 * extras, query parsing, URL, percent and MD5 encodings, and bitmap sample sizes. They also cover
 * EXIF reading, rotation and copying, URI-to-path resolution, guarded dialog calls, tinting and
 * the scribe set up by initTwitterCore. Photos come from Support.photo in a per-test temporary
 * folder. EXIF tags are written with ExifInterface before the helpers read them back.
 */
package android.support.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;

import com.bytedance.android.everfilter.Support;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URI;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class A2Test {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test public void customTabIntentAndAppLinkExtras() {
        // A default Builder already puts the session extra and the instant-apps flag on a VIEW
        // intent, and leaves extras null.
        a_2 tab = new a_2.Builder().build();
        assertEquals(Intent.ACTION_VIEW, tab.intent.getAction());
        assertTrue(tab.intent.getExtras().containsKey("android.support.customtabs.extra.SESSION"));
        assertTrue(tab.intent.getBooleanExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", false));
        assertNull(tab.extras);

        Bundle extras = new Bundle();
        Bundle data = new Bundle();
        data.putBundle("extras", extras);
        // The extras are looked up under al_applink_data, then extras, and the same Bundle object
        // comes back; an intent without that data gives null.
        assertSame(extras, a_2.getAppLinkExtras(new Intent().putExtra("al_applink_data", data)));
        assertNull(a_2.getAppLinkExtras(new Intent()));
    }

    @Test public void queriesAndEncodings() {
        // Keys come back sorted because the result is a TreeMap. The later a=3 replaces a=1, a
        // bare c maps to "", and d=1=2 leaves d empty rather than "1=2".
        TreeMap<String, String> query = a_2.parseQuery("b=2&a=1&a=3&c&d=1=2", false);
        assertEquals("{a=3, b=2, c=, d=}", query.toString());
        assertTrue(a_2.parseQuery(null, true).isEmpty());
        // With true here, key and value come back decoded: + becomes a space and %26 becomes &.
        assertEquals("{a b=x&y}", a_2.parseUriQuery(URI.create("http://h/p?a+b=x%26y"), true).toString());
        // urlEncode writes a space as + and escapes ~. percentEncode below writes %20, escapes *
        // and leaves ~ as it is.
        assertEquals("a+b%26%7E", a_2.urlEncode("a b&~"));
        assertEquals("a b&~", a_2.urlDecode("a+b%26%7E"));
        assertEquals("", a_2.urlEncode(null));
        assertEquals("a%20b%2A~", a_2.percentEncode("a b*~"));
        assertEquals("5d41402abc4b2a76b9719d911017c592", a_2.md5("hello"));
        // An empty input gives an empty string, not the digest of zero bytes.
        assertEquals("", a_2.md5(""));
        // listOf has to return a list that accepts add.
        List<String> list = a_2.listOf("x", "y");
        list.add("z");
        assertEquals(3, list.size());
    }

    @Test public void sampleSizes() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        assertEquals(4, a_2.calculateInSampleSize(options, 0, 1000000));
        // A negative last argument leaves the sample size at 1 for the same 4000x3000 bounds.
        assertEquals(1, a_2.calculateInSampleSize(options, 0, -1));
        options.outWidth = 13;
        options.outHeight = 13;
        assertEquals(16, a_2.calculateInSampleSize(options, 0, 1));
    }

    @Test public void exifOrientationTurnsThePixelsAndScaledDecoding() throws Exception {
        File photo = Support.photo(folder.getRoot(), "turned.jpg", 40, 20);
        // A fresh photo has no orientation tag and reads as 0. rotateBitmapByExif then returns the
        // very same Bitmap object.
        assertEquals(0, a_2.getExifOrientation(photo.getPath()));
        Bitmap same = BitmapFactory.decodeFile(photo.getPath());
        assertSame(same, a_2.rotateBitmapByExif(same, photo.getPath()));
        // Each pair is an EXIF orientation value and the degrees expected back. The last one
        // written, 6, stays in the file for the rotation check below.
        int[][] cases = {{3, 180}, {8, 270}, {6, 90}};
        for (int[] c : cases) {
            ExifInterface exif = new ExifInterface(photo.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(c[0]));
            exif.saveAttributes();
            assertEquals(c[1], a_2.getExifOrientation(photo.getPath()));
        }
        Bitmap turned = a_2.rotateBitmapByExif(BitmapFactory.decodeFile(photo.getPath()), photo.getPath());
        // A 90 degree turn swaps the sides, so the 40x20 photo becomes 20x40.
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
        // turned clockwise, the red left half is on top
        assertTrue((turned.getPixel(10, 5) >> 16 & 0xFF) > 200);
        // Bits 8 to 15 are green; the photo's green right half is expected at the bottom after the
        // turn.
        assertTrue((turned.getPixel(10, 35) >> 8 & 0xFF) > 200);
        // A null bitmap gives null.
        assertNull(a_2.rotateBitmapByExif(null, photo.getPath()));

        // The 1100x4000 photo, larger than 1080x1920, comes back 550 wide, which is half its
        // width. The 2000x1000 photo keeps its full 2000 width.
        Bitmap portrait = a_2.decodeScaledBitmap(Support.photo(folder.getRoot(), "tall.jpg", 1100, 4000).getPath(), 1080, 1920, false);
        assertEquals(550, portrait.getWidth());
        Bitmap small = a_2.decodeScaledBitmap(Support.photo(folder.getRoot(), "wide.jpg", 2000, 1000).getPath(), 1080, 1920, false);
        assertEquals(2000, small.getWidth());
    }

    @Test public void copiesExifAttributes() throws Exception {
        File from = Support.photo(folder.getRoot(), "from.jpg", 20, 20);
        File to = Support.photo(folder.getRoot(), "to.jpg", 20, 20);
        ExifInterface exif = new ExifInterface(from.getPath());
        exif.setAttribute("Make", "Acme");
        exif.setAttribute("Orientation", "6");
        exif.saveAttributes();
        // Make reaches the target, but the orientation does not, since the target still reads 0. A
        // missing source makes the call return false.
        assertTrue(a_2.copyExifAttributes(from.getPath(), to.getPath(), false));
        assertEquals("Acme", new ExifInterface(to.getPath()).getAttribute("Make"));
        assertEquals(0, a_2.getExifOrientation(to.getPath()));
        assertFalse(a_2.copyExifAttributes(new File(folder.getRoot(), "missing.jpg").getPath(), to.getPath(), false));
    }

    @Test public void filePathsFromUris() {
        // Only a file URI yields a path; an http URI or null gives an empty string rather than
        // null.
        assertEquals("/sdcard/a.jpg", a_2.resolveFilePath(RuntimeEnvironment.getApplication(), Uri.parse("file:///sdcard/a.jpg")));
        assertEquals("", a_2.resolveFilePath(RuntimeEnvironment.getApplication(), Uri.parse("http://h/a.jpg")));
        assertEquals("", a_2.resolveFilePath(RuntimeEnvironment.getApplication(), null));
    }

    @Test public void dialogsAreShownOnlyOnLiveActivitiesAndDismissedSafely() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Dialog dialog = new Dialog(activity);
        // The dialog shows while the activity is live. After finish, the same call leaves it
        // hidden, and dismissing null must not throw.
        a_2.showDialogSafely(activity, dialog);
        assertTrue(dialog.isShowing());
        a_2.dismissDialogSafely(dialog);
        assertFalse(dialog.isShowing());
        a_2.dismissDialogSafely(null);
        activity.finish();
        a_2.showDialogSafely(activity, dialog);
        assertFalse(dialog.isShowing());
    }

    @Test public void tintAndTwitterScribe() {
        ColorDrawable drawable = new ColorDrawable(0);
        // A null drawable gives null, and closeQuietly and initTwitterCore take nulls without
        // throwing.
        assertTrue(a_2.tintDrawable(0xFF00FF00, drawable) != null);
        assertNull(a_2.tintDrawable(0, null));
        a_2.closeQuietly(null);
        a_2.initTwitterCore(null, null, null, null);
        com.twitter.sdk.android.core.internal.scribe.a_2 first = a_2.getCoreScribe();
        assertEquals("TwitterCore", first.kitName);
        // Each initTwitterCore call replaces the scribe, so the second call yields a different
        // object.
        a_2.initTwitterCore(null, null, null, null);
        assertNotSame(first, a_2.getCoreScribe());
    }
}
