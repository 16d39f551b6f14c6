/*
 * Stores a user's ad-consent choice in a private SharedPreferences file and turns it into AdMob
 * AdRequest objects. checkUserConsent reads the stored status and, only when it is UNKNOWN, asks
 * ConsentInformation for an update with the publisher id. If the update also returns UNKNOWN, it
 * either shows the three-page consent window built by userConsentDialog or stores PERSONALIZED
 * directly. The window's buttons go through UserConsentButtonsListener, which writes the status
 * string and personalized flag, records a date, reports to the listener and dismisses the shared
 * dialog field. setupAdRequest and getAdMobRequest read those same preference keys back, and
 * Builder writes several of them at build time, so the values outlive any single instance.
 */
package com.google.android.ads.consent.ui

import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.ads.consent.ConsentInformation
import com.google.android.ads.consent.ConsentStatus
import com.google.android.ads.consent.DebugGeography
import com.google.android.ads.consent.R
import com.google.android.ads.consent.adapters.AdProviderAdapter
import com.google.android.ads.consent.enums.WindowMode
import com.google.android.ads.consent.listener.abstracts.UserConsentInformationCallback
import com.google.android.ads.consent.listener.enums.AdContentRating
import com.google.android.ads.consent.listener.enums.AdGender
import com.google.android.ads.consent.listener.interfaces.ConsentInfoUpdateListener
import com.google.android.ads.consent.listener.interfaces.UserConsentEventListener
import com.google.android.ads.consent.models.AdProviders
import com.google.android.ads.consent.preferences.UserConsentPreferences
import com.google.android.ads.consent.util.LogDebug
import com.google.android.ads.consent.util.SpannableText
import com.google.android.ads.consent.util.UserConsentSession
import com.google.android.ads.consent.util.Utils
import com.google.android.ads.consent.widget.VectorDrawableShape
import com.google.android.material.bottomsheet.BottomSheetBehavior

import com.google.android.gms.ads.AdRequest
import androidx.appcompat.app.AppCompatDialog
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.garlevan.videomaker.util.FontUtil

import java.util.Locale

/**
 *          UserConsent is a collection package of utility methods related to consent mechanism
 *          by reducing the complexities of ConsentSDK
 *
 */
class UserConsent(private val context: Context?) {

    /**
     * Window currently opened by userConsentDialog, either an AppCompatDialog or a
     * BottomSheetDialog; it is reassigned on every call, and UserConsentButtonsListener dismisses
     * whatever it holds after any button press.
     */
    private var dialog: AppCompatDialog? = null
    /**
     * Sent as the only element of the array passed to requestConsentInfoUpdate.
     */
    var publisherId: String? = null
    /**
     * Opened by the privacy links on both the partners page and the disagree page.
     */
    var privacyUrl: String? = null
    /**
     * Read only through getAdGender, which setupAdRequest calls only after checking isAdGender;
     * both fields are private and are set together in setAdGender, so that check keeps the null
     * assertion from failing.
     */
    private var mAdGender: AdGender? = null
    private var isAdGender: Boolean? = false
    /**
     * When true, initUserConsentInformation registers testDeviceId and forces the EEA debug
     * geography before requesting the update.
     */
    var isDebugGeography: Boolean = false
    /**
     * Applies the DialogAnimation window animation, but only in DIALOG mode; the bottom sheet
     * ignores it.
     */
    var isShowingWindowWithAnimation: Boolean = false
    /**
     * Starts as a default style built from the context in init; Builder.build replaces it only
     * when a style was supplied.
     */
    var userConsentDialogStyle: UserConsentDialogStyle
    /**
     * Every read and write below goes through this; it is assigned in init and never cleared, so
     * the non-null assertions on it hold after construction.
     */
    private var sharedPreferences: SharedPreferences? = null
    /**
     * Keys inside the single private preferences file; setters write them and the request builders
     * read them back, so renaming a key makes earlier stored choices unreadable.
     */
    private val tagForUnderAgeOfConsentPreference: String = "is_tag_for_under_age_of_consent"
    private val tagForChildDirectedTreatmentPreference: String = "is_tag_for_child_directed_treatment"
    private val maxAdContentRatingPreference: String = "is_max_ad_content_rating"
    private val adContentRatingValuePreference: String = "ad_content_rating"
    private val adsPreference: String = "ads_preference"
    private val adsInformationPreference: String = "ads_information_preference"
    private val preferencesName: String = "preferencesName"
    /**
     * Holds the EEA flag, written only by setUserLocationFromInEea and read by
     * isUserLocationFromInEea, default false.
     */
    private val userStatus: String = "user_status"
    /**
     * Value written to adsPreference for a personalized choice, and the default that
     * isUserConsentPersonalizedAd returns when the key is unset.
     */
    var isPersonalized: Boolean? = true
    /**
     * Value written to adsPreference for a non-personalized choice and on revoke; as the default
     * in isUserConsentNonPersonalizedAd, an unset key makes that method return !false, which is
     * true.
     */
    var nonPersonalized: Boolean? = false
    /**
     * Passed to addTestDevice only when isDebugGeography is true.
     */
    var testDeviceId: String? = ""
    var logTag: String? = ""
    /**
     * Receives the date of each personalized or non-personalized choice, alongside the status
     * stored in sharedPreferences.
     */
    var userConsentPreferences: UserConsentPreferences
    /**
     * Chooses how userConsentDialog presents its layout; null makes it report "No window mode set"
     * to the listener instead of showing anything.
     */
    private var windowMode: WindowMode? = null

