/*
 * Bundles unrelated static helpers around a small holder for a VIEW intent built by the nested
 * Builder. Image import runs through compressAndCopyImage, which calls decodeScaledBitmap, then
 * rotateBitmapByExif (itself reading getExifOrientation), then saveBitmap, and finally
 * copyExifAttributes on the written file. resolveFilePath turns document, file and content URIs
 * into filesystem paths, querying through getDataColumn and releasing cursors with closeCursor.
 * The one piece of shared static state is the scribe client, which stays null until
 * initTwitterCore sets it and getCoreScribe reads it. The remaining helpers stand alone: dialog
 * guards, quiet closers, MD5 digests, query parsing and URL and percent encoding.
 */
package android.support.a;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.BundleCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.Log;

import b.a.a.a.a.b.n;

import com.twitter.sdk.android.core.d;
import com.twitter.sdk.android.core.f;
import com.twitter.sdk.android.core.g;
import com.twitter.sdk.android.core.l;
import com.twitter.sdk.android.core.m;
import com.twitter.sdk.android.tweetcomposer.j;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Result of Builder.build(): intent is a VIEW intent carrying the custom-tab extras, and build()
 * always passes null for extras.
 */
public class a_2<T> {
    /**
     * The same Intent object the Builder holds, not a copy, so a second build() returns another
     * holder around that one Intent.
     */
    public final Intent intent;

    public final Bundle extras;

    /**
     * The byte argument is ignored and only tells this overload apart from the private
     * constructor; build() is the caller that uses it.
     */
    a_2(Intent intent, Bundle extras, byte unused) {
        this(intent, extras);
    }

    private a_2(Intent intent, Bundle extras) {
        this.intent = intent;
        this.extras = extras;
    }

    public static final class Builder {
        private ArrayList<Bundle> menuItems = null;
        private Bundle animationBundle = null;
        private final Intent intent;
        /**
         * Defaults to true and is written into the intent as the instant-apps extra each time
         * build() runs.
         */
        private boolean instantAppsEnabled = true;
        private ArrayList<Bundle> actionButtons = null;

        public Builder() {
            this(null);
        }

        /**
         * Every builder starts from ACTION_VIEW and carries the session extra key with a null
         * binder; the session argument is not read, and the public constructor passes null anyway.
         */
        private Builder(b_2 session) {
            intent = new Intent(Intent.ACTION_VIEW);
            Bundle bundle = new Bundle();
            BundleCompat.putBinder(bundle, "android.support.customtabs.extra.SESSION", null);
            intent.putExtras(bundle);
        }

