/*
 * Runs the app in Robolectric to check how the Application and the launcher activity behave
 * together. A first launch with no saved URL opens the settings screen and writes startup lines to
 * the day's log file. The main window is kept fullscreen and immersive. The default
 * uncaught-exception handler logs a crash, starts MainActivity in a new task and then exits the
 * process. Each test calls Phone.ready first so external storage is mounted before anything is
 * logged.
 */
package fr.velmetro.ariusplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import fr.velmetro.ariusplayer.views.activities.MainActivity;
import fr.velmetro.ariusplayer.views.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.security.Permission;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ApplicationTest {
    /**
     * These are the system UI flags the activity must keep on its decor view. The assertions
     * compare for equality, so one extra or missing flag fails them.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    @Test
    public void firstLaunchLogsTheStartAndAsksForTheUrl() throws Exception {
        // Mounting storage before the activity is built lets the log file exist for the log
        // assertions below.
        Phone.ready();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // No URL is saved in this fresh run, so the settings screen is the next activity started
        // and the WebView is left with an empty URL.
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", shadowOf((WebView) main.findViewById(R.id.web_view)).getLastLoadedUrl());
        List<String> log = Phone.logLines();
        // The first file line is the Application's onCreate entry and the last is the activity's
        // onResume. endsWith skips the bracketed prefix of each line.
        assertTrue(log.get(0).endsWith("LOG Application arius-player/1.7.7 : Application.OnCreate"));
        assertTrue(log.get(log.size() - 1).endsWith("LOG WebViewActivity : onResume"));
    }

    @Test
    public void theWindowStaysFullScreenAndImmersive() {
        Phone.ready();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Window window = main.getWindow();
        View decor = window.getDecorView();

        assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility());
        // Clearing the flags and dispatching the change acts as the system showing the bars again,
        // and the activity's listener must restore every flag.
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals("set again when the bars come back", IMMERSIVE, decor.getSystemUiVisibility());
        // This is a second path: with the flags cleared again, regaining window focus must also
        // restore them.
        decor.setSystemUiVisibility(0);
        main.onWindowFocusChanged(true);
        assertEquals("set again on focus", IMMERSIVE, decor.getSystemUiVisibility());
    }

    @Test
    public void aCrashIsLoggedAndThePlayerRestartedBeforeTheProcessExits() throws Exception {
        Phone.ready();
        // With lazy loading on, asking for the application creates it here, so the default handler
        // read below is the one the app set.
        RuntimeEnvironment.getApplication();
        // The manager allows every permission but turns System.exit into a SecurityException
        // carrying the status, so the handler's exit returns to this test instead of ending the
        // JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Calling the handler directly acts as an uncaught crash on this thread. Reaching fail
            // means the handler returned without exiting.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            fail("the process did not exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // The manager is removed in finally so the exit trap does not outlive this test, even
            // when an assertion fails.
            System.setSecurityManager(null);
        }

        // The relaunch is recorded before the exit. It carries FLAG_ACTIVITY_NEW_TASK, which
        // Android requires when an activity is started from the application context.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        String log = String.join("\n", Phone.logLines());
        // The message is followed, on the next line, by the stack trace in brackets, whose first
        // frame is this test method.
        assertTrue(log.contains("ERROR Arius Player : boom\n[fr.velmetro.ariusplayer.ApplicationTest.aCrash"));
    }
}
