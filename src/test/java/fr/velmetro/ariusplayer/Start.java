package fr.velmetro.ariusplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import fr.velmetro.ariusplayer.views.activities.MainActivity;
import fr.velmetro.ariusplayer.views.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric stands in for the device. The phone is readied, then Android's part is
 * played: the Application of the manifest, then its launcher activity. With -Durl=VALUE, VALUE is
 * typed into the settings screen that a first launch opens and Back is pressed, as a user would.
 * Run by: mvn -q test -Dtest=Start -Durl=a12
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Start {
    @Test
    public void start() throws Exception {
        Phone.ready();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        WebView webView = main.get().findViewById(R.id.web_view);
        System.out.println("WebView loaded: \"" + shadowOf(webView).getLastLoadedUrl() + "\"");
        String url = System.getProperty("url");
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("Started: " + started);
            if (url == null || !SettingsActivity.class.getName().equals(started.getComponent().getClassName())) {
                continue;
            }
            main.pause().stop();
            ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, started).setup();
            EditText editText = settings.get().findViewById(R.id.editTextUrl);
            editText.setText(url);
            System.out.println("Typed \"" + url + "\" and pressed Back");
            settings.get().onBackPressed();
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
            if (!settings.get().isFinishing()) {
                System.out.println("SettingsActivity stays open, showing \"" + editText.getText() + "\"");
                break;
            }
            settings.pause().stop().destroy();
            main.restart().resume();
            System.out.println("WebView loaded: \"" + shadowOf(webView).getLastLoadedUrl() + "\"");
        }
        System.out.println("Log file " + Phone.logDir() + ":");
        Phone.logLines().forEach(System.out::println);
    }
}