    /* Initialize SharedPreferences */
    init {
        // initPreferences asserts the context is non-null, so constructing with a null context
        // throws here, before the remaining fields are assigned.
        sharedPreferences = initPreferences(context)

        // Both of these properties are declared non-null without initialisers, so they have to be
        // assigned in this block.
        userConsentPreferences = UserConsentPreferences.getInstance(context)

        userConsentDialogStyle = UserConsentDialogStyle(context)
    }

    /* Save and Update User Consent Status */
    private fun addUserConsentInformation(statusInfo: String?) {
        // Stores the status as a plain string; getUserConsentInformation reads it back and
        // checkUserConsent compares it with the ConsentStatus names. A null argument throws
        // through the assertion.
        sharedPreferences!!.edit().putString(adsInformationPreference, statusInfo!!).apply()
    }

    /* Get the User Ad Rating Preference Value*/
    private fun getAdContentRatingValuePref(): String =
            sharedPreferences!!.getString(adContentRatingValuePreference, "").toString()

    /* Get the User Choice For Ad Gender*/
    private fun getAdGender(): Int = mAdGender!!.value!!

    /* Get App Name */
    private fun getAppName(context: Context?): String =
            context!!.applicationInfo.loadLabel(context.packageManager).toString()

    /* Get the App Icon */
    private fun getAppIcon(context: Context?): Drawable =
            context!!.packageManager.getApplicationIcon(context.applicationInfo)

