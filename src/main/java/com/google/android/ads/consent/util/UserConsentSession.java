/*
 * Stores whether the user confirmed the consent agreement as a single boolean in its own private
 * preferences file. The constructor opens the file and one editor; reads go through the
 * preferences and writes go through that editor, which apply() saves asynchronously. getInstance
 * builds a new session on every call, so sessions share nothing but the file.
 */
package com.google.android.ads.consent.util;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

public final class UserConsentSession {
    public static final UserConsentSession.Companion Companion = new UserConsentSession.Companion();
    public final Context ctx;
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;
    /**
     * Field initializers run before the constructor body, so this name is already set when the
     * constructor opens the file.
     */
    public final String agreementPrefName = "consent_agreement_pref_name";
    public final String agreementPrefKey = "consent_agreement_pref_key";

    public final boolean isUserConfirmAgreement() {
        if (sharedPreferences == null) {
            Intrinsics.throwNpe();
        }
        // Returns false until the user's choice has been stored.
        return sharedPreferences.getBoolean(agreementPrefKey, false);
    }

    public final void setUserConfirmAgreement(boolean agree) {
        if (editor != null)
            editor.putBoolean(agreementPrefKey, agree);
        if (editor != null)
            editor.apply();
    }

    public UserConsentSession(Context ctx) {
        Intrinsics.checkParameterIsNotNull(ctx, "ctx");
        this.ctx = ctx;
        sharedPreferences = ctx != null ? ctx.getSharedPreferences(agreementPrefName, Context.MODE_PRIVATE) : null;
        editor = sharedPreferences != null ? sharedPreferences.edit() : null;
    }

    public static UserConsentSession getInstance(Context ctx) {
        return Companion.getInstance(ctx);
    }

    public static final class Companion {
        public final UserConsentSession getInstance(Context ctx) {
            Intrinsics.checkParameterIsNotNull(ctx, "ctx");
            return new UserConsentSession(ctx);
        }

        public Companion() {
        }
    }
}
