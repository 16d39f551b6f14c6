/*
 * Shows a settings screen where the user picks personalized or non-personalized ads, and saves
 * that choice. onCreate builds a UserConsent from the privacy URL and publisher ID that start puts
 * in the intent. It fills two explanatory paragraphs with link spans: one opens a dialog listing
 * ad providers and the other opens the privacy URL in a browser. It also reads back the stored
 * status to tick one checkbox and wires the listeners. Changing either checkbox enables the revoke
 * button, and pressing it asks for confirmation. On "Yes" it stores the status, stamps the date in
 * UserConsentPreferences, refreshes the date labels and disables the button again half a second
 * later.
 */
package com.google.android.ads.consent.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat

import com.google.android.ads.consent.AdProvider
import com.google.android.ads.consent.ConsentInformation
import com.google.android.ads.consent.ConsentStatus
import com.google.android.ads.consent.R
import com.google.android.ads.consent.adapters.AdProviderAdapter
import com.google.android.ads.consent.models.AdProviders
import com.google.android.ads.consent.preferences.UserConsentPreferences
import com.google.android.ads.consent.util.SpannableText
import com.google.android.ads.consent.util.Utils
import com.google.android.ads.consent.widget.CustomToolbar

import com.garlevan.videomaker.util.FontUtil

class UserConsentSettingsActivity : AppCompatActivity() {

    /**
     * The views are nullable vars because they are only looked up inside the extras branch of
     * onCreate. Later code dereferences most of them with !!, so calling those paths before
     * onCreate has found them throws.
     */
    private var checkBoxPersonalizedAds: CheckBox? = null
    private var checkBoxNonPersonalizedAds: CheckBox? = null
    private var btnRevokeConsent: Button? = null
    private var tvDatePersonalizedAds: TextView? = null
    private var tvDateNonPersonalizedAds: TextView? = null
    private var tvTextPersonalizedAds: TextView? = null
    private var tvTextNonPersonalizedAds: TextView? = null
    /**
     * Built in onCreate. It supplies the stored status when the screen opens, receives the new
     * status on confirmation, and its animation flag decides how the confirm dialog appears.
     */
    private var userConsent: UserConsent? = null
    private var userConsentPreferences: UserConsentPreferences? = null
    /**
     * Becomes true after a personalized choice is saved and false after a non-personalized one.
     */
    private var isAlreadyUpdated: Boolean = false //set false as first initialization of consent value

    companion object {
        /**
         * The two extra keys must match the ones onCreate reads. A missing extra comes back as
         * null there and is passed on unchanged to the builder and, for the URL, to openBrowser.
         */
        fun start(context: Context, privacyUrl: String, publisherId: String) {
            val intent = Intent(context, UserConsentSettingsActivity::class.java)
                .putExtra("extra_key_privacy_url", privacyUrl)
                .putExtra("extra_key_publisher_id", publisherId)

            context.startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_eu_consent_settings)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        val toolbar =
            findViewById<View>(R.id.toolbar) as CustomToolbar
        setSupportActionBar(toolbar)
        // The title, up arrow and toolbar text styling are applied only once the toolbar has been
        // accepted as the action bar. The home arrow is handled in onOptionsItemSelected.
        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
            supportActionBar?.title = resources.getString(R.string.consent_settings)
            Utils.deepChangeTextColor(this, toolbar, "fonts/Cocon-Next-Arabic.ttf")
        }

