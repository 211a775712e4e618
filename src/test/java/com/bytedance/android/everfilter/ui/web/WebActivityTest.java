/*
 * Drives WebActivity under Robolectric: each test starts it through WebActivity.start from a plain
 * caller activity, then invokes the WebViewClient and WebChromeClient callbacks by hand. The
 * assertions follow the loading dialog, the progress and no-network indicators, link handling with
 * and without the reload flag, back navigation and the SSL error dialog.
 */
package com.bytedance.android.everfilter.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bytedance.android.everfilter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private static final String PAGE = "https://example.org/page";

    /**
     * The intent that WebActivity.start fires is taken from the caller's shadow and used to build
     * the activity, so the activity receives whatever start packed, including the reload flag;
     * setup() then runs it to the resumed state.
     */
    private ActivityController<WebActivity> open(Uri uri, boolean reload) {
        Activity caller = Robolectric.setupActivity(Activity.class);
        WebActivity.start(caller, uri, reload);
        return Robolectric.buildActivity(WebActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
    }

    private static WebView web(Activity activity) {
        return activity.findViewById(R.id.webview);
    }

    private static WebViewClient client(Activity activity) {
        return shadowOf(web(activity)).getWebViewClient();
    }

    /** The indicator that IndicatorView added last to the content frame. */
    private static View indicator(Activity activity) {
        // This depends on the indicator being the content frame's last child; any view added later
        // would be picked up instead.
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    @Test public void opensThePageWithDialogIndicatorAndTitle() {
        WebActivity activity = open(Uri.parse(PAGE), false).get();
        WebView web = web(activity);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // The loading dialog is already showing right after setup, before any page callback.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        client(activity).onPageStarted(web, PAGE, null);
        View progress = indicator(activity);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client(activity).onPageFinished(web, PAGE);
        // The main looper is advanced 300 ms before the indicator is expected gone and the dialog
        // dismissed, so neither need happen at once on onPageFinished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, progress.getVisibility());
        assertFalse(loading.isShowing());
        // a reload right after a finish keeps the indicator
        client(activity).onPageFinished(web, PAGE);
        client(activity).onPageStarted(web, PAGE, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Even after 300 ms, the finish that came just before the new start does not hide the
        // indicator.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertFalse(activity.isFinishing());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "A page");
        assertEquals("A page", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        // A null URI makes the activity finish during setup.
        assertTrue(open(null, false).get().isFinishing());
    }

    @Test public void linksLoadInTheSameViewAndTheTargetReloads() {
        ActivityController<WebActivity> controller = open(Uri.parse(PAGE), true);
        WebView web = web(controller.get());
        // With the reload flag, each link is loaded into the same WebView and reported as handled,
        // whether it is the current page or another.
        assertTrue(client(controller.get()).shouldOverrideUrlLoading(web, PAGE));
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertTrue(client(controller.get()).shouldOverrideUrlLoading(web, "https://example.org/other"));
        assertEquals("https://example.org/other", shadowOf(web).getLastLoadedUrl());
        // the engine shows the target page; resuming loads it again
        shadowOf(web).pushEntryToHistory(PAGE);
        controller.pause().resume();
        // The last loaded URL switches from the other page back to PAGE, so resume reloads the
        // page the history shows.
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());

        WebActivity plain = open(Uri.parse(PAGE), false).get();
        // Without the flag the link is left to the WebView's default handling.
        assertFalse(client(plain).shouldOverrideUrlLoading(web(plain), PAGE));
    }

    @Test public void backGoesBackInTheHistoryElseCloses() {
        WebActivity activity = open(Uri.parse(PAGE), false).get();
        WebView web = web(activity);
        shadowOf(web).setCanGoBack(true);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The navigation button is taken as the last ImageButton child of the toolbar.
        View navigation = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            navigation = toolbar.getChildAt(i) instanceof ImageButton ? toolbar.getChildAt(i) : navigation;
        }
        navigation.performClick();
        activity.onBackPressed();
        // The navigation click and the back press each call goBack once while history allows it,
        // hence 2, and the activity stays open.
        assertEquals(2, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(web).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        WebActivity other = open(Uri.parse(PAGE), false).get();
        other.findViewById(R.id.close_btn).performClick();
        assertTrue(other.isFinishing());
    }

    @Test public void aPageErrorShowsTheNoNetworkIndicatorWhoseRefreshReloads() {
        WebActivity activity = open(Uri.parse(PAGE), false).get();
        WebView web = web(activity);
        Dialog loading = ShadowDialog.getLatestDialog();
        client(activity).onPageStarted(web, PAGE, null);
        // A host lookup failure through the four-argument onReceivedError hides the WebView, shows
        // the no-network indicator and dismisses the loading dialog, without closing the activity.
        client(activity).onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", PAGE);
        View error = indicator(activity);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        assertFalse(loading.isShowing());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.tv_refresh).performClick();
        // Refresh reloads exactly once and hides the indicator again.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test public void anSslErrorAsksWithItsReason() {
        WebActivity activity = open(Uri.parse(PAGE), false).get();
        // kinds and messages are parallel: kinds[i] must produce the text of messages[i].
        int[] kinds = {SslError.SSL_DATE_INVALID, SslError.SSL_EXPIRED, SslError.SSL_IDMISMATCH,
                SslError.SSL_NOTYETVALID, SslError.SSL_UNTRUSTED, SslError.SSL_INVALID};
        int[] messages = {R.string.notification_ssl_error_date_invalid, R.string.notification_ssl_error_date_expired,
                R.string.notification_ssl_error_id_mismatch, R.string.notification_ssl_error_notyetvalid,
                R.string.notification_ssl_error_untrusted, R.string.notification_ssl_error_invalid};
        SslCertificate certificate = new SslCertificate("example.org", "issuer", new Date(), new Date());
        for (int i = 0; i < kinds.length; i++) {
            final StringBuilder answer = new StringBuilder();
            // The handler records which answer the dialog gave.
            SslErrorHandler handler = new SslErrorHandler() {
                @Override public void proceed() {
                    answer.append("proceed");
                }

                @Override public void cancel() {
                    answer.append("cancel");
                }
            };
            client(activity).onReceivedSslError(web(activity), handler, new SslError(kinds[i], certificate, PAGE));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.notification_ssl_error_title),
                    ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
            assertEquals(activity.getString(messages[i]),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // Even rounds press the positive button and expect proceed, odd rounds the negative
            // one and cancel: round 0 (SSL_DATE_INVALID) proceeds, round 1 (SSL_EXPIRED) cancels.
            dialog.getButton(i % 2 == 0 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            // Idling lets the click's handling reach the handler before the answer is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i % 2 == 0 ? "proceed" : "cancel", answer.toString());
        }
    }
}