    /* Initialize User Consent Information */
    private fun initUserConsentInformation(callback: UserConsentInformationCallback?) {
        // Asserting the context here means a null context fails before any network request starts.
        val consentInformation = ConsentInformation.getInstance(context!!)
        // The test device and geography are set before requestConsentInfoUpdate so that this same
        // request already uses the EEA debug location.
        if (isDebugGeography) {
            LogDebug.d("initUserConsentInformation", "$isDebugGeography \nEID: $testDeviceId")
            consentInformation.addTestDevice(testDeviceId)
            consentInformation.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA)
        }
        // The result arrives later through this listener; with a null callback both outcomes are
        // dropped and nothing is stored.
        consentInformation.requestConsentInfoUpdate(arrayOf(publisherId), object : ConsentInfoUpdateListener {
            // Hands back the ConsentInformation instance too, so the caller can query its location
            // flag without fetching it again.
            override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                callback?.onResult(consentInformation, consentStatus)
            }

            override fun onFailedToUpdateConsentInfo(reason: String) {
                callback?.onFailed(consentInformation, reason)
            }
        })
    }

    /* Check the User Ad Rating Preference max_ad_content_rating */
    private fun isMaxAdContentRatingPref(): Boolean {
        // Like the other two flag readers below, an unset key reads as false, so no optional extra
        // is sent until Builder.build or a setter writes the flag.
        return sharedPreferences!!.getBoolean(maxAdContentRatingPreference, false)
    }

    /* Check the User Ad request is tagForChildDirectedTreatment or not in Preferences */
    private fun isTagForChildDirectedTreatmentPref(): Boolean {
        return sharedPreferences!!.getBoolean(tagForChildDirectedTreatmentPreference, false)
    }

    /* Check the User Ad request is tagForUnderAgeOfConsent or not in Preferences */
    private fun isTagForUnderAgeOfConsentPref(): Boolean {
        return sharedPreferences!!.getBoolean(tagForUnderAgeOfConsentPreference, false)
    }

    /* Check the User ConsentStatus is personalized or not in Preferences */
    private fun isUserConsentPersonalizedAd(): Boolean {
        // An unset key returns isPersonalized, which is true by default.
        return sharedPreferences!!.getBoolean(adsPreference, isPersonalized!!)
    }

    /* Init Preferences */
    private fun initPreferences(context: Context?): SharedPreferences =
            context!!.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)

    /* Set the User Gender */
    private fun setAdGender(mAdGender: AdGender) {
        // Setting the flag before the value is harmless because both are set in this same call
        // before setupAdRequest can read them.
        this.isAdGender = true
        this.mAdGender = mAdGender
    }

    /* Setup Ad Request AdMob to Load Ads */
    private fun setupAdRequest(): AdRequest {
        // Summary of the current consent settings
        val consentDetails = "\n                              \n" +
                "-----------------------------\n" +
                "Personalized: (${isUserConsentPersonalizedAd()})\n" +
                "TagForChildDirectedTreatment: (${isTagForChildDirectedTreatmentPref()})\n" +
                "TagForUnderAgeOfConsent: (${isTagForUnderAgeOfConsentPref()})\n" +
                "MaxAdContentRating: (${isMaxAdContentRatingPref()} >> ${getAdContentRatingValuePref()})\n" +
                "-----------------------------"
        // Collects the AdMob network extras; it is attached to the builder only when the return
        // condition further down finds at least one of its three entries set.
        val bundle = Bundle()
        // Example: after a non-personalized choice adsPreference is false, this check returns
        // true, and the bundle gets "npa" = "1", which the AdMob adapter reads as a request for
        // non-personalized ads.
        if (isUserConsentNonPersonalizedAd()) {
            bundle.putString("npa", "1")
        }
        if (isTagForUnderAgeOfConsentPref())
            // Reached only when the flag is true, so the value put is always true.
            bundle.putBoolean("tag_for_under_age_of_consent", isTagForUnderAgeOfConsentPref())
        if (isMaxAdContentRatingPref())
            // The rating text is whatever Builder.build stored from its AdContentRating value.
            bundle.putString("max_ad_content_rating", getAdContentRatingValuePref())
        val adRequestBuilder = AdRequest.Builder()
        if (isTagForChildDirectedTreatmentPref())
            // As with the under-age flag, this line runs only when the preference is true, so the
            // tag passed is always true.
            adRequestBuilder.tagForChildDirectedTreatment(isTagForChildDirectedTreatmentPref())
        // isAdGender starts as false, so gender is added only after setAdGender, which only
        // Builder.build calls.
        if (isAdGender!!) {
            adRequestBuilder.setGender(getAdGender())
        }
        // Uses the same three checks as the bundle puts above, so the bundle is never attached
        // empty. Example: personalized choice stored, under-age and rating flags false, so the
        // plain build is returned with only the child-directed tag or gender on the builder.
        return if (isUserConsentNonPersonalizedAd() || isTagForUnderAgeOfConsentPref() || isMaxAdContentRatingPref()) {
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)
            adRequestBuilder.build()
        } else {
            adRequestBuilder.build()
        }
    }

    /* Update the User Consent PERSONALIZED or NON_PERSONALIZED in Preference */
    private fun updateUserConsentPersonalized(personalized: Boolean?) {
        // Writes the same key as setUserConsentPersonalizedAdPref; a null argument throws through
        // the assertion.
        sharedPreferences!!.edit().putBoolean(adsPreference, personalized!!).apply()
    }

    /******************** SETTERS ********************/
    fun setMaxAdContentRatingPref(isMaxAdContentRating: Boolean?) {
        // Each setter writes immediately with apply, so readers in this process see the new value
        // at once while the disk write finishes in the background; a null argument throws.
        sharedPreferences!!.edit().putBoolean(maxAdContentRatingPreference, isMaxAdContentRating!!).apply()
    }

    fun setAdContentRatingValuePref(adContentRatingValue: String?) {
        // Read by setupAdRequest only while the max-rating flag is true.
        sharedPreferences!!.edit().putString(adContentRatingValuePreference, adContentRatingValue!!).apply()
    }

    /**
     * Both tag setters are called by Builder.build on every build, so a later build overwrites
     * earlier values, with false when the builder option was not set.
     */
    fun setTagForUnderAgeOfConsentPref(isTagForUnderAgeOfConsent: Boolean?) {
        sharedPreferences!!.edit().putBoolean(tagForUnderAgeOfConsentPreference, isTagForUnderAgeOfConsent!!).apply()
    }

    fun setTagForChildDirectedTreatmentPref(isTagForChildDirectedTreatment: Boolean?) {
        sharedPreferences!!.edit().putBoolean(tagForChildDirectedTreatmentPreference, isTagForChildDirectedTreatment!!).apply()
    }

    fun setUserConsentPersonalizedAdPref(personalized: Boolean?) {
        sharedPreferences!!.edit().putBoolean(adsPreference, personalized!!).apply()
    }

    /**
     * Read only when userConsentDialog runs, so changing it affects the next window, not one
     * already showing.
     */
    fun setShowingWindowMode(windowMode: WindowMode?) {
        this.windowMode = windowMode
    }

    /***************************************************/
    /******************** PUBLIC **********************/

    /**
     * Request the consent information with the Publisher id and check the User Geography Location
     * @param userConsentEventListener -> to handle different status of the user consent information
     */
    fun checkUserConsent(userConsentEventListener: UserConsentEventListener?) {
        // The stored status string decides the path: only UNKNOWN triggers a network request, and
        // if the stored string matches none of the three names the listener is never called.
        if (getUserConsentInformation() == ConsentStatus.UNKNOWN.name) {
            initUserConsentInformation(object : UserConsentInformationCallback() {
                // Nothing is stored on failure, so the stored status stays UNKNOWN and the next
                // call requests again.
                override fun onFailed(consentInformation: ConsentInformation, reason: String) {
                    userConsentEventListener?.onFailed(reason)
                }

                override fun onResult(consentInformation: ConsentInformation, consentStatus: ConsentStatus) {
                    // Only a fresh UNKNOWN status is acted on. If the update returns PERSONALIZED
                    // or NON_PERSONALIZED, that status is handed back and nothing is stored.
                    if (consentStatus == ConsentStatus.UNKNOWN) {
                        if (consentInformation.isRequestLocationInEeaOrUnknown) {
                            // The listener is not called here; the result reaches it later through
                            // UserConsentButtonsListener when the user presses a button.
                            userConsentDialog(userConsentEventListener)
                        } else {
                            // Outside the EEA the personalized choice is stored without showing
                            // the dialog, and the listener is called once with PERSONALIZED.
                            addUserConsentInformation(ConsentStatus.PERSONALIZED.name)
                            setUserConsentPersonalizedAdPref(isPersonalized)
                            userConsentPreferences!!.setUserConsentPersonalizedDate(Utils.getCurrentDate())
                            userConsentEventListener?.onResult(ConsentStatus.PERSONALIZED)
                        }
                    } else {
                        userConsentEventListener?.onResult(consentStatus)
                    }
                }
            })
        } else if (getUserConsentInformation() == ConsentStatus.PERSONALIZED.name) {
            userConsentEventListener?.onResult(ConsentStatus.PERSONALIZED)
        } else if (getUserConsentInformation() == ConsentStatus.NON_PERSONALIZED.name) {
            userConsentEventListener?.onResult(ConsentStatus.NON_PERSONALIZED)
        }
    }

    /**
     * AdRequest.Builder
     * @return to load the Ad according to User Consent Answer
     */
    fun getAdMobRequest(): AdRequest {
        // Adds only the npa extra and ignores the child-directed, under-age, rating and gender
        // settings that getAdRequest applies. Example: with no stored choice,
        // isUserConsentNonPersonalizedAd returns true, so this branch runs and npa is sent.
        return if (isUserConsentNonPersonalizedAd()) {
            val bundle = Bundle()
            bundle.putString("npa", "1")
            val builder = AdRequest.Builder()
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, bundle).build()
        } else {
            // Reached once adsPreference holds true, as after a personalized choice.
            AdRequest.Builder().build()
        }
    }

    /**
     * @return AdRequest to load the Ad according to User Consent Answer
     */
    fun getAdRequest(): AdRequest = setupAdRequest()

    /**
     * @return the stored consent user status
     */
    fun getUserConsentInformation(): String =
            sharedPreferences!!.getString(adsInformationPreference, ConsentStatus.UNKNOWN.name).toString()

    /**
     * @return true if the ads should be non-personalized
     * (an unset preference falls back to nonPersonalized)
     */
    fun isUserConsentNonPersonalizedAd(): Boolean =
            !sharedPreferences!!.getBoolean(adsPreference, nonPersonalized!!)

    /**
     * @return invoke true or false,
     * if the user location is from inside or outside of EEA region
     */
    fun isUserLocationFromInEea(): Boolean = sharedPreferences!!.getBoolean(userStatus, false)

    /* Save whether the user location is inside the EEA region */
    fun setUserLocationFromInEea(isInEea: Boolean) {
        // Stored with apply; nothing in the consent flow here calls this setter, so the flag
        // reflects only what callers write.
        sharedPreferences!!.edit().putBoolean(userStatus, isInEea).apply()
    }

    fun revokeUserConsent() {
        // Resetting the shared ConsentInformation status keeps it in step with the stored string
        // written next.
        val consentInformation = ConsentInformation.getInstance(context)
        consentInformation.consentStatus = ConsentStatus.UNKNOWN
        // With UNKNOWN stored, the next checkUserConsent requests an update again and may show the
        // consent window.
        addUserConsentInformation(ConsentStatus.UNKNOWN.toString())
        // Writes nonPersonalized, false by default, so isUserConsentNonPersonalizedAd returns true
        // and ads carry npa until a new choice is made.
        setUserConsentPersonalizedAdPref(nonPersonalized)
        // Clears the session agreement flag, matching what the non-personalized path of
        // updateUserConsent does.
        UserConsentSession.getInstance(context!!).setUserConfirmAgreement(false)
        // The confirmation toast is shown on every revoke, including when revoke is called
        // directly rather than from the dialog.
        Toast.makeText(context!!, context.resources.getString(R.string.revoke_consent_success),
                Toast.LENGTH_LONG).show()
    }

    fun revokeUserConsentDialog() {
        // Confirmation dialog in front of revokeUserConsent; only the positive button revokes.
        val builder = AlertDialog.Builder(context)
        builder.setMessage(context!!.resources.getString(R.string.dialog_msg_revoke_consent))

        // The dialog is closed before revoking, so the success toast appears after it has gone.
        builder.setPositiveButton(context!!.resources.getString(R.string.yes)) { dialog, _ ->
            dialog?.dismiss()
            dialog?.cancel()
            revokeUserConsent()
        }

        // The negative button only closes the dialog; stored consent is left unchanged.
        builder.setNegativeButton(context!!.resources.getString(R.string.no)) { dialog, _ ->
            dialog?.dismiss()
            dialog?.cancel()
        }

        val alertDialog = builder.create()
        // The animation attribute is set before show so that it applies to the opening of this
        // dialog.
        alertDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        alertDialog.show()
    }

    /**
     * Manually update the user consent status
     * @param consentStatus
     */
    fun updateUserConsent(consentStatus: ConsentStatus) {
        // Unlike the button listener, this path records no choice date and calls no listener; it
        // only sets the status, flag and session agreement.
        val consentInformation = ConsentInformation.getInstance(context)
        consentInformation.consentStatus = consentStatus
        // The status string is stored for every value, including UNKNOWN, while the personalized
        // flag changes only in the two cases below.
        addUserConsentInformation(consentStatus.toString())

        when (consentStatus) {
            // A personalized choice writes isPersonalized to adsPreference and marks the session
            // agreement as confirmed.
            ConsentStatus.PERSONALIZED -> {
                updateUserConsentPersonalized(isPersonalized)
                UserConsentSession.getInstance(context!!).setUserConfirmAgreement(true)
            }
            // A non-personalized choice writes nonPersonalized and marks the session agreement as
            // not confirmed.
            ConsentStatus.NON_PERSONALIZED -> {
                updateUserConsentPersonalized(nonPersonalized)
                UserConsentSession.getInstance(context!!).setUserConfirmAgreement(false)
            }
            else -> {
            }
        }
        // The resource string is used as a format template with the status text as its only
        // argument.
        val agreeMessage = context!!.resources.getString(R.string.user_accepts_ads)
        Toast.makeText(context, agreeMessage.format(consentStatus.toString()), Toast.LENGTH_LONG).show()
    }

    /**
     * User Consent Dialog to get permission from user to collect the data
     * @param listener to handle UserConsentEventListener
     */
    fun userConsentDialog(listener: UserConsentEventListener?) {
        // This single vertical container hosts one of three inflated pages at a time: consent,
        // partners or disagree; the span and the back and disagree buttons swap pages by clearing
        // it and adding another.
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        // Inflated without a parent, so its layout params come from the params passed to addView.
        val consentView = LayoutInflater.from(context).inflate(R.layout.eu_consent, null)
        val llContainer = consentView.findViewById<LinearLayout>(R.id.ll_eu_consent_container)
        val llTop = consentView.findViewById<LinearLayout>(R.id.eu_consent_top_ll)
        val consentTitle = consentView.findViewById<TextView>(R.id.eu_consent_title)
        val consentImg = consentView.findViewById<ImageView>(R.id.eu_consent_icon)
        val consentText: TextView = consentView.findViewById(R.id.eu_consent_text)
        val consentQuestion: TextView = consentView.findViewById(R.id.eu_consent_question)
        val consentChangeSetting: TextView = consentView.findViewById(R.id.eu_consent_change_setting)
        val consentPersonalizedAgree: Button = consentView.findViewById(R.id.eu_consent_personalized_agree)
        val consentDisAgree: Button = consentView.findViewById(R.id.btn_eu_consent_disagree)
        val consentRemoveAds: Button = consentView.findViewById(R.id.btn_eu_consent_remove_ads)

        // Partners page, listing the ad providers and a back arrow to the consent page.
        val partnersView = LayoutInflater.from(context).inflate(R.layout.eu_consent_partners, null)
        val llPContainer = partnersView.findViewById<LinearLayout>(R.id.provider_container_ll)
        val llPTop = partnersView.findViewById<LinearLayout>(R.id.provider_top_ll)
        val llPBottom = partnersView.findViewById<RelativeLayout>(R.id.provider_bottom_ll)
        val consentPTitle = partnersView.findViewById<TextView>(R.id.provider_title)
        val consentPImg = partnersView.findViewById<ImageView>(R.id.provider_icon)
        val consentPLabel: TextView = partnersView.findViewById(R.id.provider_label)
        val consentPPrivacy: TextView = partnersView.findViewById(R.id.provider_privacy)
        val providersListView: GridView = partnersView.findViewById(R.id.provider_list)
        val cnProviderImgBack: ImageView = partnersView.findViewById(R.id.provider_img_back)

        // Disagree page, offering the non-personalized option and a back arrow to the consent
        // page.
        val disAgreeView = LayoutInflater.from(context).inflate(R.layout.eu_consent_disagree, null)
        val llDContainer = disAgreeView.findViewById<LinearLayout>(R.id.disagree_container_ll)
        val llDTop = disAgreeView.findViewById<LinearLayout>(R.id.disagree_top_ll)
        val llDBottom = disAgreeView.findViewById<RelativeLayout>(R.id.disagree_bottom_ll)
        val consentDTitle = disAgreeView.findViewById<TextView>(R.id.disagree_title)
        val consentDImg = disAgreeView.findViewById<ImageView>(R.id.disagree_icon)
        val consentDText: TextView = disAgreeView.findViewById(R.id.disagree_text)
        val consentDPrivacy: TextView = disAgreeView.findViewById(R.id.disagree_privacy)
        val consentDNonPersonalizedAgree: Button = disAgreeView.findViewById(R.id.disagree_btn_non_personalized_agree)
        val cnDisAgreeImgBack: ImageView = disAgreeView.findViewById(R.id.disagree_img_back)

        // All three page titles show the app label from the package manager.
        consentTitle.text = getAppName(context)
        consentPTitle.text = getAppName(context)
        consentDTitle.text = getAppName(context)

        LogDebug.d("HEX_COLOR", userConsentDialogStyle!!.getDialogImgBackColor().toString())

        // Masking with 0x00ffffff drops the alpha byte before formatting. For example, 0xFF3F51B5
        // gives "#3f51b5" and 0xFF0000FF gives "#0000ff".
        val hexColor = "#%06x".format(userConsentDialogStyle!!.getDialogImgBackColor() and 0x00ffffff)

        // The tint combines the derived hex with the value 95 through Utils.setColorAlpha and
        // parses the result; both back arrows get the same tint.
        cnProviderImgBack.setColorFilter(Color.parseColor(Utils.setColorAlpha(hexColor, 95)))

        cnDisAgreeImgBack.setColorFilter(Color.parseColor(Utils.setColorAlpha(hexColor, 95)))

        // One listener class serves three buttons and tells them apart by view id, so these ids
        // must match the cases in UserConsentButtonsListener.onClick.
        consentPersonalizedAgree.setOnClickListener(UserConsentButtonsListener(listener))

        consentDNonPersonalizedAgree.setOnClickListener(UserConsentButtonsListener(listener))

        consentRemoveAds.setOnClickListener(UserConsentButtonsListener(listener))

        // Each provider's name and policy URL are copied from the ConsentInformation singleton
        // into AdProviders for the grid adapter.
        val providers = ArrayList<AdProviders>()
        val consentInformation = ConsentInformation.getInstance(context)

        for (provider in consentInformation.adProviders) {
            val name = provider.name
            val policyUrl = provider.privacyPolicyUrlString
            providers.add(AdProviders(name, policyUrl))
        }
        // The adapter receives the top bar colour so the provider list uses the same colour.
        val color = userConsentDialogStyle!!.getTopOfDialogBackgroundColor()
        val providerAdapter = AdProviderAdapter(providers, color)

        providersListView.adapter = providerAdapter

        consentQuestion.text = context!!.resources.getString(R.string.eu_consent_question)
        consentText.text = context!!.resources.getString(R.string.eu_consent_text)

        // Formatting with a fixed locale keeps these texts independent of the device locale.
        val formatLocale: Locale = Locale.ENGLISH
        consentDText.text = String.format(formatLocale,
                context.resources.getString(R.string.eu_consent_disagree_text),
                getAppName(context))

        val changeSetting = String.format(formatLocale, context.resources.getString(R.string.eu_consent_change_setting),
                getAppName(context))
        val learnMore = String.format(formatLocale, context.resources.getString(R.string.learn_more),
                getAppName(context))
        // Two lines of text; makeLinks below turns only the learnMore part into a clickable link.
        consentChangeSetting.text = "$changeSetting\n$learnMore"
        consentChangeSetting.setLinkTextColor(Color.RED)
        // Clicking the learnMore link swaps the consent page for the partners page.
        val spans = object : ClickableSpan() {
            override fun onClick(widget: View) {
                layout.removeAllViews()
                // The add is posted so it runs after the current click has been handled, not while
                // the span's own view is being removed.
                layout.post { layout.addView(partnersView, params) }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                // Link text is drawn without underline at 14 dp, converted to pixels with the
                // display metrics.
                ds.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, context.resources.displayMetrics)
                // The selectionStart check skips the substring when there is no selection, since
                // subSequence with -1 would throw.
                ds.color = if (consentChangeSetting.isPressed && consentChangeSetting.selectionStart != -1) {
                    val selection = consentChangeSetting.text.toString()
                    val selectionChars = selection.subSequence(consentChangeSetting.selectionStart, consentChangeSetting.selectionEnd)
                    val selectedText = selectionChars.toString()
                    when {
                        // While the learnMore text itself is pressed and selected, it gets this
                        // fixed colour; otherwise the style's link colour is used.
                        selectedText == learnMore -> Color.parseColor("#392781D2")
                        else -> userConsentDialogStyle!!.getDialogLinksColor()
                    }
                } else {
                    userConsentDialogStyle!!.getDialogLinksColor()
                }
            }
        }

        // The same label is set on both privacy links, and each opens privacyUrl in a browser.
        val posPrivacyText = "How ${getAppName(context)} uses your data"
        consentPPrivacy.setText(posPrivacyText, TextView.BufferType.SPANNABLE)
        consentDPrivacy.setText(posPrivacyText, TextView.BufferType.SPANNABLE)
        consentPPrivacy.setOnClickListener {
            Utils.openBrowser(context, privacyUrl)
        }
        consentDPrivacy.setOnClickListener {
            Utils.openBrowser(context, privacyUrl)
        }
        // Set Fonts
        for (font in arrayListOf(consentView, partnersView, disAgreeView)) {
            // Fonts are applied to all three pages up front, so pages swapped in later already
            // carry the style font.
            FontUtil.overrideFonts(context, font, userConsentDialogStyle!!.getDialogContentFont())
        }
        // Set Backgrounds
        llContainer.setBackgroundDrawable(VectorDrawableShape.setupShape(context)
                .backgroundColor(userConsentDialogStyle!!.getDialogBackgroundColor())
                .cornerRadius(userConsentDialogStyle!!.getDialogCornerRadius())
                .apply())

        llPContainer.setBackgroundDrawable(VectorDrawableShape.setupShape(context)
                .backgroundColor(userConsentDialogStyle!!.getDialogBackgroundColor())
                .cornerRadius(userConsentDialogStyle!!.getDialogCornerRadius())
                .apply())

        llDContainer.setBackgroundDrawable(VectorDrawableShape.setupShape(context)
                .backgroundColor(userConsentDialogStyle!!.getDialogBackgroundColor())
                .cornerRadius(userConsentDialogStyle!!.getDialogCornerRadius())
                .apply())

        // Top bars get a multi-colour or single-colour shape depending on the style, with only
        // their top corners rounded.
        val views = arrayListOf(llTop, llDTop, llPTop)

        for (view in views) {
            if (userConsentDialogStyle!!.isMultipleColors())
                view.setBackgroundDrawable(VectorDrawableShape.setupShape(context)
                        .backgroundColors(userConsentDialogStyle!!.getTopOfDialogBackgroundColors())
                        .cornerRadiusTop(userConsentDialogStyle!!.getDialogCornerRadius())
                        .apply())
            else
                view.setBackgroundDrawable(VectorDrawableShape.setupShape(context)
                        .backgroundColor(userConsentDialogStyle!!.getTopOfDialogBackgroundColor())
                        .cornerRadiusTop(userConsentDialogStyle!!.getDialogCornerRadius())
                        .apply())
        }

        // The bottom bars use a transparent fill, so only the rounding differs from the container
        // behind them.
        llPBottom.setBackgroundDrawable(VectorDrawableShape.setupShape(context)
                .backgroundColor(Color.TRANSPARENT)
                .cornerRadiusBottom(userConsentDialogStyle!!.getDialogCornerRadius())
                .apply())

        llDBottom.setBackgroundDrawable(VectorDrawableShape.setupShape(context)
                .backgroundColor(Color.TRANSPARENT)
                .cornerRadius(userConsentDialogStyle!!.getDialogCornerRadius())
                .apply())


        // Only these two buttons get style backgrounds; the disagree and remove-ads buttons keep
        // their layout styling.
        val buttons = arrayListOf(consentPersonalizedAgree, consentDNonPersonalizedAgree)

        for (button in buttons) {
            if (userConsentDialogStyle!!.isBtnMultipleColors())
                button.setBackgroundDrawable(VectorDrawableShape.setupShape(context)
                        .backgroundColors(userConsentDialogStyle!!.getBtnBackgroundColors())
                        .cornerRadius(userConsentDialogStyle!!.getBtnCornerRadius())
                        .apply())
            else
                button.setBackgroundDrawable(VectorDrawableShape.setupShape(context)
                        .backgroundColor(userConsentDialogStyle!!.getBtnBackgroundColor())
                        .cornerRadius(userConsentDialogStyle!!.getBtnCornerRadius())
                        .apply())
        }

        // Set Colors
        consentPersonalizedAgree.setTextColor(userConsentDialogStyle!!.getBtnTextColor())

        consentDNonPersonalizedAgree.setTextColor(userConsentDialogStyle!!.getBtnTextColor())

        consentTitle.setTextColor(userConsentDialogStyle!!.getTopOfDialogTitleColor())

        consentPTitle.setTextColor(userConsentDialogStyle!!.getTopOfDialogTitleColor())

        consentDTitle.setTextColor(userConsentDialogStyle!!.getTopOfDialogTitleColor())

        consentText.setTextColor(userConsentDialogStyle!!.getDialogContentTextColor())

        consentQuestion.setTextColor(userConsentDialogStyle!!.getDialogContentTextColor())

        consentChangeSetting.setTextColor(userConsentDialogStyle!!.getDialogContentTextColor())

        consentPLabel.setTextColor(userConsentDialogStyle!!.getDialogContentTextColor())

        consentDText.setTextColor(userConsentDialogStyle!!.getDialogContentTextColor())

        consentPPrivacy.setTextColor(userConsentDialogStyle!!.getDialogLinksColor())

        consentDPrivacy.setTextColor(userConsentDialogStyle!!.getDialogLinksColor())

        // Set Images
        if (userConsentDialogStyle!!.isDisplayIcon()) {
            consentImg.visibility = View.VISIBLE
            consentPImg.visibility = View.VISIBLE
            consentDImg.visibility = View.VISIBLE

            consentImg.setImageDrawable(getAppIcon(context))
            consentPImg.setImageDrawable(getAppIcon(context))
            consentDImg.setImageDrawable(getAppIcon(context))
        }

        //Set Texts
        consentPersonalizedAgree.text = userConsentDialogStyle!!.getBtnPersonalizedIAgreeText()
        consentDNonPersonalizedAgree.text = userConsentDialogStyle!!.getBtnNonPersonalizedAgreeText()
        consentDisAgree.text = userConsentDialogStyle!!.getBtnPersonalizedDisagreeText()

        // Set Clickable Links
        val action: Array<String> = arrayOf(learnMore)
        // The action and span arrays are paired in the same order, one element each.
        val spansList: Array<ClickableSpan> = arrayOf(spans)
        SpannableText.makeLinks(consentChangeSetting, action, spansList)

        // The consent page is added before the window is created, so it is the first page shown.
        layout.addView(consentView, params)

        // When windowMode is null, nothing is shown and the listener is told of the failure.
        when (windowMode) {
            WindowMode.DIALOG -> {
                // DIALOG mode: full width, transparent window background so the rounded container
                // shows, and not cancelable, so only a button press closes it.
                dialog = AppCompatDialog(context!!, R.style.DialogTheme)
                dialog?.setContentView(layout)
                dialog?.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                dialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog?.setCancelable(false)
                if (isShowingWindowWithAnimation) {
                    dialog?.window!!.attributes.windowAnimations = R.style.DialogAnimation
                }
                dialog?.show()
            }
            WindowMode.SHEET_BOTTOM -> {
                // SHEET_BOTTOM mode: also not cancelable; once shown it is pushed to the expanded
                // state so the whole consent page is visible.
                dialog = BottomSheetDialog(context)
                dialog?.setCancelable(false)
                dialog?.setContentView(layout)
                dialog?.setOnShowListener { di ->
                    // Expand the bottom sheet once it is shown
                    Handler().postDelayed({
                        val bottomSheetDialog = di as BottomSheetDialog
                        // design_bottom_sheet is the Material library's id for the sheet container
                        // inside a BottomSheetDialog.
                        val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
                        val behavior = BottomSheetBehavior.from(bottomSheet)
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                    }, 0)
                }
                dialog?.show()
            }
            else -> listener?.onFailed("No window mode set")
        }

        // These page-swapping listeners are registered after the window is shown, which works
        // because they only run on later clicks.
        consentDisAgree.setOnClickListener {
            layout.removeAllViews()
            layout.post { layout.addView(disAgreeView, params) }
        }

        cnProviderImgBack.setOnClickListener {
            layout.removeAllViews()
            layout.post { layout.addView(consentView, params) }
        }

        cnDisAgreeImgBack.setOnClickListener {
            layout.removeAllViews()
            layout.post { layout.addView(consentView, params) }
        }
    }
    /***************************************************/

    /**
     * Builder to construct a configured UserConsent.
     */
    class Builder {
        /**
         * Collects settings and, in build, creates a new UserConsent each time rather than the
         * companion's cached instance.
         */
        private var userConsent: UserConsent? = null
        private var privacyUrl: String? = null
        private var publisherId: String? = null
        private var mAdGender: AdGender? = null
        private var windowMode: WindowMode? = null
        private var isTagForUnderAgeOfConsent: Boolean = false
        private var isDebugGeography: Boolean = false
        private var isWindowAnimation: Boolean = false
        private var isTagForChildDirectedTreatment: Boolean = false
        private var ctx: Context? = null
        private var userConsentDialogStyle: UserConsentDialogStyle? = null
        private var maxAdContentRating: AdContentRating? = null
        private var deviceId: String? = ""
        /**
         * Default log tag copied onto the built instance when setLog is not called.
         */
        private var logTag: String? = "ID_LOG"
        private var isMaxAdContentRating: Boolean? = false

        fun context(ctx: Context?): Builder {
            this.ctx = ctx
            return this
        }

        /**
         * The flag and the rating are set together, so the stored flag is true only when a rating
         * exists.
         */
        fun setMaxAdContentRating(rating: AdContentRating): Builder {
            isMaxAdContentRating = true
            maxAdContentRating = rating
            return this
        }

        /* Set the User Gender */
        fun setAdGender(gender: AdGender): Builder {
            this.mAdGender = gender
            return this
        }

        /* Enable the debug geography (EEA) for Testing */
        fun setDebugGeography(isDebugGeography: Boolean): Builder {
            this.isDebugGeography = isDebugGeography
            return this
        }

        /* Set the Log Tag for Debugging*/
        fun setLog(logTag: String?): Builder {
            this.logTag = logTag
            return this
        }

        /* Set the Privacy Url */
        fun setPrivacyUrl(privacyUrl: String?): Builder {
            this.privacyUrl = privacyUrl
            return this
        }

        /* Set the TestDeviceId to get UserLocation for Testing */
        fun setTestDeviceId(deviceId: String?): Builder {
            this.deviceId = deviceId
            return this
        }

        /* Set the Admob Publisher id */
        fun setPublisherId(publisherId: String?): Builder {
            this.publisherId = publisherId
            return this
        }

        /* Set the User Dialog Window Mode */
        fun setShowingWindowMode(mode: WindowMode): Builder {
            this.windowMode = mode
            return this
        }

        /* Set the User Dialog Window showing Animation */
        fun setShowingWindowWithAnimation(isWindowAnimation: Boolean): Builder {
            this.isWindowAnimation = isWindowAnimation
            return this
        }

        /* Set the User Dialog Style */
        fun setUserConsentStyle(dialogDialogStyle: UserConsentDialogStyle): Builder {
            this.userConsentDialogStyle = dialogDialogStyle
            return this
        }

        /* Set the User Age of Consent Preference*/
        fun setTagForUnderAgeOfConsent(isTagForUnderAgeOfConsent: Boolean): Builder {
            this.isTagForUnderAgeOfConsent = isTagForUnderAgeOfConsent
            return this
        }

        /* Set the User setTagForChildDirectedTreatment Preference*/
        fun setTagForChildDirectedTreatment(isTagForChildDirectedTreatment: Boolean): Builder {
            this.isTagForChildDirectedTreatment = isTagForChildDirectedTreatment
            return this
        }

        /* to Build the UserConsent Class Object*/
        fun build(): UserConsent {
            // A Builder used without context() fails here through the assertion.
            userConsent = UserConsent(ctx!!)
            userConsent?.privacyUrl = privacyUrl
            userConsent?.publisherId = publisherId
            userConsent?.isDebugGeography = isDebugGeography
            userConsent?.testDeviceId = deviceId
            userConsent?.logTag = logTag
            // The following preference writes happen on every build, overwriting stored values
            // with false or the builder's defaults when an option was not set.
            userConsent?.setMaxAdContentRatingPref(isMaxAdContentRating)
            userConsent?.setShowingWindowMode(windowMode)
            userConsent?.isShowingWindowWithAnimation = isWindowAnimation
            if (userConsentDialogStyle != null)
                // Without a supplied style the instance keeps the default style created in init.
                userConsent?.userConsentDialogStyle = userConsentDialogStyle!!
            userConsent?.setTagForUnderAgeOfConsentPref(isTagForUnderAgeOfConsent)
            // The rating is stored as its string form; without a rating this text is not sent,
            // because the max-rating flag was just written as false.
            userConsent?.setAdContentRatingValuePref("$maxAdContentRating")
            userConsent?.setTagForChildDirectedTreatmentPref(isTagForChildDirectedTreatment)
            // Gender is applied only when set, leaving isAdGender false otherwise.
            if (mAdGender != null)
                userConsent?.setAdGender(mAdGender!!)
            return userConsent!!
        }
    }

    /**
     * Handles the consent dialog buttons and stores the user's choice
     *
     */
    inner class UserConsentButtonsListener internal constructor(private var userConsentEventListener: UserConsentEventListener?) : View.OnClickListener {
        /**
         * Dispatches on the clicked view's id; a null view throws through the assertion.
         */
        override fun onClick(v: View?) {
            when (v!!.id) {
                // Personalized: updates the SDK status and the stored string, writes
                // isPersonalized, records the date, then reports PERSONALIZED.
                R.id.eu_consent_personalized_agree -> {
                    val consentInformation = ConsentInformation.getInstance(context)
                    consentInformation.consentStatus = ConsentStatus.PERSONALIZED
                    addUserConsentInformation(ConsentStatus.PERSONALIZED.name)
                    setUserConsentPersonalizedAdPref(isPersonalized)
                    userConsentPreferences!!.setUserConsentPersonalizedDate(Utils.getCurrentDate())
                    userConsentEventListener?.onResult(ConsentStatus.PERSONALIZED)
                }
                // Non-personalized: the same steps with nonPersonalized and its own date record,
                // then reports NON_PERSONALIZED.
                R.id.disagree_btn_non_personalized_agree -> {
                    val consentInformation = ConsentInformation.getInstance(context)
                    consentInformation.consentStatus = ConsentStatus.NON_PERSONALIZED
                    addUserConsentInformation(ConsentStatus.NON_PERSONALIZED.name)
                    setUserConsentPersonalizedAdPref(nonPersonalized)
                    userConsentPreferences!!.setUserConsentNonPersonalizedDate(Utils.getCurrentDate())
                    userConsentEventListener?.onResult(ConsentStatus.NON_PERSONALIZED)
                }
                // Remove ads stores no choice: the status stays UNKNOWN and is handed back.
                R.id.btn_eu_consent_remove_ads -> userConsentEventListener?.onResult(ConsentStatus.UNKNOWN)
            }
            // Every button using this listener closes the dialog.
            if (dialog != null && dialog!!.isShowing) {
                // Checking isShowing first avoids dismissing a window that has already been
                // closed.
                dialog!!.dismiss()
            }
        }

    }

    /**
     * Shared UserConsent instance and ad request helper
     */
    companion object {

        /**
         * Cached instance created by the first getInstance call; the context passed to later calls
         * is ignored.
         */
        private var userConsent: UserConsent? = null

        fun getInstance(context: Context?): UserConsent {
            // Check and create happen while holding both the companion's lock and the class
            // object's lock, so concurrent first calls produce a single instance.
            synchronized(this) {
                synchronized(UserConsent::class.java) {
                    if (userConsent == null) {
                        userConsent = UserConsent(context)
                    }
                }
                return userConsent!!
            }
        }

        fun getAdRequest(context: Context?): AdRequest {
            // Builds a fresh instance each call; it reads the stored preferences, but its
            // isAdGender is false, so the request never carries a gender.
            return UserConsent(context).setupAdRequest()
        }
    }


}
