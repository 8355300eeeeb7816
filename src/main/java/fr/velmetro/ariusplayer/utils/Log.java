/*
 * Builds a log entry from a message, a level and an optional tag, then sends it to logcat, to a
 * dated text file in shared storage, or both. Both outputs return the same entry, so calls chain.
 * The factories d, i, w and e map to the DEBUG, LOG, WARNING and ERROR levels of WebView's
 * console-message enum. File output appends one timestamped line per call to a per-day file and
 * prunes the oldest file once the folder holds eight or more. Write failures are caught and
 * reported to logcat rather than thrown.
 */
package fr.velmetro.ariusplayer.utils;

import android.os.Build;
import android.os.Environment;
import android.webkit.ConsoleMessage;

import fr.velmetro.ariusplayer.BuildConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class Log {
    /**
     * Never null: a null msg is replaced by a fixed placeholder text.
     */
    private final String message;
    private ConsoleMessage.MessageLevel messageLevel;
    /**
     * Empty for the one-argument factories; the three-argument constructor stores whatever tag it
     * is given.
     */
    private String tag = "";

    public Log(String msg, ConsoleMessage.MessageLevel level) {
        if (msg == null) {
            this.message = "Exception inconnue";
        } else {
            this.message = msg;
        }
        this.messageLevel = level;
    }

    public Log(String msg, ConsoleMessage.MessageLevel level, String tag) {
        if (msg == null) {
            this.message = "Exception inconnue";
        } else {
            this.message = msg;
        }
        this.messageLevel = level;
        this.tag = tag;
    }

    public static Log d(String msg) {
        return new Log(msg, ConsoleMessage.MessageLevel.DEBUG);
    }

    public static Log d(String tag, String msg) {
        return new Log(msg, ConsoleMessage.MessageLevel.DEBUG, tag);
    }

    public static Log i(String msg) {
        return new Log(msg, ConsoleMessage.MessageLevel.LOG);
    }

    public static Log i(String tag, String msg) {
        return new Log(msg, ConsoleMessage.MessageLevel.LOG, tag);
    }

    public static Log w(String msg) {
        return new Log(msg, ConsoleMessage.MessageLevel.WARNING);
    }

    public static Log w(String tag, String msg) {
        return new Log(msg, ConsoleMessage.MessageLevel.WARNING, tag);
    }

    public static Log e(String msg) {
        return new Log(msg, ConsoleMessage.MessageLevel.ERROR);
    }

    public static Log e(String tag, String msg) {
        return new Log(msg, ConsoleMessage.MessageLevel.ERROR, tag);
    }

    /**
     * Maps ERROR to e, WARNING to w, LOG to i, and DEBUG or TIP to d.
     */
    public Log toLogcat() {
        if (messageLevel == ConsoleMessage.MessageLevel.ERROR) {
            android.util.Log.e(this.tag, this.message);
        } else if (messageLevel == ConsoleMessage.MessageLevel.WARNING) {
            android.util.Log.w(this.tag, this.message);
        } else if (messageLevel == ConsoleMessage.MessageLevel.LOG) {
            android.util.Log.i(this.tag, this.message);
        } else if (messageLevel == ConsoleMessage.MessageLevel.DEBUG || messageLevel == ConsoleMessage.MessageLevel.TIP) {
            android.util.Log.d(this.tag, this.message);
        } else if (BuildConfig.DEBUG) {
            android.util.Log.v(this.tag, this.message);
        }
        return this;
    }

    public Log toLogFile() {
        // In release builds DEBUG and TIP entries stay out of the file; in debug builds every
        // level is written.
        if (!BuildConfig.DEBUG && (this.messageLevel == ConsoleMessage.MessageLevel.DEBUG || this.messageLevel == ConsoleMessage.MessageLevel.TIP)) {
            return this;
        }
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss:SSS");
        File storageDirectory = null;
        // Layout is [day/month/year hour:minute:second:millis] LEVEL tag : message, ending in a
        // newline so appended entries stay one per line.
        String text = "[" + format.format(date) + "] " + this.messageLevel + " " + this.tag + " : " + this.message + "\n";
        try {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // From Android 11 (API R) the folder goes under the public Documents directory;
                // older versions use the root of external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    storageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                } else {
                    storageDirectory = Environment.getExternalStorageDirectory();
                }
                File dir = new File(storageDirectory.getAbsolutePath() + "/ariusplayer_log");
                // mkdir returns false when the folder already exists, so this message appears only
                // on creation; if creation fails, canWrite below is false and nothing is written.
                if (dir.mkdir()) {
                    android.util.Log.i("Arius Player", "Création du dossier de logs");
                }
                if (dir.canWrite()) {
                    // One file per calendar day, named log-dd-MM-yyyy.txt; append mode adds to
                    // that day's file instead of replacing it.
                    File logFile = new File(dir, "log-" + new SimpleDateFormat("dd-MM-yyyy").format(date) + ".txt");
                    try (FileOutputStream stream = new FileOutputStream(logFile, true)) {
                        stream.write(text.getBytes());
                    }
                    File[] files = dir.listFiles();
                    // The count covers every entry in the folder. With eight present, one file is
                    // deleted, leaving seven. A new day's file brings it back to eight and
                    // triggers another deletion, so the folder settles at seven.
                    if (files != null && files.length >= 8) {
                        deleteOldestFile(dir);
                    }
                }
            } else {
                android.util.Log.e("Log", "Impossible d'accéder au stockage interne");
            }
            return this;
        } catch (IOException e) {
            android.util.Log.e("Log Exception", "IOException File write failed: " + e);
            e.printStackTrace();
            return this;
        } catch (Exception e) {
            android.util.Log.e("Log Exception", "Exception File write failed: " + e);
            e.printStackTrace();
            return this;
        }
    }

    /**
     * Sorts the listing by last-modified time, ascending, and deletes the least recently modified
     * entry. It assumes at least one entry, which toLogFile guarantees by calling only with eight
     * or more.
     */
    private void deleteOldestFile(File directory) {
        File[] files = directory.listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    // Returns the sign of the difference rather than casting it, since narrowing a
                    // long difference to int could flip its sign.
                    long k = o1.lastModified() - o2.lastModified();
                    if (k > 0) {
                        return 1;
                    }
                    return k == 0 ? 0 : -1;
                }
            });
            File firstFile = new File(directory, files[0].getName());
            firstFile.delete();
        }
    }
}
