/*
 * Logs, on each broadcast it receives, whether the device has a connected active network, to both
 * logcat and the log file. A connected network gives an info line, otherwise a warning line. Any
 * exception during the lookup is caught and logged as an error.
 */
package fr.velmetro.ariusplayer.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChangeReceiver extends BroadcastReceiver {
    public NetworkChangeReceiver() {
        // Logged at DEBUG, which toLogFile skips in release builds.
        Log.d("Arius Player", "Construction NetworkChangeReceiver").toLogcat().toLogFile();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // A null active network counts as disconnected.
            if (activeNetwork != null && activeNetwork.isConnected()) {
                Log.i("Arius Player", "Network is connected").toLogcat().toLogFile();
                return;
            }
            Log.w("Arius Player", "Network is disconnected").toLogFile().toLogcat();
        } catch (Exception e) {
            Log.e("Arius Player", "NetworkChangeReceiver exception : " + e.getMessage()).toLogFile().toLogcat();
        }
    }
}
