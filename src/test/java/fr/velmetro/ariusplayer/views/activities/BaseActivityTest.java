/*
 * Checks, through SettingsActivity, the all-files-access check and the lifecycle logging. When the
 * MANAGE_EXTERNAL_STORAGE app-op is errored, the activity opens the system screen for that
 * permission on this package, and otherwise it starts nothing. Every lifecycle callback and the
 * Back press are written to the log file under the activity's tag, in call order.
 */
package fr.velmetro.ariusplayer.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import fr.velmetro.ariusplayer.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    @Before
    public void ready() {
        Phone.ready();
    }

    @Test
    public void withoutAllFilesAccessItsSettingsScreenOpens() {
        Context app = RuntimeEnvironment.getApplication();
        // An errored MANAGE_EXTERNAL_STORAGE app-op for this uid and package is what the activity
        // reads as missing all-files access.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        Intent access = shadowOf(Robolectric.buildActivity(SettingsActivity.class).setup().get()).getNextStartedActivity();

        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, access.getAction());
        // The package: URI points the system screen at this app's own entry.
        assertEquals("package:fr.velmetro.ariusplayer", access.getDataString());
    }

    @Test
    public void withAllFilesAccessNothingOpens() {
        // Without setMode the app-op is not errored, so the access check passes and no intent is
        // queued.
        assertNull(shadowOf(Robolectric.buildActivity(SettingsActivity.class).setup().get()).getNextStartedActivity());
    }

    @Test
    public void eachLifecycleCallbackIsLoggedUnderTheActivityTag() throws Exception {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Stopping and then restarting yields onRestart, followed by a second onStart and
        // onResume, in the expected list.
        controller.pause().stop().restart().resume();
        controller.get().editTextUrl.setText("a1");
        // The Back press logs "on back pressed" between the second onResume and the teardown.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();

        // Only LOG lines under the activity's own tag are kept, so the Application's lines and
        // other tags are filtered out. onCreate is not among the expected entries.
        String prefix = "LOG " + controller.get().getLogTag() + " : ";
        List<String> logged = new ArrayList<>();
        for (String line : Phone.logLines()) {
            String entry = line.substring(line.indexOf("] ") + 2);
            if (entry.startsWith(prefix)) {
                logged.add(entry.substring(prefix.length()));
            }
        }
        assertEquals(Arrays.asList("onStart", "onResume", "onPause", "onStop", "onRestart", "onStart", "onResume",
                "on back pressed", "onPause", "onStop", "onDestroy"), logged);
    }
}