        // Without extras the layout is shown but nothing is wired: no texts, links, listeners or
        // dates are set, and every field stays null.
        val extras = intent.extras
        if (extras != null) {
            val privacyUrl = extras.getString("extra_key_privacy_url")
            val publisherId = extras.getString("extra_key_publisher_id")

            // setShowingWindowWithAnimation(true) is what later makes confirmDialog apply its
            // window animation.
            userConsent = UserConsent.Builder()
                .context(this)
                .setPrivacyUrl(privacyUrl)
                .setPublisherId(publisherId)
                .setTestDeviceId("B3EEABB8EE11C2BE770B684D95219ECB")
                .setLog(UserConsentSettingsActivity::class.java.name)
                .setDebugGeography(true)
                .setTagForChildDirectedTreatment(true)
                .setShowingWindowWithAnimation(true)
                .build()

            checkBoxPersonalizedAds =
                findViewById<View>(R.id.radio_btn_personalized_ads) as CheckBox
            checkBoxNonPersonalizedAds =
                findViewById<View>(R.id.radio_btn_non_personalized_ads) as CheckBox
            btnRevokeConsent = findViewById<View>(R.id.btn_revoke_consent) as Button
            tvDatePersonalizedAds =
                findViewById<View>(R.id.tv_date_personalized_ads) as TextView
            tvDateNonPersonalizedAds =
                findViewById<View>(R.id.tv_date_non_personalized_ads) as TextView
            tvTextPersonalizedAds =
                findViewById<View>(R.id.tv_text_personalized_ads) as TextView
            tvTextNonPersonalizedAds =
                findViewById<View>(R.id.tv_text_non_personalized_ads) as TextView
            // Both strings are inserted into the paragraphs and then passed to makeLinks as the
            // link text. updateDrawState also compares the current selection against them, so each
            // must appear verbatim in its formatted paragraph.
            val providerText = resources.getString(R.string.personal_ads_link)
            val privacyLink = String.format(
                resources.getString(R.string.non_personal_ads_link),
                resources.getString(R.string.privacy_policy)
            )

            //fill in text for paragraph personalized ads
            if (tvTextPersonalizedAds != null) {
                val personalizedAdsText =
                    String.format(resources.getString(R.string.personal_ads_text), providerText)
                tvTextPersonalizedAds!!.text = personalizedAdsText
            }

            //fill in text for paragraph non personalized ads
            if (tvTextNonPersonalizedAds != null) {
                // Unlike the personalized paragraph, this one uses the layout's own text as the
                // format pattern. That text must therefore carry a placeholder for privacyLink, or
                // the link text will not be in the paragraph.
                var nonPersonalizedAdsText = tvTextNonPersonalizedAds!!.text.toString()
                nonPersonalizedAdsText = String.format(nonPersonalizedAdsText, privacyLink)
                tvTextNonPersonalizedAds!!.text = nonPersonalizedAdsText
            }

            val clickTextPartPersonalizedAds: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    providerDialog()
                }

