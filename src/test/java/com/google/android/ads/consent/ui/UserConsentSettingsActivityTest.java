/*
 * Exercises the consent settings screen and two helpers from its package. The main test starts the
 * screen through its companion start method, then walks the two check boxes, the update button and
 * its confirmation dialog. Along the way it checks what lands in UserConsent and
 * UserConsentSession, and it ends by opening the ad partners dialog from a link in the text. The
 * other tests check that CustomToolbar takes its title from the layout attribute and that
 * SpannableText.makeLinks changes nothing when the link word is absent.
 */
package com.google.android.ads.consent.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.ads.consent.R;
import com.google.android.ads.consent.util.SpannableText;
import com.google.android.ads.consent.util.UserConsentSession;
import com.google.android.ads.consent.widget.CustomToolbar;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserConsentSettingsActivityTest {
    @Test
    public void theScreenShowsAndChangesTheStoredChoice() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        UserConsentSettingsActivity.Companion.start(host, "https://localhost/privacy", "pub-0000000000000000");
        // start only fires an intent; the shadow captures it so the screen can be built from that
        // very intent.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull("registered in the manifest", intent.resolveActivity(host.getPackageManager()));
        UserConsentSettingsActivity screen = Robolectric.buildActivity(UserConsentSettingsActivity.class, intent).setup().get();

        CheckBox personalized = screen.findViewById(R.id.radio_btn_personalized_ads);
        CheckBox nonPersonalized = screen.findViewById(R.id.radio_btn_non_personalized_ads);
        Button update = screen.findViewById(R.id.btn_revoke_consent);
        TextView date = screen.findViewById(R.id.tv_date_personalized_ads);
        // With nothing stored yet, the screen shows non-personalized as chosen, the update button
        // off, and dashes where the consent date goes.
        assertTrue(nonPersonalized.isChecked());
        assertFalse(personalized.isChecked());
        assertFalse(update.isEnabled());
        assertTrue(date.getText().toString().contains("---"));

        // The two boxes act as one choice: checking one clears the other and enables update.
        personalized.performClick();
        assertFalse(nonPersonalized.isChecked());
        assertTrue(update.isEnabled());
        update.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the confirmation run before the stored answer is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("PERSONALIZED", new UserConsent(screen).getUserConsentInformation());
        assertTrue(UserConsentSession.getInstance(screen).isUserConfirmAgreement());
        assertFalse(date.getText().toString().contains("---"));
        // The button turns off only after a delay, so half a second of looper time passes first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(update.isEnabled());

        // with both boxes unchecked nothing is stored, so the button stays for a real choice
        personalized.performClick();
        update.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("PERSONALIZED", new UserConsent(screen).getUserConsentInformation());
        assertTrue(update.isEnabled());

        // the partners link opens the list of ad providers
        TextView text = screen.findViewById(R.id.tv_text_personalized_ads);
        Spanned spanned = (Spanned) text.getText();
        // The first clickable span in the text is taken as the partners link, and its onClick is
        // called directly in place of a touch.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
        Dialog partners = ShadowDialog.getLatestDialog();
        assertTrue(partners.isShowing());
        GridView providers = partners.findViewById(R.id.provider_list);
        assertEquals(1, providers.getAdapter().getCount());
    }

    @Test
    public void theToolbarShowsATitleGivenInItsLayout() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CustomToolbar toolbar = new CustomToolbar(host,
                Robolectric.buildAttributeSet().addAttribute(androidx.appcompat.R.attr.title, "Consent").build());
        assertEquals("Consent", toolbar.titleView.getText().toString());
    }

    @Test
    public void aLinkWordMissingFromTheTextLeavesTheTextAsItIs() {
        TextView text = new TextView(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        text.setText("Nos partenaires publicitaires");
        // The French text holds no "our ad partners", so no span can be placed and the text must
        // come back unchanged.
        SpannableText.makeLinks(text, new String[]{"our ad partners"}, new ClickableSpan[]{new URLSpan("https://localhost/")});
        assertEquals("Nos partenaires publicitaires", text.getText().toString());
    }
}