        /**
         * Putting the flag here rather than in the constructor makes the intent reflect the flag
         * as it stands at build time; repeated calls overwrite the same extra on the shared
         * intent.
         */
        public final a_2 build() {
            intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS",
                    instantAppsEnabled);
            return new a_2(intent, null, (byte) 0);
        }
    }

    /**
     * Returns the extras bundle nested inside the al_applink_data bundle, or null when that outer
     * bundle is absent; the intent itself must not be null.
     */
    public static Bundle getAppLinkExtras(Intent intent) {
        Bundle al_applink_data = intent.getBundleExtra("al_applink_data");
        return al_applink_data == null ? null : al_applink_data.getBundle("extras");
    }

    /**
     * Share text comes from a settings lookup keyed by the default locale's language code followed
     * by twitter, so an English locale looks up the key entwitter.
     */
    public static void shareWithTweetComposer(Context c, Uri uri) {
        String language = Locale.getDefault().getLanguage();
        String shareText = com.bytedance.android.everfilter.SettingsStore.getInstance()
                .getString(language + "twitter");
        // An empty or missing setting falls back to the built-in default text; the text goes to
        // the first a call on j.a_2, the uri to the second, and the no-argument a() is called
        // last.
        new j.a_2(c).a(TextUtils.isEmpty(shareText) ? "#everfilter, https://photos.example/sd4c8" :
                shareText)
                .a(uri)
                .a();
    }

    // Sample size from the pixel budget: a power of two up to 8, above that a multiple of 8.
    public static int calculateInSampleSize(BitmapFactory.Options options, int to_width,
                                            int maxPixels) {
        // Example: 4000x3000 = 12,000,000 px with budget 1,000,000 gives sqrt(12) = 3.46, ceil 4,
        // so sample 4. A raw value of 13 rounds up to 16.
        double my_area = (double) options.outWidth * options.outHeight;
        int sampleSize = maxPixels;
        // A negative budget skips the division and yields sample size 1, which the power-of-two
        // step below keeps at 1. The to_width argument plays no part in the result.
        if (sampleSize < 0) {
            sampleSize = 1;
        } else {
            sampleSize = (int) Math.ceil(Math.sqrt(my_area / ((float) sampleSize)));
        }
        if (128 >= sampleSize && maxPixels < 0) {
            sampleSize = 1;
        }

        // Above 8 the value rounds up to the next multiple of 8: 9 gives ((9 + 7) / 8) << 3 = 16,
        // and 17 gives 24.
        if (sampleSize > 8) {
            sampleSize = ((sampleSize + 7) / 8) << 3;
        } else {
            // At or below 8 the value rounds up to a power of two: 3 gives 4, 5 gives 8, and 0 or
            // 1 gives 1 because the loop starts at 1.
            int i = 1;
            while (i < sampleSize) {
                i <<= 1;
            }
            sampleSize = i;
        }

        return sampleSize;
    }

    /**
     * Maps the EXIF Orientation tag to degrees: 3 and 4 give 180, 5 and 6 give 90, 7 and 8 give
     * 270, and anything else, including a missing tag read as 0, gives 0. Any exception while
     * opening or reading the file is logged and also yields 0, so callers cannot tell a failure
     * from an upright image.
     */
    @Deprecated
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static int getExifOrientation(String bitmapPath) {
        int degrees = 0;

        try {
            switch (new ExifInterface(bitmapPath).getAttributeInt("Orientation", 0)) {
                case 3:
                case 4:
                    degrees = 180;
                    break;
                case 5:
                case 6:
                    degrees = 90;
                    break;
                case 7:
                case 8:
                    degrees = 270;
                    break;
            }
        } catch (Exception e) {
            Log.e("BitmapUtils", "Unable to get orientation for image with path=" + bitmapPath, e);
        }
        return degrees;
    }

    public static Bitmap rotateBitmapByExif(Bitmap bitmap, String path) {
        // The orientation is read from the file before the null check, so a null bitmap still
        // costs an EXIF read and then returns null.
        int orientation = getExifOrientation(path);
        if (bitmap == null) {
            return null;
        } else {
            Matrix matrix = new Matrix();
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            // For 90 and 270 the pivot is taken at the centre of the swapped dimensions; a 400x300
            // bitmap rotated 90 pivots at (150, 200).
            if (orientation == 90 || orientation == 270) {
                width = bitmap.getHeight();
                height = bitmap.getWidth();
            }

            switch (orientation) {
                case 90:
                    matrix.setRotate(90.0F, width / 2.0F, height / 2.0F);
                    break;
                case 180:
                    matrix.setRotate(180.0F, width / 2.0F, height / 2.0F);
                    break;
                case 270:
                    matrix.setRotate(270.0F, width / 2.0F, height / 2.0F);
                    break;
                default:
                    // An orientation of 0 returns the input object untouched, with no copy and no
                    // recycle.
                    return bitmap;
            }

            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            // createBitmap may hand back the source object itself, so the source is recycled only
            // when a different bitmap came back; after a rotation the caller's original bitmap is
            // recycled and must not be used again.
            if (newBitmap != bitmap) {
                bitmap.recycle();
            }
            return newBitmap;
        }
    }

    /**
     * Dismisses only a showing dialog that still has a window; any Throwable from dismiss is
     * printed and swallowed, so callers never see an exception from it.
     */
    public static void dismissDialogSafely(Dialog dialog) {
        if (dialog != null && dialog.getWindow() != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static void showDialogSafely(Activity activity, Dialog dialog) {
        // Shows the dialog only when both arguments are non-null, the dialog has a window and the
        // activity is not finishing; showing over a finishing activity's window can throw, and any
        // Throwable that still escapes show() is printed and swallowed.
        if (dialog != null && activity != null && dialog.getWindow() != null && !activity.isFinishing()) {
            try {
                dialog.show();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null or empty input returns an empty string instead of hashing.
     */
    public static String md5(String str) {
        return digest(str, "MD5");
    }

    /**
     * Results come in three forms: an empty string for empty input or for any failure while
     * hashing and encoding, the input unchanged when the algorithm is unavailable, and otherwise
     * the digest of the UTF-8 bytes passed through ByteEncoder.encode.
     */
    private static String digest(String str, String algo) {
        if (TextUtils.isEmpty(str)) {
            return "";
        } else {
            MessageDigest digest = null;

            try {
                digest = MessageDigest.getInstance(algo);
            } catch (NoSuchAlgorithmException e) {
                return str;
            }

            try {
                byte[] bytes = digest.digest(str.getBytes("utf8"));
                str = com.bytedance.android.everfilter.utils.ByteEncoder.encode(bytes);
            } catch (Exception e) {
                e.printStackTrace();
                str = "";
            }

            return str;
        }
    }

    /**
     * Null is ignored and a failing close is printed and logged under IOUtils rather than thrown;
     * closeInputStream and closeOutputStream below follow the same pattern.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable e) {
                e.printStackTrace();
                Log.w("IOUtils", "close fail " + e);
            }
        }

    }

    public static void closeInputStream(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (Throwable e) {
                e.printStackTrace();
                Log.w("IOUtils", "close fail " + e);
            }
        }

    }

    public static void closeOutputStream(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (Throwable e) {
                e.printStackTrace();
                Log.w("IOUtils", "close fail " + e);
            }
        }

    }

    /**
     * There is no null check: a null argument raises a NullPointerException inside the try, which
     * is caught and logged as a close failure instead of being skipped silently.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (Throwable e) {
            e.printStackTrace();
            Log.w("IOUtils", "close fail " + e);
        }

    }

    /**
     * Returns false for a null or empty path and true without touching disk when both paths are
     * equal; otherwise the result is true only if both the JPEG write and the EXIF copy succeed.
     */
    public static boolean compressAndCopyImage(String fromFile, String toFile) {
        if (!TextUtils.isEmpty(fromFile) && !TextUtils.isEmpty(toFile)) {
            try {
                if (TextUtils.equals(fromFile, toFile)) {
                    return true;
                } else {
                    File file = new File(toFile);
                    // The decode limits come from decodeScaledBitmap's own 1920 by 1080 constants,
                    // not from these two arguments.
                    Bitmap bitmap = decodeScaledBitmap(fromFile, 1080.0F, 1920.0F, false);
                    bitmap = rotateBitmapByExif(bitmap, fromFile);
                    // A null bitmap from decoding makes saveBitmap fail inside its try and return
                    // false rather than throw.
                    boolean result = saveBitmap(bitmap, file, 90, Bitmap.CompressFormat.JPEG);
                    // The non-short-circuit &= means the EXIF copy still runs after a failed save;
                    // it rewrites the destination's tags, so it has to come after the JPEG is
                    // written or the save would replace them.
                    result &= copyExifAttributes(fromFile, toFile, false);
                    if (result && bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                    return result;
                }
            } catch (Throwable e) {
                // Any Throwable, including an OutOfMemoryError while decoding, turns into false.
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Writes the bitmap to the file through a buffered stream and reports whether compression and
     * flush finished without an exception.
     */
    private static boolean saveBitmap(Bitmap bitmap, File file, int quality,
                                      Bitmap.CompressFormat compressFormat) {
        boolean result = false;
        BufferedOutputStream outputStream = null;

        try {
            // A recycled bitmap returns false before the stream is opened, so the destination file
            // is neither created nor truncated.
            if (bitmap.isRecycled()) {
                return result;
            }

            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            // Compression quality here is the literal 90, matching what compressAndCopyImage
            // passes.
            bitmap.compress(compressFormat, 90, outputStream);
            outputStream.flush();
            result = true;
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // The stream is closed on every path; a close failure is only printed and leaves
            // result as already set.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException exception2) {
                    exception2.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Decodes in two passes: bounds only first, then pixels with a power-of-two sample size fitted
     * to 1920 on the long side and 1080 on the short side; GIFs instead render one frame at full
     * size.
     */
    public static Bitmap decodeScaledBitmap(String path, float maxWidth, float maxHeight,
                                            boolean isForUpload) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        Movie movie = null;
        int width;
        int height;
        // For GIFs the size comes from the decoded Movie, which is kept for drawing its frame
        // below.
        if (options.outMimeType != null && options.outMimeType.contains("gif")) {
            Movie gifMovie = Movie.decodeFile(path);
            width = gifMovie.width();
            height = gifMovie.height();
            movie = gifMovie;
        } else {
            width = options.outWidth;
            height = options.outHeight;
        }
        // actualWidth holds the long side, actualHeight the short side
        int actualWidth = width;
        int actualHeight = height;

        // Swapping lets portrait and landscape images be measured against the same limits:
        // 3000x4000 becomes long side 4000, short side 3000.
        if (actualHeight > actualWidth) {
            int longSide = actualHeight;
            actualHeight = actualWidth;
            actualWidth = longSide;
        }

        int inSampleSize;
        if (actualWidth > 1920.0F || actualHeight > 1080.0F) {
            float maxRatio = Math.max(actualWidth / 1920.0F, actualHeight / 1080.0F);

            // Takes the largest power of two not above the truncated ratio: 4000x3000 gives
            // max(2.08, 2.78), truncated to 2, so 2; 8000x6000 gives max(4.17, 5.56), truncated to
            // 5, so 4; a ratio below 2 leaves 1.
            for (inSampleSize = 1;
                 (float) (inSampleSize << 1) <= (int) maxRatio;
                 inSampleSize <<= 1) {
            }
        } else {
            inSampleSize = 1;
        }

        // The GIF branch ignores the sample size and draws the movie at time 1 ms onto an
        // ARGB_8888 bitmap of the full GIF size.
        if (options.outMimeType != null && options.outMimeType.contains("gif")) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            movie.setTime(1);
            movie.draw(canvas, 0F, 0F);
        } else {
            // Clearing inJustDecodeBounds is what makes this second decode return pixels; the
            // result is null if the file cannot be decoded.
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeFile(path, options);
        }

        return bitmap;
    }

    /**
     * Tags missing from the source are written as "". The image size tags keep the new file's own
     * size. Only IOException gives false; other exceptions propagate.
     */
    public static boolean copyExifAttributes(String oldPath, String newPath, boolean ignoreErrors) {
        boolean result = false;

        try {
            // Both files must be readable; the source is only read, and a failure to open either
            // one is an IOException that yields false.
            ExifInterface oldExif = new ExifInterface(oldPath);
            ExifInterface newExif = new ExifInterface(newPath);
            newExif.setAttribute("FNumber", nullToEmpty(oldExif.getAttribute("FNumber")));
            newExif.setAttribute("DateTime", nullToEmpty(oldExif.getAttribute("DateTime")));
            newExif.setAttribute("ExposureTime", nullToEmpty(oldExif.getAttribute("ExposureTime")));
            newExif.setAttribute("Flash", nullToEmpty(oldExif.getAttribute("Flash")));
            newExif.setAttribute("FocalLength", nullToEmpty(oldExif.getAttribute("FocalLength")));
            newExif.setAttribute("ImageLength", nullToEmpty(newExif.getAttribute("ImageLength")));
            newExif.setAttribute("ImageWidth", nullToEmpty(newExif.getAttribute("ImageWidth")));
            newExif.setAttribute("ISOSpeedRatings", nullToEmpty(oldExif.getAttribute("ISOSpeedRatings")));
            newExif.setAttribute("Make", nullToEmpty(oldExif.getAttribute("Make")));
            newExif.setAttribute("Model", nullToEmpty(oldExif.getAttribute("Model")));
            newExif.setAttribute("GPSAltitude", nullToEmpty(oldExif.getAttribute("GPSAltitude")));
            newExif.setAttribute("GPSAltitudeRef", nullToEmpty(oldExif.getAttribute("GPSAltitudeRef")));
            newExif.setAttribute("GPSDateStamp", nullToEmpty(oldExif.getAttribute("GPSDateStamp")));
            newExif.setAttribute("GPSLatitude", nullToEmpty(oldExif.getAttribute("GPSLatitude")));
            newExif.setAttribute("GPSLatitudeRef", nullToEmpty(oldExif.getAttribute("GPSLatitudeRef")));
            newExif.setAttribute("GPSLongitude", nullToEmpty(oldExif.getAttribute("GPSLongitude")));
            newExif.setAttribute("GPSLongitudeRef", nullToEmpty(oldExif.getAttribute("GPSLongitudeRef")));
            newExif.setAttribute("GPSProcessingMethod",
                    nullToEmpty(oldExif.getAttribute("GPSProcessingMethod")));
            newExif.setAttribute("GPSTimeStamp", nullToEmpty(oldExif.getAttribute("GPSTimeStamp")));
            newExif.setAttribute("WhiteBalance", nullToEmpty(oldExif.getAttribute("WhiteBalance")));
            // saveAttributes rewrites newPath in place, so every setAttribute above must run
            // before it; nothing reaches the file until this call.
            newExif.saveAttributes();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    private static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    /**
     * Document URIs on API 19 and later are resolved by authority first; anything not handled
     * there falls through to scheme handling, where null and file schemes return the URI path,
     * content runs a _data query, and any other scheme returns an empty string.
     */
    public static String resolveFilePath(Context context, Uri uri) {
        String path = "";
        if (uri == null) {
            return "";
        } else {
            String scheme = uri.getScheme();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
                String docId;
                String type;
                // For a primary-volume id such as primary:DCIM/a.jpg the result is the external
                // storage directory plus /DCIM/a.jpg; ids on other volumes fall through to the
                // later checks.
                if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                    docId = DocumentsContract.getDocumentId(uri);
                    // A primary id must contain a colon, otherwise split[1] is out of range and
                    // throws.
                    String[] split = docId.split(":");
                    type = split[0];
                    if ("primary".equalsIgnoreCase(type)) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                }

                if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    docId = DocumentsContract.getDocumentId(uri);
                    // The document id must be numeric; otherwise Long.parseLong throws
                    // NumberFormatException to the caller.
                    Uri downloadUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    // An id of 1234 becomes the public downloads URI with 1234 appended, and its
                    // _data column is returned.
                    return getDataColumn(context, downloadUri, null, null);
                }

                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    Uri contentUri = null;
                    // A media id such as image:42 selects the images table and queries it with _id
                    // = 42; the id must contain a colon or parts[1] throws.
                    String[] parts = DocumentsContract.getDocumentId(uri).split(":");
                    type = parts[0];
                    byte typeIndex = -1;
                    // Each case re-checks equals, so a hash collision cannot pick the wrong type.
                    // An unknown type leaves typeIndex -1 and contentUri null, which gives "".
                    switch (type.hashCode()) {
                        case 93166550:
                            if (type.equals("audio")) {
                                typeIndex = 2;
                            }
                            break;
                        case 100313435:
                            if (type.equals("image")) {
                                typeIndex = 0;
                            }
                            break;
                        case 112202875:
                            if (type.equals("video")) {
                                typeIndex = 1;
                            }
                    }

                    switch (typeIndex) {
                        case 0:
                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            break;
                        case 1:
                            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            break;
                        case 2:
                            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }

                    if (contentUri == null) {
                        return "";
                    }

                    String selection = "_id=?";
                    String[] selectionArgs = new String[]{parts[1]};
                    return getDataColumn(context, contentUri, selection, selectionArgs);
                }
            }

            if (scheme == null) {
                path = uri.getPath();
            } else if ("file".equals(scheme)) {
                path = uri.getPath();
            } else if ("content".equals(scheme)) {
                // Only the _data column is requested; an empty cursor leaves path as the empty
                // string it started with.
                Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
                if (cursor == null) {
                    return "";
                } else {
                    try {
                        if (cursor.moveToFirst()) {
                            int index = cursor.getColumnIndex("_data");
                            // A provider without a _data column gives an empty string; the finally
                            // block still closes the cursor on this early return.
                            if (index < 0) {
                                return "";
                            }

                            path = cursor.getString(index);
                        }
                    } finally {
                        closeCursor(cursor);
                    }
                }
            }

            return path;
        }
    }

    /**
     * Returns the _data value of the first row matching the selection, or an empty string when the
     * query returns no cursor or no rows; a value stored as null comes back as null.
     */
    public static String getDataColumn(Context context, Uri uri, String selection,
                                       String[] selectionArgs) {
        String[] projection = new String[]{"_data"};
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor == null) {
                return "";
            } else if (!cursor.moveToFirst()) {
                return "";
            } else {
                // getColumnIndexOrThrow throws IllegalArgumentException when the provider lacks
                // _data; the exception reaches the caller after the finally closes the cursor.
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Returns a new mutable ArrayList holding the items in order; no arguments give an empty list,
     * and the initial capacity of 1 only sets the starting size, which grows as needed.
     */
    public static <T> List<T> listOf(T... items) {
        List<T> result = new ArrayList<>(1);
        Collections.addAll(result, items);
        return result;
    }

    /**
     * Null gives null; otherwise the tint is applied to the wrapper, which may be a different
     * object from the argument, so callers must use the returned drawable.
     */
    public static Drawable tintDrawable(int tintColor, Drawable drawable) {
        if (drawable == null) {
            return null;
        } else {
            Drawable wrapped = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(wrapped, tintColor);
            return wrapped;
        }
    }

    /**
     * Null until initTwitterCore runs; getCoreScribe returns whatever was last assigned, so calls
     * made before initialization get null.
     */
    private static com.twitter.sdk.android.core.internal.scribe.a_2 scribeCore;

    public static com.twitter.sdk.android.core.internal.scribe.a_2 getCoreScribe() {
        return scribeCore;
    }

    /**
     * Each call replaces the previous scribe with a new one built from the four arguments and the
     * fixed name TwitterCore.
     */
    public static void initTwitterCore(m config, g<? extends f<l>> sessionManager,
                                       d client, n scribeExecutor) {
        scribeCore = new com.twitter.sdk.android.core.internal.scribe.a_2(config, "TwitterCore",
                sessionManager, client, scribeExecutor);
    }

    /**
     * Uses the raw, still-encoded query, leaving decoding to the decode flag; a URI without a
     * query gives an empty map.
     */
    public static TreeMap<String, String> parseUriQuery(URI uri, boolean decode) {
        String rawQuery = uri.getRawQuery();
        return parseQuery(rawQuery, decode);
    }

    public static TreeMap<String, String> parseQuery(String rawQuery, boolean decode) {
        TreeMap<String, String> treeMap = new TreeMap<>();
        if (rawQuery == null) {
            return treeMap;
        } else {
            // Splits on & then on =, storing into a TreeMap so keys come back sorted and a
            // repeated key keeps its last value. For a=1&b&c=x=y&=z the map holds "" to z, a to 1,
            // b to "" and c to "": a pair with two or more = keeps only its key, a bare key or a=
            // maps to an empty string, and an empty key with a value is kept.
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=");
                if (keyValue.length == 2) {
                    if (decode) {
                        treeMap.put(urlDecode(keyValue[0]), urlDecode(keyValue[1]));
                    } else {
                        treeMap.put(keyValue[0], keyValue[1]);
                    }
                } else if (!TextUtils.isEmpty(keyValue[0])) {
                    if (decode) {
                        treeMap.put(urlDecode(keyValue[0]), "");
                    } else {
                        treeMap.put(keyValue[0], "");
                    }
                }
            }

            return treeMap;
        }
    }

    /**
     * Form encoding in UTF-8, so a space becomes + and ~ becomes %7E; null gives an empty string,
     * and the checked encoding exception is rethrown unchecked.
     */
    public static String urlEncode(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Decodes form encoding, so + turns back into a space; null gives an empty string, and a
     * malformed escape such as a lone % throws IllegalArgumentException.
     */
    public static String urlDecode(String s) {
        try {
            return s == null ? "" : URLDecoder.decode(s, "UTF8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    // URL-encodes, then maps '*' to %2A, '+' to %20 and %7E back to '~'.
    public static String percentEncode(String str) {
        if (str == null) {
            return "";
        } else {
            StringBuilder builder = new StringBuilder();
            String encoded = urlEncode(str);
            int size = encoded.length();

            // For the input a b*~ the encoder yields a+b*%7E, which this loop turns into
            // a%20b%2A~.
            for (int i = 0; i < size; ++i) {
                char c = encoded.charAt(i);
                if (c == '*') {
                    builder.append("%2A");
                } else if (c == '+') {
                    builder.append("%20");
                } else if (c == '%' && i + 2 < size && encoded.charAt(i + 1) == '7' && encoded.charAt(i + 2) == 'E') {
                    builder.append('~');
                    i += 2;
                } else {
                    builder.append(c);
                }
            }

            return builder.toString();
        }
    }
}
