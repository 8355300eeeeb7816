package fr.velmetro.ariusplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import fr.velmetro.ariusplayer.views.activities.MainActivity;
import fr.velmetro.ariusplayer.views.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LaunchTest {
    @Test
    public void firstLaunchLogsTheStartAndAsksForTheUrl() throws Exception {
        Phone.ready();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        List<String> log = Phone.logLines();
        assertTrue(log.get(0).endsWith("LOG Application arius-player/1.7.7 : Application.OnCreate"));
        assertTrue(log.get(log.size() - 1).endsWith("LOG WebViewActivity : onResume"));
    }
}
