/*
 * Lets the user edit the player's page address, with the field filled in from the "url"
 * preference. Pressing back first expands a short code into a full address, then saves the text
 * and closes the screen only if it is a valid URL. Otherwise a toast is shown and the screen stays
 * open.
 */
package fr.velmetro.ariusplayer.views.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.Toast;

import fr.velmetro.ariusplayer.R;
import fr.velmetro.ariusplayer.utils.Log;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingsActivity extends BaseActivity {
    EditText editTextUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_settings);

        editTextUrl = findViewById(R.id.editTextUrl);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editTextUrl.setText(sharedPreferences.getString("url", ""));
    }

    @Override
    String getLogTag() {
        return "SettingsActivity";
    }

    @Override
    public void onBackPressed() {
        // Raccourci : a ou d suivi du numéro d'écran

        Log.i("editTextUrl : " + editTextUrl.getText().toString()).toLogcat();

        Pattern p = Pattern.compile("^([a|d])(\\d+)$");
        Matcher m = p.matcher(editTextUrl.getText().toString());
        if (m.matches()) {
            String url = "https://player-" + (Objects.equals(m.group(1), "d") ? "dev" : "alpha") + ".screens.example/screens/" + m.group(2) + "/display";
            // The field itself is replaced, so the expanded address stays visible if validation
            // then fails.
            editTextUrl.setText(url);
        }

        if (URLUtil.isValidUrl(editTextUrl.getText().toString())) {
            SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            sp.putString("url", editTextUrl.getText().toString());
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so MainActivity's onResume reads the new value.
            sp.apply();
            super.onBackPressed();
        } else {
            showErrorMessage();
        }
    }

    private void showErrorMessage() {
        Toast toast = Toast.makeText(getApplicationContext(), "L'URL saisie est incorrecte", Toast.LENGTH_LONG);
        toast.show();
    }

}
