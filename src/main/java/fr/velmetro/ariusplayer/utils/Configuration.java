package fr.velmetro.ariusplayer.utils;

public final class Configuration {
    /**
     * Holds permission names only; this class does not check or request them.
     */
    public static final String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.MANAGE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
}
