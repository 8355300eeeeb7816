/*
 * Full-screen kiosk view that shows the web page stored under the "url" preference. onCreate hides
 * the title and system bars, configures the WebView and its clients, and adds a touch listener
 * that opens SettingsActivity after a press held over five seconds. onResume registers the
 * connectivity and screen receiver and loads the stored page, sending the user to settings first
 * when none is stored, while onPause unregisters that receiver. Main-frame load errors and HTTP
 * errors schedule a reload after five seconds, and the system bars are hidden again whenever they
 * show or the window regains focus.
 */
package fr.velmetro.ariusplayer.views.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.velmetro.ariusplayer.BuildConfig;
import fr.velmetro.ariusplayer.R;
import fr.velmetro.ariusplayer.utils.Log;
import fr.velmetro.ariusplayer.utils.NetworkChangeReceiver;

public class MainActivity extends BaseActivity {

    /**
     * Taken from the layout in onCreate and used by onResume, reload and onDestroy, so those
     * methods rely on onCreate having run.
     */
    private WebView webview;
    /**
     * Registered in onResume and unregistered in onPause, so it listens only while the activity is
     * in the foreground.
     */
    private NetworkChangeReceiver networkChangeReceiver;
    private int currentApiVersion;
    /**
     * Time of the last ACTION_DOWN on the WebView, in the uptime milliseconds MotionEvent uses;
     * the touch listener measures the release against it.
     */
    long downTime = 0;

    @Override
    String getLogTag() {
        return "WebViewActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first, so the permission requests are made before the layout is
        // set.
        super.onCreate(savedInstanceState);

        networkChangeReceiver = new NetworkChangeReceiver();

        // The no-title feature must be requested before setContentView; the framework throws if it
        // comes later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        webview = findViewById(R.id.web_view);

        currentApiVersion = android.os.Build.VERSION.SDK_INT;

        // Masque les barres système et les remasque dès qu'elles réapparaissent
        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        });

        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        // Lets the page start audio or video playback without a user tap.
        webview.getSettings().setMediaPlaybackRequiresUserGesture(false);

        String ua = webview.getSettings().getUserAgentString();
        // Adds a product token to the default agent string so the served page can recognise this
        // player; the version is fixed in the string and is not read from the build.
        String customUA = ua + " AriusPlayer/1.7.7";
        webview.getSettings().setUserAgentString(customUA);

        if (BuildConfig.DEBUG) {
            // Remote inspection of the page with Chrome DevTools is turned on only in debug
            // builds.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webview.setWebViewClient(new WebViewClient() {

            // S'il y a une erreur, on recharge la page au bout de 5 secondes
            @Override
            public void onReceivedError(final WebView view, int errorCode, final String description, final String failingUrl) {
                Log.e("Webview", "[" + failingUrl + "] " + errorCode + " : " + description).toLogFile().toLogcat();
                // Handler() binds to the calling thread's looper. Each error posts its own delayed
                // reload, so several errors within five seconds queue several reloads.
                new Handler().postDelayed(() -> MainActivity.this.reload(), 5000);
            }

            // API 23 overload; it fires for subresources too, which are only logged: the page
            // reloads only when its main frame fails.
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                Log.e("Webview.onReceivedError", "Url : " + req.getUrl() + " - ErrorCode : " + rerr.getErrorCode() + " - Description : " + rerr.getDescription()).toLogFile().toLogcat();
                if (req.isForMainFrame())
                    new Handler().postDelayed(() -> MainActivity.this.reload(), 5000);
            }

            // Fires for any HTTP error status, subresources included; likewise only a main frame
            // error reloads after 5 s.
            public void onReceivedHttpError(WebView view, final WebResourceRequest req, WebResourceResponse errorResponse) {
                Log.e("Webview.onReceivedHttpError", "Url : " + req.getUrl() + " - Error : " + errorResponse.toString()).toLogFile().toLogcat();
                if (req.isForMainFrame())
                    new Handler().postDelayed(() -> MainActivity.this.reload(), 5000);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the load of the resource whose certificate failed; no reload is
                // scheduled from here.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.i(url + " is loading...").toLogFile().toLogcat();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(url + " is loaded").toLogFile().toLogcat();
            }
        });

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Release builds drop TIP-level messages and debug builds log every level.
                // Returning true reports the message as handled.
                if (BuildConfig.DEBUG || (consoleMessage.messageLevel() != ConsoleMessage.MessageLevel.TIP))
                    new Log(consoleMessage.message() + " --- Ligne " + consoleMessage.lineNumber() + " de " + consoleMessage.sourceId(),
                            consoleMessage.messageLevel(),
                            "ConsoleMessage").toLogFile().toLogcat();
                return true;
            }
        });

        webview.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downTime = event.getDownTime();
            }
            // A release more than 5000 ms after the press opens settings: a press at 10000
            // released at 15500 gives 5500 and opens it, while a release at 14000 gives 4000 and
            // does not. Returning false passes the event on to the WebView, so taps and scrolling
            // still reach the page.
            if (event.getAction() == MotionEvent.ACTION_UP && (event.getEventTime()-downTime)>5000) {
                Log.i("onTouch : " + event).toLogcat();
                Intent i = new Intent(this, SettingsActivity.class);
                startActivity(i);
            }
            return false;
        });

    }


    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, whose base version only logs.
        webview.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (networkChangeReceiver != null) {
            // The receiver is created in onCreate, which always runs before any onPause.
            unregisterReceiver(networkChangeReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // A new registration on each resume, paired with the unregistration in onPause, keeps a
        // single registration active at a time.
        registerReceiver(networkChangeReceiver, intentFilter);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            // With no stored address the settings screen is started, yet the load below still runs
            // with the "" default. After settings saves a URL and closes, this onResume runs again
            // and loads it.
            if (!sharedPreferences.contains("url")) {
                Intent i = new Intent(this, SettingsActivity.class);
                startActivity(i);
            }

        // Loading on every resume picks up a URL changed in settings and also restarts the page
        // after each pause.
        webview.loadUrl(sharedPreferences.getString("url", ""));

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus returns when dialogs or other activities close, and the bars are hidden again at
        // that point. The version check is there because IMMERSIVE_STICKY exists only from KitKat
        // on.
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Called by the delayed error handlers. It reloads whatever page the WebView holds and does
     * not read the stored URL again.
     */
    public void reload() {
        Log.i("Arius Player", "Rechargement de la Webview").toLogcat().toLogFile();
        webview.reload();
    }

}
