/*
 * Runs the first-run agreement screen. It shows accept text with two links: the terms label opens
 * an agreement dialog and the privacy label opens FastWebViewActivity. The accept button works
 * only when CheckNetwork reports online. It then disables itself, shows a spinner and calls
 * checkUserConsent inherited from UserConsentActivity. Both consent callbacks, error or result,
 * save the agreement flag in SessionManager and go to ComponentsActivity through goToActivity,
 * which finishes this screen.
 */
package com.garlevan.videomaker.ui.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.google.android.ads.consent.ConsentStatus
import com.google.android.ads.consent.util.CheckNetwork
import com.garlevan.videomaker.R
import com.garlevan.videomaker.permissions.InitPermissions
import com.garlevan.videomaker.preferences.SessionManager
import com.garlevan.videomaker.util.Constants
import com.garlevan.videomaker.util.FontUtil
import com.garlevan.videomaker.util.Utils
import unnamed.StyledToasts

class WelcomeActivity : UserConsentActivity() {

    /**
     * Assigned in onCreate before the spans are built. The spans read it while drawing, so it must
     * not be touched earlier.
     */
    lateinit var checkBoxAcceptText: TextView
    var btnAccept: Button? = null

    /**
     * Change Activity
     *
     * @param activityClass Activity Class
     */
    private fun goToActivity(activityClass: Class<*>) {
        // The permission list from the InitPermissions singleton travels under the
        // "PERMISSION_LIST" extra. Finishing keeps back from returning to the welcome screen.
        startActivity(
            Intent(this, activityClass)
                .putExtra("PERMISSION_LIST", InitPermissions.getInstance(this).list))
        finish()
    }

