/*
 * Shows one web page, given as the intent's data URI, inside an ExWebView with a toolbar, a title
 * and a close button. The static start method packs the URI and a reload flag into the intent.
 * onCreate reads them into targetUrl and reloadOnResume, sets up the page listener, shows a
 * progress dialog and loads the page. The listener keeps link navigation inside the view, copies
 * page titles into titleView, and closes the dialog once a load finishes or fails. onResume and
 * onNewIntent load targetUrl again, and back navigation walks the web history before the activity
 * closes.
 */
package com.bytedance.android.everfilter.ui.web;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.a.a_2;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.android.everfilter.R;
import com.bytedance.android.everfilter.ui.widget.ExToolbar;
import com.bytedance.android.everfilter.ui.widget.ExWebView;
import com.bytedance.android.everfilter.utils.LogUtils;

public class WebActivity extends AppCompatActivity {

  private ExToolbar toolbar;
  private ExWebView webView;
  private TextView titleView;
  private ImageView closeButton;

  /**
   * Set from the intent data in onCreate and onNewIntent; shouldOverrideUrl and onResume call
   * equals on it, so page events expect it to be non-null.
   */
  private String targetUrl;
  /**
   * Read once in onCreate from the extra (false when absent); onNewIntent does not change it.
   */
  private boolean reloadOnResume;

  private ProgressDialog loadingDialog;
  /**
   * If the dialog is dismissed while the page is still loading, for example by a back press, the
   * activity closes; the page callbacks remove this listener before they dismiss the dialog, so a
   * normal load does not trigger finish.
   */
  private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
    @Override public final void onDismiss(DialogInterface dialog) {
      finish();
    }
  };

  /**
   * The extra key must match the one read in onCreate; needReload becomes reloadOnResume there.
   */
  public static void start(Context context, Uri uri, boolean needReload) {
    Intent starter = new Intent(context, WebActivity.class);
    starter.setData(uri);
    starter.putExtra("tc.everphoto.extra.RELOAD_ON_RESUME", needReload);
    context.startActivity(starter);
  }

  @Override public void onBackPressed() {
    // Steps back through the web history first and leaves the activity only when there is nothing
    // left to go back to.
    if (webView.canGoBack()) {
      webView.goBack();
    } else {
      super.onBackPressed();
    }
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    Uri uri = intent.getData();
    // A new intent with no URI only logs, so the current page and targetUrl stay as they were.
    if (uri == null) {
      LogUtils.logError("WebActivity","uri is null");
    } else {
      targetUrl = uri.toString();

      webView.loadUrl(targetUrl, null);
    }
  }

  @SuppressLint("SetJavaScriptEnabled") @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web_with_back);
    toolbar = (ExToolbar) findViewById(R.id.toolbar);
    webView = (ExWebView) findViewById(R.id.webview);
    titleView = (TextView) findViewById(R.id.title);
    closeButton = (ImageView) findViewById(R.id.close_btn);

    toolbar.setNavigationIcon(R.drawable.back_titlebar);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public final void onClick(View v) {
        // Same history-first rule as onBackPressed, but closes with finish() directly.
        if (webView.canGoBack()) {
          webView.goBack();
        } else {
          finish();
        }
      }
    });
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override public final void onClick(View v) {
        finish();
      }
    });

    // WebView remote debugging is turned on only for debuggable builds, and only on API 19 and
    // later, where this static method exists.
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
      WebView.setWebContentsDebuggingEnabled(true);
    }

    // Shown before the first load and dismissed by onPageFinished2 or onReceivedError2 below.
    loadingDialog = new ProgressDialog(this);
    loadingDialog.setOnDismissListener(dismissListener);
    loadingDialog.show();

    webView.setListener(new ExWebView.PageListener() {
      @Override public final boolean shouldOverrideUrl(String url) {
        // Returning true means the URL was handled here. Any URL other than targetUrl is loaded in
        // this same view. For targetUrl itself, an explicit reload is issued when reloadOnResume
        // is set; otherwise false lets the WebView load it normally.
        if (targetUrl.equals(url)) {
          if (reloadOnResume) {
            webView.loadUrl(targetUrl, null);
            return true;
          }
          return false;
        }
        webView.loadUrl(url, null);
        return true;
      }

      @Override public final void onReceivedTitle2(String title) {
        titleView.setText(title);
      }


      @Override public final void onPageFinished2(WebView view, String url) {
        super.onPageFinished2(view, url);
        // The dismiss listener is cleared first so that this dismissal does not call finish(); the
        // error callback below does the same, so the dialog closes whether the load succeeds or
        // fails.
        loadingDialog.setOnDismissListener(null);
        a_2.dismissDialogSafely(loadingDialog);
      }

      @Override public final void onReceivedError2(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError2(view, errorCode, description, failingUrl);
        loadingDialog.setOnDismissListener(null);
        a_2.dismissDialogSafely(loadingDialog);
      }
    });
    Uri uri = getIntent().getData();

    // Without a URI there is nothing to show, so the activity closes and targetUrl stays null.
    if (uri == null) {
      LogUtils.logError("WebActivity", "uri is null");
      finish();
    } else {
      targetUrl = uri.toString();
      reloadOnResume = getIntent().getBooleanExtra("tc.everphoto.extra.RELOAD_ON_RESUME", false);

      CookieManager.getInstance().setAcceptCookie(true);

      webView.loadUrl(targetUrl, null);
      Log.d("WebActivity", "targetUrl: " + targetUrl);
    }
  }

  @Override protected void onResume() {
    super.onResume();

    // The page is reloaded only when the flag is set and the view still shows targetUrl, so a page
    // the user has navigated to is left as it is.
    if (reloadOnResume && targetUrl.equals(webView.getUrl())) {
      webView.loadUrl(targetUrl, null);
    }
  }

  @Override protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

}
