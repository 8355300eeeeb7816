/*
 * Holds three external-storage permission names together in one shared array.
 */
package fr.velmetro.ariusplayer.utils;

import android.Manifest;

public final class Configuration {
    public static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
}
