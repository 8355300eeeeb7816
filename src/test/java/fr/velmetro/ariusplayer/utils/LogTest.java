/*
 * Checks the file logger against Robolectric's logcat and the day's log file. Each level reaches
 * both, and the file labels INFO as LOG and WARN as WARNING. Once an eighth file would exist, the
 * oldest by modification time is deleted, leaving seven. With storage unmounted, an error goes to
 * logcat and no directory is created.
 */
package fr.velmetro.ariusplayer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import fr.velmetro.ariusplayer.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogTest {
    @Before
    public void ready() {
        Phone.ready();
        // Clearing logcat here means the tag lookups below see only this test's entries.
        ShadowLog.clear();
    }

    @Test
    public void eachLevelReachesLogcatAndIsAppendedToTheDayFile() throws Exception {
        Log.d("T", "d").toLogcat().toLogFile();
        Log.i("T", "i").toLogcat().toLogFile();
        Log.w("T", "w").toLogcat().toLogFile();
        Log.e("T", "e").toLogcat().toLogFile();

        List<Integer> logcat = new ArrayList<>();
        ShadowLog.getLogsForTag("T").forEach(item -> logcat.add(item.type));
        assertEquals(Arrays.asList(android.util.Log.DEBUG, android.util.Log.INFO, android.util.Log.WARN, android.util.Log.ERROR), logcat);
        List<String> file = new ArrayList<>();
        // Each file line is cut after its first "] " to drop the prefix, leaving the level label,
        // tag and message.
        Phone.logLines().forEach(line -> file.add(line.substring(line.indexOf("] ") + 2)));
        assertEquals(Arrays.asList("DEBUG T : d", "LOG T : i", "WARNING T : w", "ERROR T : e"), file);
    }

    @Test
    public void theOldestFileGoesAtEightFiles() throws Exception {
        File dir = Phone.logDir();
        // mkdirs must return true, so the log directory must not exist before this test fills it.
        assertTrue(dir.mkdirs());
        for (int day = 1; day <= 7; day++) {
            File old = new File(dir, "log-0" + day + "-01-2026.txt");
            assertTrue(old.createNewFile());
            // Modification times rise by one day (86,400,000 ms) per file, so the day-1 file is
            // the oldest by time and not only by name.
            assertTrue(old.setLastModified(1767225600000L + day * 86400000L));
        }
        // Writing today's line creates the eighth file. The logger then removes the oldest, so
        // seven files remain and today's holds exactly one line.
        Log.i("today").toLogFile();

        assertEquals(7, dir.list().length);
        assertFalse(new File(dir, "log-01-01-2026.txt").exists());
        assertEquals(1, Phone.logLines().size());
    }

    @Test
    public void storageNotMountedLogsAnErrorAndWritesNothing() {
        // This overrides the mounted state set in ready, so the write below finds no storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Log.e("T", "lost").toLogFile();

        assertFalse(Phone.logDir().exists());
        // The failure is reported at ERROR level under the tag Log, not under the caller's tag T.
        assertEquals(android.util.Log.ERROR, ShadowLog.getLogsForTag("Log").get(0).type);
        assertEquals("Impossible d'accéder au stockage interne", ShadowLog.getLogsForTag("Log").get(0).msg);
    }
}
