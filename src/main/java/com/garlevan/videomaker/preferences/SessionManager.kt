package com.garlevan.videomaker.preferences

import android.content.Context
import android.content.SharedPreferences
import com.garlevan.videomaker.MyApplication

/**
 * Whether the user accepted the terms on the welcome screen, kept in the app's preferences. The ads
 * consent is another flag (the consent package's UserConsentSession): revoking it asks for consent
 * again without undoing the terms.
 */
class SessionManager private constructor(private val preferences: SharedPreferences) {

    fun isUserConfirmAgreement(): Boolean = preferences.getBoolean(AGREEMENT_KEY, false)

    fun setUserConfirmAgreement(agree: Boolean) = preferences.edit().putBoolean(AGREEMENT_KEY, agree).apply()

    companion object {
        private const val AGREEMENT_KEY = "user_confirm_agreement"

        fun getInstance(): SessionManager =
                SessionManager(MyApplication.instance.getSharedPreferences("session", Context.MODE_PRIVATE))
    }
}
