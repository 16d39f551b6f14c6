/*
 * Stores two consent date strings, one for personalized and one for non-personalized consent, in a
 * private SharedPreferences file named date_shared_preferences. The constructor opens that file,
 * and each getter or setter reads or writes one fixed key in it. Getters return "---" when the key
 * was never stored, and setters write asynchronously through apply(). getInstance builds a new
 * object on every call, so no instance is cached or shared.
 */
package com.google.android.ads.consent.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public final class UserConsentPreferences {
    public final Context context;

    public String isPersonalizedDatePrefKey;
    public String nonPersonalizedDatePrefKey;

    public String dateSharedPreferences; // NO I18N
    public SharedPreferences preferences;

    public UserConsentPreferences(Context context) {
        this.context = context;
        this.dateSharedPreferences = "date_shared_preferences"; // NO I18N
        this.isPersonalizedDatePrefKey = "is_personalized_date_pref_key"; // NO I18N
        this.nonPersonalizedDatePrefKey = "non_personalized_date_pref_key"; // NO I18N
        // The null check runs after the key fields are set but before getSharedPreferences, so a
        // null context throws NullPointerException before the file is opened.
        if (context == null) {
            throw new NullPointerException();
        }
        this.preferences = context.getSharedPreferences(this.dateSharedPreferences,
                Context.MODE_PRIVATE);
    }


    //prefrences methods

    public final Context getContext() {
        return context;
    }


    public final SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * Replacing preferences redirects every later get and set to the new store; passing null makes
     * all four date methods throw NullPointerException.
     */
    public final void setPreferences(
            SharedPreferences preferences) {
        this.preferences = preferences;
    }


    public final String getUserConsentPersonalizedDate() {
        if (preferences == null) {
            throw new NullPointerException();
        }

        // String.valueOf never returns null: a null from getString would come back as the text
        // "null".
        return String.valueOf(preferences.getString(this.isPersonalizedDatePrefKey, "---"));
    }

    public final void setUserConsentPersonalizedDate(String consentDate) {
        if (preferences == null) {
            throw new NullPointerException();
        }
        preferences.edit().putString(this.isPersonalizedDatePrefKey, consentDate).apply();
    }

    public final String getUserConsentNonPersonalizedDate() {
        if (preferences == null) {
            throw new NullPointerException();
        }
        return String.valueOf(
                preferences.getString(this.nonPersonalizedDatePrefKey, "---"));
    }

    public final void setUserConsentNonPersonalizedDate(String consentDate) {
        if (preferences == null) {
            throw new NullPointerException();
        }
        preferences.edit().putString(this.nonPersonalizedDatePrefKey, consentDate).apply();
    }

    public static UserConsentPreferences getInstance(Context context) {
        return Companion.getInstance(context);
    }

    public static final class Companion {

        public final UserConsentPreferences getInstance(Context context) {

            return new UserConsentPreferences(context);
        }


    }

    public static final Companion Companion = new Companion();
}
