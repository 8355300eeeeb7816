package fr.velmetro.ariusplayer;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The host's part: readies Robolectric's stand-in device as a phone has it (external storage
 * mounted, one external dir) and reads the day's log file that the app writes.
 */
public final class Phone {
    private Phone() {
    }

    public static void ready() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
    }

    public static File logDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "ariusplayer_log");
    }

    public static List<String> logLines() throws IOException {
        File file = new File(logDir(), "log-" + new SimpleDateFormat("dd-MM-yyyy").format(new Date()) + ".txt");
        return file.exists() ? Files.readAllLines(file.toPath()) : Collections.emptyList();
    }
}
