/*
 * Sets up process-wide state at startup. It keeps the application instance so static code can
 * reach a Context through getContext, and logs the start with the version name. It also installs
 * an uncaught-exception handler that logs the crash, starts MainActivity in a fresh task and ends
 * the process.
 */
package fr.velmetro.ariusplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import fr.velmetro.ariusplayer.utils.Log;
import fr.velmetro.ariusplayer.views.activities.MainActivity;

import java.util.Arrays;

public class Application extends android.app.Application {
    /**
     * getContext dereferences this, so it works only once onCreate has assigned it.
     */
    private static android.app.Application instance;

    public static Context getContext() {
        return instance.getApplicationContext();
    }



    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("Application arius-player/" + BuildConfig.VERSION_NAME, "Application.OnCreate").toLogcat().toLogFile();
        instance = this;
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                // Log the crash details
                Log.e("Arius Player", throwable.getMessage() + "\n" + Arrays.toString(throwable.getStackTrace()).replace(",", ",\n")).toLogFile().toLogcat();

                // Relancer l'application
                Intent intent = new Intent(Application.getContext(), MainActivity.class);
                // NEW_TASK is required when starting an activity from a non-activity context;
                // CLEAR_TASK drops the old task's activities.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

                if (Application.getContext() instanceof Activity) {
                    ((Activity) Application.getContext()).finish();
                }
                Runtime.getRuntime().exit(0);
            }
        });
    }
}
