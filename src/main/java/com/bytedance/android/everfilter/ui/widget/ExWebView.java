/*
 * A WebView that configures itself when built: JavaScript on, zoom off, media playback without a
 * user gesture, and mixed content in compatibility mode. It also installs its own page and chrome
 * clients. These show a ProgressIndicator while a page loads, replace the view with a
 * NoNetworkIndicator when a load fails, ask the user about SSL errors, and pass title, finish,
 * error and URL-override events to the single optional PageListener set with setListener. The
 * indicators are created on first use from the view's context, which must therefore be an
 * Activity.
 */
package com.bytedance.android.everfilter.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.android.everfilter.R;
import com.bytedance.android.everfilter.ui.widget.indicator.NoNetworkIndicator;
import com.bytedance.android.everfilter.ui.widget.indicator.ProgressIndicator;

public class ExWebView extends WebView {
  /**
   * Every method is a no-op default, so callers override only what they need; the false default of
   * shouldOverrideUrl leaves loading to the WebView.
   */
  public static class PageListener { // empty for abstract
    public void onReceivedTitle2(String title) {}

    public void onPageFinished2(WebView view, String url) {}

    public void onReceivedError2(WebView view, int errorCode, String description, String failingUrl) {}

    public boolean shouldOverrideUrl(String url) { return false; }
  }

  /**
   * Package-private so that ReloadClickListener can hide it.
   */
  NoNetworkIndicator errorView;
  private ProgressIndicator loadingView;
  private PageListener listener;

  public ExWebView(Context context) {
    super(context);
    configure();
  }

  public ExWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    configure();
  }

  public ExWebView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    configure();
  }

  public final void setListener(PageListener listener) {
    this.listener = listener;
  }

  /**
   * Called from every constructor, so views inflated from XML and views built in code get the same
   * settings and clients. The API 17 check guards setMediaPlaybackRequiresUserGesture, and the API
   * 21 check guards setMixedContentMode.
   */
  @SuppressLint("SetJavaScriptEnabled") private void configure() {
    getSettings().setTextSize(WebSettings.TextSize.NORMAL);
    getSettings().setJavaScriptEnabled(true);
    getSettings().setSupportZoom(false);
    getSettings().setDisplayZoomControls(false);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      getSettings().setMediaPlaybackRequiresUserGesture(false);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
    setWebViewClient(new PageClient());
    setWebChromeClient(new ChromeClient());
  }

  @Override public void setWebViewClient(final WebViewClient client) {
    super.setWebViewClient(client);
  }

  @Override public void setWebChromeClient(final WebChromeClient client) {
    super.setWebChromeClient(client);
  }

  final class ChromeClient extends WebChromeClient {
    private ExWebView owner = ExWebView.this;

    @Override public final void onReceivedTitle(WebView view, String title) {
      if (null != owner.listener) {
        owner.listener.onReceivedTitle2(title);
      }
    }
  }

  final class PageClient extends WebViewClient {
    private ExWebView owner = ExWebView.this;
    /**
     * Set by onReceivedError and cleared at each onPageStarted, so the onPageFinished that follows
     * a failed load keeps the error view showing and the web view hidden.
     */
    private boolean hasError = false;

    @Override public final void onPageStarted(WebView view, String url, Bitmap favicon) {
      hasError = false;
      if (null == owner.loadingView) {
        // The cast throws ClassCastException if the view was created with a context that is not an
        // Activity.
        owner.loadingView = new ProgressIndicator((Activity) owner.getContext());
      }
      owner.loadingView.show();

      // A new load hides any error view left from an earlier failure and shows the web view again.
      if (null != owner.errorView) {
        owner.errorView.hide();
      }
      owner.setVisibility(View.VISIBLE);
    }

    @Override public final void onPageFinished(WebView view, String url) {
      if (!hasError) {
        if (null != owner.loadingView) {
          owner.loadingView.hide();
        }
        if (null != owner.errorView) {
          owner.errorView.hide();
        }
        owner.setVisibility(View.VISIBLE);
      }
      // The listener hears about every finished page, failed or not; WebActivity relies on this to
      // close its loading dialog.
      if (null != owner.listener) {
        owner.listener.onPageFinished2(view, url);
      }
    }

    @Override public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      if (null != owner.loadingView) {
        owner.loadingView.hide();
      }

      // The error view is created once and then reused, so its reload button is wired only once.
      if (null == owner.errorView) {
        owner.errorView = new NoNetworkIndicator((Activity) owner.getContext());
        owner.errorView.refreshText.setOnClickListener(new ReloadClickListener(owner));
      }
      // clear the failed page behind the error view
      owner.loadUrl("javascript:document.body.innerHTML=''");
      owner.errorView.show();
      // GONE hides the web view, so only the error indicator shows until the next onPageStarted.
      owner.setVisibility(View.GONE);

      hasError = true;

      if (null != owner.listener) {
        owner.listener.onReceivedError2(view, errorCode, description, failingUrl);
      }
    }

    @Override public final void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
      final int message;

      // Maps the primary SSL error code to a message string; any code not listed gets the generic
      // invalid message.
      switch (error.getPrimaryError()) {
        case SslError.SSL_DATE_INVALID:
          message = R.string.notification_ssl_error_date_invalid;
          break;
        case SslError.SSL_EXPIRED:
          message = R.string.notification_ssl_error_date_expired;
          break;
        case SslError.SSL_IDMISMATCH:
          message = R.string.notification_ssl_error_id_mismatch;
          break;
        case SslError.SSL_NOTYETVALID:
          message = R.string.notification_ssl_error_notyetvalid;
          break;
        case SslError.SSL_UNTRUSTED:
          message = R.string.notification_ssl_error_untrusted;
          break;
        default:
          message = R.string.notification_ssl_error_invalid;
          break;
      }

      // The page load waits for the user's choice: continue calls proceed, and cancel calls cancel
      // on the handler.
      AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
      builder.setMessage(message);
      builder.setTitle(R.string.notification_ssl_error_title);
      builder.setPositiveButton(R.string.notification_ssl_error_continue, new DialogInterface.OnClickListener() {
        @Override public final void onClick(final DialogInterface dialog, final int which) {
          handler.proceed();
        }
      });
      builder.setNegativeButton(R.string.notification_ssl_error_cancel, new DialogInterface.OnClickListener() {
        @Override public final void onClick(final DialogInterface dialog, final int which) {
          handler.cancel();
        }
      });

      builder.create().show();
    }

    @Override public final boolean shouldOverrideUrlLoading(WebView view, String url) {
      // With no listener this returns false, so the WebView loads the URL itself.
      return null != owner.listener && owner.listener.shouldOverrideUrl(url);
    }
  }
}
