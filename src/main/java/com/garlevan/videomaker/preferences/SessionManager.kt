package com.garlevan.videomaker.preferences

import com.garlevan.videomaker.MyApplication
import com.google.android.ads.consent.util.UserConsentSession

/**
 * Whether the user accepted the terms. This is the consent package's agreement flag
 * (UserConsentSession), reached through the application, so both names read and write one value.
 */
class SessionManager private constructor(private val session: UserConsentSession) {

    fun isUserConfirmAgreement(): Boolean = session.isUserConfirmAgreement

    fun setUserConfirmAgreement(agree: Boolean) = session.setUserConfirmAgreement(agree)

    companion object {
        fun getInstance(): SessionManager = SessionManager(UserConsentSession(MyApplication.instance))
    }
}