    /**
     * A new Dialog is built on every tap of the terms link. Any Throwable raised while building or
     * showing it is caught and only printed, so a failure leaves no dialog and no message.
     */
    private fun showTermsDialog() {
        try {
            val privacyPolicyLabel: String = resources.getString(R.string.privacy_policy_label)
            // The privacy label is substituted into the agreement template's format placeholder.
            // That makes the label text appear inside the message, where makeLinks can find it.
            val message = String.format(resources.getString(R.string.dialog_agreement_msg), privacyPolicyLabel)
            val dialog = Dialog(this)
            val dialogContent = layoutInflater.inflate(R.layout.dialog_agreement, null)
            val textAgreementView = dialogContent.findViewById<TextView>(R.id.valueAgreementMsg)
            val buttonOk = dialogContent.findViewById<Button>(R.id.btnOk)
            textAgreementView.setTextColor(Color.parseColor("#3C3F41"))
            // View.post defers the font override. On a view not yet attached, the runnable waits
            // until the dialog content is attached, so the fonts apply to the final view tree.
            dialogContent.post(object : Runnable {
                override fun run() {
                    FontUtil.overrideFonts(this@WelcomeActivity, dialogContent, "fonts/HacenTunisiaLt.ttf")
                }
            })
            textAgreementView.text = message
            // Without LinkMovementMethod, taps on the ClickableSpan would not reach its onClick.
            textAgreementView.movementMethod = LinkMovementMethod.getInstance()
            dialog.setContentView(dialogContent)
            // A null window throws here, and the outer catch absorbs it.
            val window = dialog.window!!
            window.attributes.windowAnimations = R.style.DialogAnimation
            textAgreementView.setLinkTextColor(Color.BLACK)
            val privacyClickableSpan = object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = true
                    val color: Int
                    // The pressed color depends on textAgreementView's selection. It is dark gray
                    // only when the selected text equals the label. Every other case draws red.
                    if (textAgreementView.isPressed) {
                        if (textAgreementView.selectionStart != -1) {
                            val text = textAgreementView.text.toString()
                            // The selection offsets index into the displayed text. For example, if
                            // "Privacy Policy" sits at offsets 20 to 34, substring(20, 34) yields
                            // the label.
                            val selectedWord = text.substring(textAgreementView.selectionStart, textAgreementView.selectionEnd)
                            color = if (selectedWord == privacyPolicyLabel) Color.DKGRAY else Color.RED
                        } else {
                            color = Color.RED
                        }
                    } else {
                        color = Color.RED
                    }
                    ds.color = color
                }

                override fun onClick(widget: View) {
                    // FLAG_ACTIVITY_NEW_TASK launches the web view from the dialog's link context.
                    startActivity(
                        Intent(this@WelcomeActivity, FastWebViewActivity::class.java)
                            .putExtra("fast_web_view_title", resources.getString(R.string.privacy_policy_label))
                            .putExtra("fast_web_view_url", Constants.PRIVACY_POLICY_URL)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }
            }
            // makeLinks pairs the label and span arrays by index; here one label gets one span.
            Utils.makeLinks(textAgreementView, arrayOf(privacyPolicyLabel), arrayOf(privacyClickableSpan))
            buttonOk.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    dialog.dismiss()
                }
            })
            // isDestroyed needs API 17. Below that, the dialog is built but never shown. The
            // destroyed check avoids showing a dialog for a dead activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !isDestroyed) {
                dialog.show()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.changeStatusBarColor(this)
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out)
        setContentView(R.layout.activity_welcome)
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out)
        // Applied after setContentView so it reaches every inflated view; it uses a different font
        // asset and size from the dialog.
        Utils.deepChangeTextColor(this, window.decorView as ViewGroup, "fonts/mahdi_font.ttf", 9f)
        checkBoxAcceptText = findViewById<TextView>(R.id.checkBoxAcceptText)
        btnAccept = findViewById<Button>(R.id.btnAccept)
        val termsOfUse = resources.getString(R.string.terms_label)
        val privacyPolicy = resources.getString(R.string.privacy_policy_label)
        // Each span's updateDrawState sets its own color, which takes the place of this link color
        // for those spans.
        checkBoxAcceptText.setLinkTextColor(Color.WHITE)
        // The terms link draws yellow by default. It draws white only while the text view is
        // pressed and the selected text equals the terms label. The early return keeps the final
        // yellow assignment from overwriting white.
        val termsClickableSpan = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                if (checkBoxAcceptText.isPressed) {
                    if (checkBoxAcceptText.selectionStart != -1) {
                        val text = checkBoxAcceptText.text.toString()
                        val selectedWord = text.substring(checkBoxAcceptText.selectionStart, checkBoxAcceptText.selectionEnd)
                        if (selectedWord == termsOfUse) {
                            ds.color = Color.WHITE
                            return
                        }
                    }
                }
                ds.color = Color.YELLOW
            }

            override fun onClick(widget: View) {
                showTermsDialog()
            }
        }
        // Follows the same color rule as the terms span, but compares against the privacy label
        // and opens the privacy web view on click.
        val privacyPolicyClickableSpan = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                if (checkBoxAcceptText.isPressed) {
                    if (checkBoxAcceptText.selectionStart != -1) {
                        val text = checkBoxAcceptText.text.toString()
                        val selectedWord = text.substring(checkBoxAcceptText.selectionStart, checkBoxAcceptText.selectionEnd)
                        if (selectedWord == privacyPolicy) {
                            ds.color = Color.WHITE
                            return
                        }
                    }
                }
                ds.color = Color.YELLOW
            }

            override fun onClick(widget: View) {
                startActivity(
                    Intent(this@WelcomeActivity, FastWebViewActivity::class.java)
                        .putExtra("fast_web_view_title", resources.getString(R.string.privacy_policy_label))
                        .putExtra("fast_web_view_url", Constants.PRIVACY_POLICY_URL)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }
        // Labels and spans pair by index: termsOfUse with termsClickableSpan, privacyPolicy with
        // privacyPolicyClickableSpan.
        Utils.makeLinks(checkBoxAcceptText, arrayOf(termsOfUse, privacyPolicy), arrayOf(termsClickableSpan, privacyPolicyClickableSpan))
        findViewById<View>(R.id.btnAccept).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val checkNetwork = CheckNetwork.getInstance(this@WelcomeActivity)
                if (checkNetwork.isOnline) {
                    // Disabling the tapped button blocks a second consent request while one is
                    // running. It is never re-enabled because both callbacks finish the activity.
                    view.isEnabled = false
                    val progressBar = findViewById<ProgressBar>(R.id.progressBarLoading)
                    progressBar.visibility = View.VISIBLE
                    checkUserConsent(object : OnUserConsentCallback {
                        override fun onUserConsentError(reason: String) {
                            val progressBar = findViewById<ProgressBar>(R.id.progressBarLoading)
                            progressBar.visibility = View.INVISIBLE
                            // An error is handled the same as a result: the flag is saved and
                            // navigation continues.
                            SessionManager.getInstance().setUserConfirmAgreement(true)
                            goToActivity(ComponentsActivity::class.java)
                        }

                        // The ConsentStatus value is not inspected; every status leads to the same
                        // path.
                        override fun onUserConsentResult(consentStatus: ConsentStatus) {
                            val progressBar = findViewById<ProgressBar>(R.id.progressBarLoading)
                            progressBar.visibility = View.INVISIBLE
                            SessionManager.getInstance().setUserConfirmAgreement(true)
                            goToActivity(ComponentsActivity::class.java)
                        }
                    })
                } else {
                    // Offline, only a long message is shown. The button stays enabled for a retry,
                    // and no flag is saved.
                    StyledToasts.a(this@WelcomeActivity, resources.getString(R.string.no_network_found_txt), Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * Plays the exit animation that pairs with the enter animation set in onCreate.
     */
    public override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.nothing, R.anim.trans_right_out)
        finish()
    }
}