                // Each redraw removes the underline and sets 14sp converted to pixels. For
                // example, with a scale factor of 2 this gives 28px. The darker colour is used
                // only while the view is pressed and the selection covers exactly providerText.
                override fun updateDrawState(ds: TextPaint) { // override updateDrawState
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false // set to false to remove underline
                    ds.textSize = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP,
                        14f,
                        resources.displayMetrics
                    )
                    // darker color while the link part is pressed
                    val tempTextColor = if (!tvTextPersonalizedAds!!.isPressed ||
                        tvTextPersonalizedAds!!.selectionStart == -1
                    )
                        "#2781D2"
                    else {
                        // When the selection is only a caret, start equals end and substring
                        // returns "". That never equals providerText, so the normal colour is
                        // kept.
                        if (tvTextPersonalizedAds!!.text.toString()
                                .substring(
                                    tvTextPersonalizedAds!!.selectionStart,
                                    tvTextPersonalizedAds!!.selectionEnd
                                ) == providerText
                        )
                            "#2E409F"
                        else
                            "#2781D2"
                    }
                    ds.color = Color.parseColor(tempTextColor)
                }
            }


            val clickTextPartNonPersonalizedAds: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Opens the privacy URL taken from the extras, not one derived from the link
                    // text.
                    Utils.openBrowser(this@UserConsentSettingsActivity, privacyUrl)
                }

                override fun updateDrawState(ds: TextPaint) { // override updateDrawState
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false // set to false to remove underline
                    ds.textSize = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP,
                        14f,
                        resources.displayMetrics
                    )
                    // darker color while the link part is pressed
                    val tempTextColor = if (!tvTextNonPersonalizedAds!!.isPressed ||
                        tvTextNonPersonalizedAds?.selectionStart == -1
                    )
                        "#2781D2"
                    else {
                        if (tvTextNonPersonalizedAds?.text.toString()
                                .substring(
                                    tvTextNonPersonalizedAds!!.selectionStart,
                                    tvTextNonPersonalizedAds!!.selectionEnd
                                ) == privacyLink
                        )
                            "#2E409F"
                        else
                            "#2781D2"
                    }
                    ds.color = Color.parseColor(tempTextColor)
                }
            }

            //set span for link personal ads
            SpannableText.makeLinks(tvTextPersonalizedAds!!, arrayOf(providerText),
                arrayOf<ClickableSpan>(clickTextPartPersonalizedAds)
            )

            //set span for link non personal ads
            SpannableText.makeLinks(tvTextNonPersonalizedAds!!, arrayOf(privacyLink),
                arrayOf<ClickableSpan>(clickTextPartNonPersonalizedAds)
            )

            //validation for check box personalized or non personalized ads
            if (userConsent!!.getUserConsentInformation() == ConsentStatus.PERSONALIZED.toString()) {
                checkBoxPersonalizedAds?.isChecked = true
                checkBoxNonPersonalizedAds?.isChecked = false
            } else {
                checkBoxPersonalizedAds?.isChecked = false
                checkBoxNonPersonalizedAds?.isChecked = true
            }

            // Checking one box unchecks the other. Its listener also runs and calls
            // setEnableBtnRevokeConsent again, which is harmless. Tapping the ticked box leaves
            // both unchecked, and confirmDialog then saves nothing.
            checkBoxPersonalizedAds?.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked)
                    checkBoxNonPersonalizedAds?.isChecked = false
                setEnableBtnRevokeConsent()
            }

            checkBoxNonPersonalizedAds?.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked)
                    checkBoxPersonalizedAds?.isChecked = false
                setEnableBtnRevokeConsent()
            }

            btnRevokeConsent?.setOnClickListener { confirmDialog() }

            //initialize user consent preferences
            userConsentPreferences = UserConsentPreferences.getInstance(this)

            updateCurrentDate()
        }
    }

    /**
     * Formats each stored date into the date string resource for its label. Both labels use the
     * same pattern. If the preferences are still null, String.format receives null and prints
     * "null". It is called at the end of onCreate and after every saved choice in confirmDialog.
     */
    fun updateCurrentDate(){

        if (tvDatePersonalizedAds != null) {
            val updatedPersonalizedAdsText = String.format(
                resources.getString(R.string.personal_ads_date),
                userConsentPreferences?.userConsentPersonalizedDate
            )
            tvDatePersonalizedAds!!.text = updatedPersonalizedAdsText
        }

        if (tvDateNonPersonalizedAds != null) {
            val updatedPersonalizedAdsText = String.format(
                resources.getString(R.string.personal_ads_date),
                userConsentPreferences?.userConsentNonPersonalizedDate
            )
            tvDateNonPersonalizedAds!!.text = updatedPersonalizedAdsText
        }
    }

    /**
     * Builds a new dialog on every click of the provider link. It takes each AdProvider from the
     * ConsentInformation instance, copies the name and privacy policy URL into an AdProviders
     * entry, and shows them in a grid. An empty provider list simply leaves the grid empty.
     */
    private fun providerDialog() {
        val dialogProvider: Dialog =
            Dialog(this, R.style.DialogTheme)
        val inflate: LayoutInflater = LayoutInflater.from(this)
        val viewProvider: View = inflate.inflate(
            R.layout.eu_consent_partners,
            null
        )

        val providerTitle: TextView = viewProvider.findViewById(R.id.provider_title)
        val providerIcon: ImageView = viewProvider.findViewById(R.id.provider_icon)
        val providerLabel: TextView = viewProvider.findViewById(R.id.provider_label)
        val providerPrivacy: TextView =
            viewProvider.findViewById(R.id.provider_privacy)
        val providerList: GridView = viewProvider.findViewById(R.id.provider_list)
        val imgBack: ImageView = viewProvider.findViewById(R.id.provider_img_back)

        //hide provider icon and tint the close button dark gray
        providerIcon.visibility = View.GONE
        // The close icon is swapped in and tinted dark gray so it shows against the dialog's light
        // content. Tapping it only dismisses this dialog.
        imgBack.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_close_white_24dp))
        imgBack.setColorFilter(Color.DKGRAY)

        //back to previous dialog
        imgBack.setOnClickListener { dialogProvider.dismiss() }

        //display advertising partners
        var adsProviders: ArrayList<AdProviders> = ArrayList()
        val consentInstance = ConsentInformation.getInstance(this)
        for (adProvider: AdProvider in consentInstance.adProviders) {
            val adsPartnerName: String = adProvider.name
            val adsPartnerUrl: String = adProvider.privacyPolicyUrlString
            adsProviders.add(
                AdProviders(
                    adsPartnerName, adsPartnerUrl
                )
            )
        }
        val adapterEuConsentProvider =
            AdProviderAdapter(
                adsProviders, Color.RED
            )
        providerList.adapter = adapterEuConsentProvider

        // Fonts are overridden on the inflated view before it becomes the content, so every text
        // view in the grid's parent layout is restyled.
        FontUtil.overrideFonts(this, viewProvider, "fonts/Roboto-Regular.ttf")
        dialogProvider.setContentView(viewProvider)
        // The window is made full width and wraps its height. A transparent window background lets
        // the layout's own background and corners show. window is non-null here because
        // setContentView has been called.
        dialogProvider.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialogProvider.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogProvider.setCancelable(true)
        dialogProvider.show()
    }


    /**
     * Only ever enables the button; disabling happens in confirmDialog after a delay. It throws if
     * the button field was never set.
     */
    private fun setEnableBtnRevokeConsent() {
        if (!btnRevokeConsent!!.isEnabled) btnRevokeConsent?.isEnabled = true
    }

    /**
     * In the "Yes" handler the personalized box is checked first; the listeners keep both boxes
     * from being ticked at once. If neither box is ticked, no status or date is saved and the
     * button stays enabled. "No" just cancels.
     */
    private fun confirmDialog() {
        val builder = AlertDialog.Builder(this)
            .setMessage("Are you sure to want update consent?")
            .setNegativeButton("No", DialogInterface.OnClickListener { dialog, _ -> dialog?.cancel() })
            .setPositiveButton("Yes",
                DialogInterface.OnClickListener { dialog, _ ->
                    if (checkBoxPersonalizedAds!!.isChecked){
                        userConsent?.updateUserConsent(ConsentStatus.PERSONALIZED)
                        userConsentPreferences!!.userConsentPersonalizedDate = Utils.getCurrentDate()
                        updateCurrentDate()
                        isAlreadyUpdated = true
                    } else if (checkBoxNonPersonalizedAds!!.isChecked) {
                        userConsent?.updateUserConsent(ConsentStatus.NON_PERSONALIZED)
                        userConsentPreferences!!.userConsentNonPersonalizedDate = Utils.getCurrentDate()
                        updateCurrentDate()
                        isAlreadyUpdated = false
                    }

                    //delay time for revoke consent 500ms, only once a choice is stored
                    if (checkBoxPersonalizedAds!!.isChecked || checkBoxNonPersonalizedAds!!.isChecked) Handler().postDelayed({
                        btnRevokeConsent?.isEnabled = false;
                    }, 500);

                    dialog?.dismiss()
                })
            .create()

        // Window attributes are set on the created dialog before show, so the animation style
        // applies to its first appearance.
        if (userConsent!!.isShowingWindowWithAnimation) builder.window!!.attributes.windowAnimations =
            R.style.DialogAnimation

        builder.show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home arrow closes the screen; the item is still passed to super, whose return value
        // is used.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
