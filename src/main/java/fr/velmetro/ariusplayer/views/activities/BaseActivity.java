/*
 * Shared base for the player's screens: on creation it asks for any permission in
 * Configuration.PERMISSIONS that is not yet granted and, on Android 11 and later, opens the system
 * all-files-access screen when the app lacks that access. Each lifecycle callback and the back
 * press writes a line to the log file and to logcat, under the tag each subclass supplies through
 * getLogTag, before handing over to the framework.
 */
package fr.velmetro.ariusplayer.views.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import fr.velmetro.ariusplayer.Application;
import fr.velmetro.ariusplayer.utils.Configuration;
import fr.velmetro.ariusplayer.utils.Log;

public abstract class BaseActivity extends Activity {

    /**
     * Request code sent with the permission request, so the result callback can match the answer
     * to this request.
     */
    protected final int requestPermissionCode = 0;

    /**
     * Tag for the lifecycle log lines; each subclass returns its own screen name.
     */
    abstract String getLogTag();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, so the prompt comes back each time a screen starts until the
        // permissions are granted.
        requestPermissions();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Intent i = new Intent();
                i.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.fromParts("package", this.getPackageName(), null);
                i.setData(uri);
                this.startActivity(i);
            }
        }
    }

    protected boolean hasPermissions() {
        for (String appPermission : Configuration.PERMISSIONS) {
            // On Android 11 and later WRITE_EXTERNAL_STORAGE, and MANAGE_EXTERNAL_STORAGE on any
            // version, ends the loop instead of being checked, so the result depends only on the
            // entries listed before it.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && appPermission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) ||
                    appPermission.equals(Manifest.permission.MANAGE_EXTERNAL_STORAGE))
                break;
            if (ContextCompat.checkSelfPermission(Application.getContext(), appPermission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    protected void requestPermissions() {
        if (!hasPermissions()) {
            Log.i("Arius Player", "Asking for permissions").toLogFile().toLogcat();
            ActivityCompat.requestPermissions(this, Configuration.PERMISSIONS, requestPermissionCode );
        }
    }

    @Override
    public void onBackPressed() {
        // Each override logs first and then calls super, so the log entry comes before the
        // framework's handling of the event.
        Log.i(this.getLogTag(), "on back pressed").toLogFile().toLogcat();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        Log.i(this.getLogTag(), "onResume").toLogFile().toLogcat();
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.i(this.getLogTag(), "onPause").toLogFile().toLogcat();
        super.onPause();
    }

    @Override
    protected void onStart() {
        Log.i(this.getLogTag(), "onStart").toLogFile().toLogcat();
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.i(this.getLogTag(), "onStop").toLogFile().toLogcat();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        Log.i(this.getLogTag(), "onRestart").toLogFile().toLogcat();
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        Log.i(this.getLogTag(), "onDestroy").toLogFile().toLogcat();
        super.onDestroy();
    }

}
