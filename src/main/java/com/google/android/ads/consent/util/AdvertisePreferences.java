/*
 * Reads and writes single values in app-private SharedPreferences, one getter/setter pair per
 * setting. Each pair uses its own preferences file; in two of them the key is a caller-supplied
 * string rather than a fixed name. Getters open their file on every call and return a default of
 * false or 0 when nothing was stored. Setters open the same file, keep it in the preferences field
 * and write the new value through an editor.
 */
package com.google.android.ads.consent.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AdvertisePreferences {
    /**
     * Holds the file last opened by a setter; getters open their file directly and never read this
     * field.
     */
    public SharedPreferences preferences;
    public Context context;

    /**
     * Every method dereferences context, so it must not be null.
     */
    public AdvertisePreferences(Context context) {
        this.context = context;
    }

    /**
     * Returns false until setAdBannerForLifePref has stored a value.
     */
    public boolean getAdBannerForLifePref() {
        return context.getSharedPreferences("adbanner_for_life_pref", Context.MODE_PRIVATE)
                .getBoolean("is_adbanner_for_life_boolean", false);
    }

    public void setAdBannerForLifePref(boolean isAdSkip) {
        preferences = context.getSharedPreferences("adbanner_for_life_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor applier = preferences.edit();
        applier.putBoolean("is_adbanner_for_life_boolean", isAdSkip);
        applier.apply();
        applier.commit();
    }

    public boolean getAdBannerPref() {
        return context.getSharedPreferences("adbanner_pref", Context.MODE_PRIVATE)
                .getBoolean("is_adbanner_boolean", false);
    }

    public void setAdBannerPref(boolean isAdSkip) {
        preferences = context.getSharedPreferences("adbanner_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor applier = preferences.edit();
        applier.putBoolean("is_adbanner_boolean", isAdSkip);
        applier.apply();
        applier.commit();
    }

    /**
     * Returns 0 until a count is stored; the setter stores the given value as-is, so incrementing
     * takes a read here followed by a write through setAdLoadedCountPref.
     */
    public int getAdLoadedCountPref() {
        return context.getSharedPreferences("adloaded_count_total", Context.MODE_PRIVATE)
                .getInt("is_adloaded_count", 0);
    }

    public void setAdLoadedCountPref(int adloaded_count) {
        preferences = context.getSharedPreferences("adloaded_count_total", Context.MODE_PRIVATE);
        SharedPreferences.Editor applier = preferences.edit();
        applier.putInt("is_adloaded_count", adloaded_count);
        applier.apply();
        applier.commit();
    }

    /**
     * Returns 0 when no erase size has been saved.
     */
    public int getPenEraseSizePref() {
        return context.getSharedPreferences("tvPenEraseSize_pref", Context.MODE_PRIVATE)
                .getInt("tvPenEraseSize_key", 0);
    }

    public void setPenEraseSizePref(int tvPenEraseSize) {
        preferences = context.getSharedPreferences("tvPenEraseSize_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor applier = preferences.edit();
        applier.putInt("tvPenEraseSize_key", tvPenEraseSize);
        applier.apply();
        applier.commit();
    }

    public int getDownloadPrefReloadLeftDrawer() {
        return context.getSharedPreferences("download_count_total", Context.MODE_PRIVATE)
                .getInt("is_download_count_big", 0);
    }

    public void setDownloadPrefReloadLeftDrawer(int downloadFileCount) {
        preferences = context.getSharedPreferences("download_count_total", Context.MODE_PRIVATE);
        SharedPreferences.Editor applier = preferences.edit();
        applier.putInt("is_download_count_big", downloadFileCount);
        applier.apply();
        applier.commit();
    }

    public int getFavoritePrefReloadLeftDrawer() {
        return context.getSharedPreferences("favorite_count_total", Context.MODE_PRIVATE)
                .getInt("is_favorite_count_big", 0);
    }

    public void setFavoritePrefReloadLeftDrawer(int favoriteFileCount) {
        preferences = context.getSharedPreferences("favorite_count_total", Context.MODE_PRIVATE);
        SharedPreferences.Editor applier = preferences.edit();
        applier.putInt("is_favorite_count_big", favoriteFileCount);
        applier.apply();
        applier.commit();
    }

    /**
     * One counter per caller-supplied key in the ad_count_pref file; e.g. getAdCountPref("Home")
     * reads the int stored under "Home", or 0 if none exists.
     */
    public int getAdCountPref(String textTile) {
        return context.getSharedPreferences("ad_count_pref", Context.MODE_PRIVATE).getInt(textTile, 0);
    }

    public void setAdCountPref(String textTile, int ad_count) {
        preferences = context.getSharedPreferences("ad_count_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor applier = preferences.edit();
        applier.putInt(textTile, ad_count);
        applier.apply();
        applier.commit();
    }

    /**
     * Reads the full-screen flag from the file named class_name, defaulting to false.
     */
    public boolean getPreferences() {
        return context.getSharedPreferences("class_name", Context.MODE_PRIVATE)
                .getBoolean("is_class_full_screen", false);
    }

    public void setPreferences(boolean isFullScreen) {
        preferences = context.getSharedPreferences("class_name", Context.MODE_PRIVATE);
        SharedPreferences.Editor applier = preferences.edit();
        applier.putBoolean("is_class_full_screen", isFullScreen);
        applier.apply();
        applier.commit();
    }

    /**
     * Works like getAdCountPref but reads files_count_pref, so the same key string holds separate
     * values in the two files.
     */
    public int getSavedFilesCountPref(String textTile) {
        return context.getSharedPreferences("files_count_pref", Context.MODE_PRIVATE).getInt(textTile, 0);
    }

    public void setSavedFilesCountPref(String textTile, int files_count) {
        preferences = context.getSharedPreferences("files_count_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor applier = preferences.edit();
        applier.putInt(textTile, files_count);
        applier.apply();
        applier.commit();
    }
}
