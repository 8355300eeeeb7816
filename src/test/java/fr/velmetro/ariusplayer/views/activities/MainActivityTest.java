/*
 * Exercises MainActivity as the player, with a URL saved in the default preferences before each
 * setup. The WebView loads that URL on every resume with JavaScript, DOM storage and autoplay
 * enabled. A touch held over five seconds opens the settings. Main-frame load and HTTP errors
 * reload the page five seconds later, while failing assets change nothing and SSL errors are
 * cancelled. Page and console events go to the log file, and network changes are logged only while
 * the activity is resumed. The WebView's listener and clients are taken from Robolectric's shadow
 * and called directly, and the main looper is advanced by hand to run delayed work.
 */
package fr.velmetro.ariusplayer.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.velmetro.ariusplayer.Phone;
import fr.velmetro.ariusplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * This has the same form that the settings shortcut a12 produces.
     */
    private static final String URL = "https://player-alpha.screens.example/screens/12/display";
    private Application app;
    private ActivityController<MainActivity> controller;
    private WebView webView;

    @Before
    public void startWithASavedUrl() {
        Phone.ready();
        app = RuntimeEnvironment.getApplication();
        // The URL is saved before setup so the first onResume finds it and does not open the
        // settings screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("url", URL).apply();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        webView = controller.get().findViewById(R.id.web_view);
    }

    /**
     * The day's lines are joined with newlines so a test can search text that spans lines or check
     * what was logged last.
     */
    private String log() throws Exception {
        return String.join("\n", Phone.logLines());
    }

    @Test
    public void playsTheSavedUrlOnEachResume() {
        WebSettings settings = webView.getSettings();
        // The saved URL is loaded on setup and no other activity is started.
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled());
        assertFalse(settings.getMediaPlaybackRequiresUserGesture());
        // The player token is appended after a space at the end of the user agent string.
        assertTrue(settings.getUserAgentString().endsWith(" AriusPlayer/1.7.7"));

        // A URL saved while the activity runs is picked up by pause and resume alone, so the URL
        // is read again on each resume.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("url", "https://new.example/").apply();
        controller.pause().resume();
        assertEquals("https://new.example/", shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * Sends one touch held for heldMillis: DOWN at event time 10000 and UP at 10000 + heldMillis,
     * both at (5,5). The listener must return false for both so the WebView still gets the touch.
     * The test never advances the clock, so the held time can only come from the events' own
     * times.
     */
    private void press(long heldMillis) {
        View.OnTouchListener listener = shadowOf(webView).getOnTouchListener();
        assertFalse("the page gets the touch", listener.onTouch(webView, MotionEvent.obtain(10000, 10000, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        assertFalse(listener.onTouch(webView, MotionEvent.obtain(10000, 10000 + heldMillis, MotionEvent.ACTION_UP, 5, 5, 0)));
    }

    @Test
    public void aPressHeldOverFiveSecondsOpensTheSettings() {
        // A 5000 ms hold starts nothing but 5001 ms opens the settings, so the hold must be
        // strictly longer than five seconds.
        press(5000);
        assertNull(shadowOf(app).getNextStartedActivity());
        press(5001);
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A dynamic proxy implements WebResourceRequest. isForMainFrame returns the given flag, and
     * every other method returns the parsed URL, so only that flag and getUrl give meaningful
     * answers.
     */
    private WebResourceRequest request(String url, boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("isForMainFrame") ? mainFrame : Uri.parse(url));
    }

    @Test
    public void loadErrorsReloadFiveSecondsLaterAndSslErrorsCancel() throws Exception {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        WebResourceRequest request = request(URL, true);
        WebResourceError error = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
        // These are the three main-frame failure callbacks: the older error-code form, the
        // request-and-error form, and an HTTP 503 response.
        Runnable[] errors = {
                () -> client.onReceivedError(webView, WebViewClient.ERROR_TIMEOUT, "timeout", URL),
                () -> client.onReceivedError(webView, request, error),
                () -> client.onReceivedHttpError(webView, request, new WebResourceResponse("text/html", "utf-8", 503, "Unavailable", null, null)),
        };
        ShadowWebView shadow = shadowOf(webView);
        // For each failure the reload count is still i after 4999 ms and becomes i + 1 one
        // millisecond later. The delay is therefore exactly 5000 ms, and each error schedules one
        // reload.
        for (int i = 0; i < errors.length; i++) {
            errors[i].run();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
            assertEquals(i, shadow.getReloadInvocations());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertEquals(i + 1, shadow.getReloadInvocations());
        }
        // Splitting on " ERROR Webview" gives one more part than occurrences, so subtracting one
        // counts the error lines: one per failure, three in all.
        assertEquals(3, log().split(" ERROR Webview").length - 1);

        // The request is not for the main frame, so neither error kind schedules a reload, even
        // after ten more seconds.
        WebResourceRequest image = request("https://player-alpha.screens.example/missing.png", false);
        client.onReceivedError(webView, image, error);
        client.onReceivedHttpError(webView, image, new WebResourceResponse("image/png", null, 404, "Not Found", null, null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("a failing asset leaves the page alone", 3, shadow.getReloadInvocations());

        // The SslError is null and the handler is still cancelled, so the client cancels without
        // proceeding, whatever the error.
        SslErrorHandler ssl = new SslErrorHandler();
        client.onReceivedSslError(webView, ssl, null);
        assertTrue(shadowOf(ssl).wasCancelCalled());
    }

    @Test
    public void pageEventsAndConsoleMessagesAreLoggedWithTheirLevel() throws Exception {
        shadowOf(webView).getWebViewClient().onPageStarted(webView, URL, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, URL);
        shadowOf(webView).getWebChromeClient().onConsoleMessage(new ConsoleMessage("late", "app.js", 7, ConsoleMessage.MessageLevel.WARNING));

        String log = log();
        // Page events are logged with an empty tag, hence two spaces after LOG. The console
        // message keeps its level as WARNING and adds its line number and source file.
        assertTrue(log.contains("LOG  : " + URL + " is loading..."));
        assertTrue(log.contains("LOG  : " + URL + " is loaded"));
        assertTrue(log.contains("WARNING ConsoleMessage : late --- Ligne 7 de app.js"));
    }

    /**
     * Replaces the active network, sends the connectivity broadcast and idles the main looper so
     * any registered receiver runs before the caller reads the log.
     */
    private void connectivityChanges(NetworkInfo network) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theNetworkIsWatchedWhileThePlayerIsInFront() throws Exception {
        connectivityChanges(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Each change is the last line logged: connected at LOG level and disconnected at WARNING.
        assertTrue(log().endsWith("LOG Arius Player : Network is connected"));
        connectivityChanges(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertTrue(log().endsWith("WARNING Arius Player : Network is disconnected"));

        // After pause the receiver must be unregistered, so a later change, here to no active
        // network at all, adds no line to the file.
        controller.pause();
        int lines = Phone.logLines().size();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        connectivityChanges(null);
        assertEquals(lines, Phone.logLines().size());
    }
}
