/*
 * Checks the settings screen that edits the player URL stored under "url" in the default shared
 * preferences. The field shows the saved URL on creation. On Back a valid entry is saved and the
 * activity finishes, and the shortcuts a or d followed by a screen number expand to alpha or dev
 * display URLs. An invalid entry stays in the field as typed, a toast refuses it, the activity
 * stays open and nothing is saved.
 */
package fr.velmetro.ariusplayer.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import fr.velmetro.ariusplayer.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private SharedPreferences preferences;

    @Before
    public void ready() {
        Phone.ready();
        // These are the same default preferences the activity reads and writes, so saved values
        // can be checked without going through the UI.
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a fresh activity on each call so every entry is judged on its own, then returns it so
     * callers can check finishing, field text or the toast.
     */
    private SettingsActivity typeAndPressBack(String text) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.editTextUrl.setText(text);
        settings.onBackPressed();
        return settings;
    }

    @Test
    public void showsTheSavedUrlAndSavesAValidOneOnBack() {
        // The URL is saved before setup so the field is filled from it when the activity is
        // created.
        preferences.edit().putString("url", "https://old.example/").apply();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("https://old.example/", settings.editTextUrl.getText().toString());

        settings.editTextUrl.setText("https://new.example/page");
        settings.onBackPressed();
        // The activity finishing on Back is what shows that the entry was accepted and saved.
        assertTrue(settings.isFinishing());
        assertEquals("https://new.example/page", preferences.getString("url", null));
    }

    @Test
    public void shortcutsBecomeTheAlphaOrDevDisplayUrlOfTheScreen() {
        // a12 expands to the alpha host and d12 to the dev host, both with screen 12 in the path.
        // The second save replaces the first under the same key.
        assertTrue(typeAndPressBack("a12").isFinishing());
        assertEquals("https://player-alpha.screens.example/screens/12/display", preferences.getString("url", null));
        assertTrue(typeAndPressBack("d12").isFinishing());
        assertEquals("https://player-dev.screens.example/screens/12/display", preferences.getString("url", null));
    }

    @Test
    public void anInvalidEntryIsLeftAsTypedRefusedAndNotSaved() {
        // The trailing space makes the shortcut invalid, so entries are not trimmed before
        // checking. The text stays as typed, the activity keeps running and the url key stays
        // absent.
        SettingsActivity settings = typeAndPressBack("a12 ");
        assertEquals("a12 ", settings.editTextUrl.getText().toString());
        assertEquals("L'URL saisie est incorrecte", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
        assertNull(preferences.getString("url", null));
    }
}
