/*
 * Shows an "about" screen as a vertical list of labelled rows and reacts to taps on those rows.
 * onCreate sets up the toolbar, fills aboutData in a fixed order and hands it to AboutAdapter;
 * RecyclerViewOnItemClick then maps each tapped position back to that order. Tapping a web row
 * opens a bottom sheet built in code, which offers to open the address in FastWebViewActivity or
 * through ShareUtil.openBrowser. Tapping the email row copies its text to the clipboard. Leaving
 * the screen, by the back key or the toolbar arrow, goes through onBackPressed so that the exit
 * animation is applied.
 */
package com.garlevan.videomaker.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garlevan.videomaker.R
import com.garlevan.videomaker.listener.OnItemsClickListener
import com.garlevan.videomaker.listener.RecyclerItemClickListener
import com.garlevan.videomaker.ui.adapters.AboutAdapter
import com.garlevan.videomaker.ui.adapters.AboutOptionsAdapter
import com.garlevan.videomaker.ui.model.AboutModel
import com.garlevan.videomaker.ui.model.AboutOptionsModel
import com.garlevan.videomaker.util.Constants
import com.garlevan.videomaker.util.FontUtil
import com.garlevan.videomaker.util.ShareUtil
import com.garlevan.videomaker.util.Utils
import com.google.android.ads.consent.widget.CenteredToolbar
import com.google.android.material.bottomsheet.BottomSheetDialog as SheetDialog

class AboutActivity : BaseCompatActivity() {

              /**
               * Created in onCreate and filled from aboutData; null until then.
               */
              var aboutAdapter: AboutAdapter? = null
              var recyclerView: RecyclerView? = null
              /**
               * Row order here is a contract: RecyclerViewOnItemClick picks its action by index
               * into this list (1 developer, 2 email, 3 website, 4 privacy policy), so adding or
               * reordering rows shifts which action each row gets.
               */
              var aboutData: ArrayList<AboutModel> = arrayListOf()

              override fun onCreate(savedInstanceState: Bundle?) {
                            super.onCreate(savedInstanceState)
                            Utils.changeStatusBarColor(this)
                            // Sets the enter animation for this activity; onBackPressed sets the
                            // matching exit animation.
                            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out)
                            setContentView(R.layout.activity_about)
                            // Runs after setContentView so that the inflated layout is already
                            // under decorView when that view is passed in.
                            Utils.deepChangeTextColor(this, window.decorView as ViewGroup, "fonts/HacenTunisiaLt.ttf", 9.0f)

