/*
 * Shows an image passed by path, produces a processed version through ApiHelper.shinkai and lets
 * the user switch between two modes, save the result or share it. processImage first writes a
 * compressed copy into the temp dir on a background thread and keeps its path in resultPath, then
 * applyFilter sends that copy with the current state's mode and stores the returned file on the
 * current ImageState. Each of the two ImageState objects caches its own output, so toggling only
 * reprocesses a mode that has no result yet. currentPath picks the file that saving and sharing
 * use, and updateDownloadButton reflects the current state's flags.
 */
package com.bytedance.android.everfilter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.a.a_2;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bytedance.android.everfilter.api.ApiHelper;
import com.bytedance.android.everfilter.ui.share.AppIntent;
import com.bytedance.android.everfilter.ui.share.AppShareAdapter;
import com.bytedance.android.everfilter.ui.share.FacebookSharer;
import com.bytedance.android.everfilter.ui.share.ShareToAppDialog;
import com.bytedance.android.everfilter.ui.widget.ExToolbar;
import com.bytedance.android.everfilter.ui.widget.FilterImageView;
import com.bytedance.android.everfilter.utils.FileUtils;
import com.bytedance.android.everfilter.utils.StorageUtils;

import java.io.File;

public class ShinKaiActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;
    private ExToolbar toolbar;
    private FilterImageView filterView;
    private ImageView nightscapeButton, downloadButton;
    private String imagePath, resultPath;
    // the states of images
    private ImageState originalState = new ImageState(0), filteredState = new ImageState(ImageState.MODE_NIGHTSCAPE),
        currentState = originalState;

    /**
     * Starting an activity from a context that is not an Activity requires FLAG_ACTIVITY_NEW_TASK,
     * so the flag is added only in that case; the path travels under the "path" extra read in
     * onCreate.
     */
    public static void start(Context context, String file) {
        Intent intent = new Intent(context, ShinKaiActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("path", file);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shinkai);
        imagePath = getIntent().getStringExtra("path");
        // Without a path there is nothing to show, so the activity closes before any view is wired
        // up.
        if(TextUtils.isEmpty(imagePath)) {
            finish();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }

        toolbar = (ExToolbar) findViewById(R.id.toolbar);
        if(toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.back_titlebar);
            toolbar.setTitle(R.string.app_name);
            toolbar.setTitleTextAppearance(this, R.style.ToolBar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    finish();
                }
            });
        }

        filterView = (FilterImageView) findViewById(R.id.image_view);
        final Activity activity = this;
        findViewById(R.id.nightscape_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Flips between the two cached states; the base image is reset to the compressed
                // copy, and the overlay either shows the state's stored output or is cleared while
                // the missing output is produced.
                if (currentState == originalState) {
                    // turns to filtered
                    currentState = filteredState;
                    nightscapeButton.setSelected(true);
                } else {
                    // turns to original
                    currentState = originalState;
                    nightscapeButton.setSelected(false);
                }
                filterView.setImage(BitmapFactory.decodeFile(resultPath));
                updateDownloadButton();
                if (!currentState.processed) {
                    filterView.setOverlayImage(null);
                    processImage();
                } else {
                    filterView.setOverlayImage(BitmapFactory.decodeFile(currentState.path));
                }
            }
        });
        // Assigned after the toggle listener is registered; the listener only reads it on a click,
        // which cannot arrive before onCreate returns.
        nightscapeButton = (ImageView) findViewById(R.id.nightscape);

        findViewById(R.id.facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Both direct share buttons check isPackageInstalled first and show a toast
                // instead of sharing when the target app's package is absent.
                if(!isPackageInstalled("com.facebook.katana")) {
                    Toast.makeText(activity, R.string.fb_notinstalled, Toast.LENGTH_SHORT).show();
                } else {
                    FacebookSharer.share(activity, currentPath());
                }
            }
        });
        findViewById(R.id.twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if(!isPackageInstalled("com.twitter.android")) {
                    Toast.makeText(activity, R.string.tt_notinstalled, Toast.LENGTH_SHORT).show();
                } else {
                    a_2.shareWithTweetComposer(activity, Uri.fromFile(new File(currentPath())));
                }
            }
        });
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The bare SEND intent with an image type is what the dialog uses to list
                // candidate apps; the chosen app's intent gets the file only after selection.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                intent.setType("image/*");
                ShareToAppDialog.show(activity, intent, new AppShareAdapter.OnAppSelectedListener() {
                    @Override
                    public final void onAppSelected(AppIntent appIntent) {
                        Uri file = Uri.fromFile(new File(currentPath()));
                        // An app matching the same package prefix as the second share button goes
                        // through that button's helper call instead of a plain stream intent.
                        if (appIntent.intent.getComponent().getPackageName().startsWith("com.twitter.android")) {
                            a_2.shareWithTweetComposer(activity, file);
                        } else {
                            Intent intent = appIntent.intent;
                            intent.putExtra("android.intent.extra.STREAM", file);
                            activity.startActivity(intent);
                        }
                    }
                });
            }
        });
        findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Saving happens only once the current state has output and has not been saved
                // yet; otherwise a click does nothing.
                if (currentState.processed && !currentState.saved) {
                    String dir = StorageUtils.getAppDir(activity);
                    String path = currentPath();
                    // The copy keeps the source file's last path segment, e.g. temp file
                    // photo_111_222.jpg is saved as <app dir>/photo_111_222.jpg.
                    String filename = dir + "/" + Uri.parse(path).getLastPathSegment();
                    File destFile = new File(filename);
                    boolean success = FileUtils.copyFile(new File(path), destFile);
                    if (success) {
                        // The media-scanner broadcast asks the system to index the new file so
                        // other apps can find it.
                        activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(destFile)));
                        currentState.saved = true;
                        Toast.makeText(activity, getResources().getString(R.string.saved, destFile.getPath()), Toast.LENGTH_SHORT).show();
                    } else {
                        // A failed copy leaves saved false, so the button stays enabled with the
                        // download icon for another try.
                        currentState.saved = false;
                        Toast.makeText(activity, R.string.save_failed, Toast.LENGTH_SHORT).show();
                    }
                    updateDownloadButton();
                }
            }
        });
        downloadButton = (ImageView) findViewById(R.id.download_btn);
        // Processing starts at once for the original state; the button begins disabled because no
        // state has output yet.
        processImage();
        updateDownloadButton();
        FacebookSharer.init();
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, which leaves packageInfo
     * null and yields false.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        a_2.dismissDialogSafely(progressDialog);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Request code 1 with an OK result and data replaces the image; every other result is
            // forwarded to FacebookSharer.
            if(requestCode == 1
                    && resultCode == RESULT_OK
                    && data != null) {
                String image = a_2.resolveFilePath(this, data.getData());
                if(!TextUtils.isEmpty(image) && new File(image).exists()) {
                    imagePath = image;
                    // Clearing resultPath and both states makes processImage compress the new
                    // image again and discards the previous outputs of both modes.
                    resultPath = "";
                    originalState.reset();
                    filteredState.reset();
                    processImage();
                    updateDownloadButton();
                }
            } else {
                FacebookSharer.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void processImage() {
        // A dialog already showing is reused so repeated calls do not stack dialogs; it cannot be
        // cancelled, so it stays until dismissed after processing or on failure.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.processing));
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // A compressed copy from an earlier run is reused; compression runs again only on the
        // first pass or after a new image is picked.
        if (!TextUtils.isEmpty(resultPath)) {
            applyFilter(new File(resultPath));
        } else {
            final ShinKaiActivity activity = this;
            new AsyncTask<String, Void, File>() {
                @Override
                protected final File doInBackground(String[] params) {
                    // execute passes exactly one path, so any other argument count yields null and
                    // takes the failure branch.
                    if (params.length == 1) {
                        String file = StorageUtils.getTempDir(activity) + "/" + buildOutputName(activity.imagePath);
                        if (a_2.compressAndCopyImage(activity.imagePath, file)) {
                            return new File(file);
                        }
                    }
                    return null;
                }

                @Override
                protected final void onPostExecute(File result) {
                    // The result may arrive after the activity has closed; isDestroyed exists only
                    // from API 17, so older versions rely on isFinishing alone.
                    if (activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
                        return;
                    }
                    if(result == null) {
                        activity.toolbar.setTitle(R.string.process_failed);
                        a_2.dismissDialogSafely(activity.progressDialog);
                    } else {
                        activity.filterView.setImage(BitmapFactory.decodeFile(result.getPath()));
                        // resultPath is set before applyFilter because toggling and currentPath
                        // read it as the unfiltered base image.
                        activity.resultPath = result.getPath();
                        activity.applyFilter(result);
                    }
                }
            }.execute(imagePath);
        }
    }

    /**
     * Keeps the last path segment's extension and inserts a millisecond timestamp, e.g. photo.png
     * becomes photo_<millis>.png; a name without a dot such as IMG gets IMG_<millis>.jpg, and a
     * leading-dot name such as .nomedia gives _<millis>.nomedia.
     */
    private static String buildOutputName(String path) {
        String name = Uri.parse(path).getLastPathSegment();
        String suffix;
        int dotIndex = name.lastIndexOf('.');
        if (dotIndex >= 0) {
            suffix = name.substring(dotIndex);
            name = name.substring(0, dotIndex);
        } else {
            suffix = ".jpg";
        }
        return name + "_" + System.currentTimeMillis() + suffix;
    }

    private void applyFilter(File file) {
        final ShinKaiActivity activity = this;
        // Built from the compressed copy's name, so a second timestamp is appended, e.g.
        // photo_111.jpg gives photo_111_222.jpg in the temp dir.
        String tmpPath = StorageUtils.getTempDir(this) + "/" + buildOutputName(file.getPath());
        // mode is read now, while the callback stores its file on whichever state is current when
        // it runs, with the progress dialog held up in between.
        ApiHelper.shinkai(file, new File(tmpPath), currentState.mode, new ApiHelper.ApiHelperResult() {
            @Override
            public final void onResult(Object result) {
                if(!activity.isFinishing()
                        && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())) {
                    File file = (File) result;
                    a_2.dismissDialogSafely(activity.progressDialog);
                    // A null result counts as failure: the state stays unprocessed, so switching
                    // back onto it later runs processImage again.
                    if(file == null) {
                        Toast.makeText(activity, R.string.process_failed, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, R.string.process_complete, Toast.LENGTH_SHORT).show();
                        String path = file.getPath();
                        ImageState state = activity.currentState;
                        state.path = path;
                        state.processed = true;
                        activity.filterView.setOverlayImage(BitmapFactory.decodeFile(path));
                    }
                    activity.updateDownloadButton();
                    ApiHelper.getApplicationSettings();
                }
            }
        });
    }

    /**
     * Disabled with the grey icon until the current state has output; after that the icon shows
     * whether that output has been saved.
     */
    private void updateDownloadButton() {
        downloadButton.setEnabled(currentState.processed);
        if (!currentState.processed) {
            downloadButton.setImageResource(R.drawable.download_disable);
        } else {
            Drawable drawable = getResources().getDrawable(currentState.saved ? R.drawable.download_done : R.drawable.download);
            downloadButton.setImageDrawable(drawable);
        }
    }

    /**
     * Before the current state has output this falls back to the compressed copy in resultPath.
     */
    final String currentPath() {
        return currentState.processed ? currentState.path : resultPath;
    }

    /**
     * Per-mode cache of the processed output path and whether it was saved; mode is fixed at
     * construction and passed to ApiHelper.shinkai.
     */
    static final class ImageState {
        static final int MODE_NIGHTSCAPE = 1;
        public boolean processed, saved;
        public int mode;
        public String path;

        public ImageState(int mode) {
            this.mode = mode;
        }

        /**
         * Clears the cached output and saved flag but keeps mode, so the same object serves the
         * next image.
         */
        public final void reset() {
            processed = false;
            saved = false;
            path = "";
        }
    }
}