                            // Toolbar settings
                            val toolbar = findViewById<CenteredToolbar>(R.id.toolbar)
                            // Sets the toolbar as the action bar first, since every
                            // supportActionBar call below reads the bar that setSupportActionBar
                            // installs.
                            toolbar.let {
                                          setSupportActionBar(toolbar)
                                          if (supportActionBar != null) {
                                                        supportActionBar?.setDisplayHomeAsUpEnabled(true)
                                          }
                                          supportActionBar?.setDisplayShowHomeEnabled(true)
                                          supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_return_arrow)
                                          supportActionBar?.title = resources.getString(R.string.about_label)
                                          // The toolbar arrow goes through onBackPressed, so it
                                          // gets the same exit animation and finish as the system
                                          // back key.
                                          toolbar?.setNavigationOnClickListener(
                                              object : View.OnClickListener {
                                                            override fun onClick(v: View) {
                                                                          onBackPressed()
                                                            }
                                              })
                            }

                            recyclerView = findViewById(R.id.about_recycler_view)
                            recyclerView?.setHasFixedSize(true)
                            recyclerView?.layoutManager = LinearLayoutManager(this)
                            // Taps are caught by a touch listener on the RecyclerView, not by the
                            // adapter, and are reported by adapter position to
                            // RecyclerViewOnItemClick.
                            recyclerView?.addOnItemTouchListener(
                                RecyclerItemClickListener(this, recyclerView!!, RecyclerViewOnItemClick()))

                            // Rebuilt from empty on each onCreate, so a recreated activity does
                            // not end up with duplicate rows.
                            aboutData = arrayListOf()
                            aboutData.add(AboutModel(resources.getString(R.string.version_label), "v1.3.videomaker", R.drawable.ic_info_black_24dp))
                            aboutData.add(AboutModel(resources.getString(R.string.developer_label), "sampledev", R.drawable.ic_person_black_24dp))
                            aboutData.add(AboutModel(resources.getString(R.string.contact_email_label), "sampledev@mail.example", R.drawable.ic_email_black_24dp))
                            // orEmpty shows an empty description when the constant is null, so the
                            // row is still created.
                            aboutData.add(AboutModel(resources.getString(R.string.our_website_label), Constants.OUR_WEBSITE.orEmpty(), R.drawable.ic_public_black_24dp))
                            // The row shows the policy address without its query.
                            // openBrowserDialog uses Constants.PRIVACY_POLICY_URL as it stands, so
                            // the text shown and the address opened differ whenever the constant
                            // has a query.
                            aboutData.add(AboutModel(resources.getString(R.string.privacy_policy_label), privacyUrl(Constants.PRIVACY_POLICY_URL), R.drawable.ic_pan_tool_black_24dp))
                            // This row is passed no icon, and no tap action is mapped to its
                            // position (5).
                            aboutData.add(AboutModel(resources.getString(R.string.about_label), resources.getString(R.string.about_text)))
                            aboutAdapter = AboutAdapter()
                            aboutAdapter?.setItems(aboutData)
                            recyclerView?.adapter = aboutAdapter
              }


              /**
               * Reads aboutData by the same index the adapter shows. Positions 0 (version) and 5
               * (about text) fall through the when and do nothing.
               */
              inner class RecyclerViewOnItemClick : OnItemsClickListener {
                            override fun onItemClick(v: View, position: Int) {
                                          when (position) {
                                                        1 -> { openBrowserDialog(BrowserType.DEVELOPER_WEBSITE) }
                                                        // Copies the description of row 2, which is the
                                                        // contact email. The !! throws if that description
                                                        // is null.
                                                        2 -> { copyText(aboutData[position].description!!) }
                                                        3 -> { openBrowserDialog(BrowserType.OUR_WEBSITE) }
                                                        4 -> { openBrowserDialog(BrowserType.PRIVACY_POLICY) }
                                          }
                            }

                            override fun onLongItemClick(v: View, position: Int) {
                            }

              }

              /**
               * Picks both the address and the page title that openBrowserDialog uses.
               */
              enum class BrowserType {
                            DEVELOPER_WEBSITE,
                            OUR_WEBSITE,
                            PRIVACY_POLICY,
              }

              // Drops the query part of the given address
              private fun privacyUrl(url: String): String {
                            // Rebuilding through Uri.Builder removes the part after "?" but keeps
                            // the scheme, host, path and any "#" fragment. An address with no
                            // query comes back with the same parts.
                            return Uri.parse(url).buildUpon().clearQuery().build().toString()
              }

              /**
               * Puts the text on the system clipboard, labelled with the copy_label string.
               */
              fun copyText(text: String) {
                            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            val clip = ClipData.newPlainText(resources.getString(R.string.copy_label), text)
                            clipboard.setPrimaryClip(clip)
                            // The toast is shown only if the clipboard reports a primary clip
                            // after the set, so no confirmation appears when it has none.
                            if (clipboard.hasPrimaryClip()) {
                                          Toast.makeText(this, resources.getString(R.string.has_been_copy_label), Toast.LENGTH_LONG).show()
                            }
              }

              /**
               * Builds the sheet in code, top to bottom: a bold title bar, a one-pixel divider and
               * a two-row ListView. The ListView's position 0 opens the page inside the app and
               * position 1 hands it to an outside browser.
               */
              fun openBrowserDialog(type: BrowserType) {
                            // Captured by the list's click listener below, which uses it to close
                            // the sheet before leaving.
                            var bottomSheetDialog = SheetDialog(this)
                            bottomSheetDialog.setTitle(resources.getString(R.string.options_label))
                            val layout = LinearLayout(this)
                            layout.orientation = LinearLayout.VERTICAL
                            layout.setBackgroundColor(resources.getColor(R.color.white))
                            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                            layout.layoutParams = params

                            val tView = TextView(this)
                            val lView = ListView(this)
                            val lDivider = LinearLayout(this)
                            val tParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
                            val lParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                            // A height of 1 makes the divider a one-pixel line whose colour comes
                            // from its background.
                            val dParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1)
                            tView.layoutParams = tParams
                            lView.layoutParams = lParams
                            lDivider.layoutParams = dParams
                            tView.gravity = Gravity.CENTER
                            tView.text = resources.getString(R.string.options_label)
                            tView.textSize = 20f
                            tView.setTextColor(resources.getColor(R.color.white))
                            tView.setTypeface(null, Typeface.BOLD)
                            tView.setPadding(15, 15, 15, 15)
                            FontUtil.overrideFonts(this, tView, "fonts/HacenTunisiaLt.ttf")
                            tView.setBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
                            lDivider.setBackgroundColor(resources.getColor(R.color.colorPrimary))
                            layout.addView(tView)
                            layout.addView(lDivider)
                            layout.addView(lView)

                            // May be null for DEVELOPER_WEBSITE or OUR_WEBSITE. The internal
                            // branch passes it on as is, while the external branch replaces null
                            // with an empty string.
                            val url = when (type) {
                                          BrowserType.DEVELOPER_WEBSITE -> Constants.DEVELOPER_WEBSITE
                                          BrowserType.OUR_WEBSITE -> Constants.OUR_WEBSITE
                                          BrowserType.PRIVACY_POLICY -> Constants.PRIVACY_POLICY_URL
                            }
                            var optionsItem = arrayListOf<AboutOptionsModel>()
                            // The order added here must match the positions in the when below: 0
                            // is internal, 1 is external.
                            optionsItem.add(AboutOptionsModel(resources.getString(R.string.open_in_internal_label), R.drawable.ic_chrome_reader_mode_black_24dp))
                            optionsItem.add(AboutOptionsModel(resources.getString(R.string.open_in_external_label), R.drawable.ic_public_black_24dp))
                            lView.adapter = AboutOptionsAdapter(this, optionsItem)
                            lView.onItemClickListener = object : AdapterView.OnItemClickListener {
                                          override fun onItemClick(adapter: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                                        // The sheet is closed before starting anything, so
                                                        // it is not left on screen behind the new activity
                                                        // or browser.
                                                        bottomSheetDialog.dismiss()
                                                        bottomSheetDialog.cancel()
                                                        when (position) {
                                                                      // FastWebViewActivity receives its title and address
                                                                      // through the fast_web_view_title and
                                                                      // fast_web_view_url extras. The title is picked by
                                                                      // the same BrowserType as the address.
                                                                      0 -> {startActivity(Intent(this@AboutActivity, FastWebViewActivity::class.java)
                                                                                  .putExtra("fast_web_view_title",
                                                                                      when (type) {
                                                                                                    BrowserType.DEVELOPER_WEBSITE -> resources.getString(R.string.developer_website_label)
                                                                                                    BrowserType.OUR_WEBSITE -> resources.getString(R.string.our_website_label)
                                                                                                    BrowserType.PRIVACY_POLICY -> resources.getString(R.string.privacy_policy_label)
                                                                                      })
                                                                                  .putExtra("fast_web_view_url", url)
                                                                                  .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                                                        }

                                                        1 -> ShareUtil.openBrowser(this@AboutActivity, url.orEmpty())
                                          }
                                        }
                            }

                            bottomSheetDialog.setContentView(layout)
                            // The window is read after setContentView and before show, so that the
                            // animation style is in place when the sheet appears. The !! throws if
                            // the dialog has no window.
                            bottomSheetDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
                            bottomSheetDialog.show()
              }

              /**
               * The exit animation is set after super.onBackPressed, when the activity has already
               * begun to finish, so it replaces the default transition. The extra finish call
               * covers the toolbar-arrow path as well.
               */
              override fun onBackPressed() {
                            super.onBackPressed()
                            overridePendingTransition(R.anim.nothing, R.anim.trans_right_out)
                            finish()
              }
}// end class
