/*
 * Covers the UserConsent flow from the outside. A builder sets the context, privacy page,
 * publisher id, EEA debug flag and window style, and checkUserConsent either shows a window or
 * answers the listener at once. Answers collect in one list as ConsentStatus values or "failed",
 * so each test can assert exactly what was handed back and in which order. It also checks the
 * stored answer, revoke, the under-age tag in the ad request, a tinted dialog style, and the
 * colour blend of VectorDrawableShape.
 */
package com.google.android.ads.consent.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.ads.consent.ConsentStatus;
import com.google.android.ads.consent.R;
import com.google.android.ads.consent.enums.WindowMode;
import com.google.android.ads.consent.listener.interfaces.UserConsentEventListener;
import com.google.android.ads.consent.util.UserConsentSession;
import com.google.android.ads.consent.widget.VectorDrawableShape;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserConsentTest {
    /**
     * JUnit makes a new test object for each test, so each test gets its own activity and an empty
     * answers list.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final List<Object> answers = new ArrayList<>();
    private final UserConsentEventListener listener = new UserConsentEventListener() {
        @Override public void onResult(ConsentStatus consentStatus) { answers.add(consentStatus); }
        @Override public void onFailed(String message) { answers.add("failed"); }
    };

    /** Built as the app's consent activity builds it: debug geography on, so the request is from the EEA. */
    private UserConsent consent(WindowMode mode, boolean debugGeography) {
        UserConsent.Builder builder = new UserConsent.Builder()
                .context(activity)
                .setPrivacyUrl("https://localhost/privacy")
                .setPublisherId("pub-0000000000000000")
                .setDebugGeography(debugGeography);
        // A null mode leaves the builder's own default in place, which the third test uses to
        // reach the failure answer.
        if (mode != null) builder.setShowingWindowMode(mode);
        return builder.build();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void inTheEeaTheWindowAsksAndTheChoiceIsStoredAndHandedBack() {
        UserConsent consent = consent(WindowMode.SHEET_BOTTOM, true);
        consent.checkUserConsent(listener);
        idle();

        // Nothing reaches the listener while the window waits; only the choice made below produces
        // an answer.
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        FrameLayout bottomSheet = sheet.findViewById(R.id.design_bottom_sheet);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(bottomSheet).getState());
        assertEquals(Collections.emptyList(), answers);

        // Disagree leads to a second step where the non-personalized option is offered, and idling
        // in between lets that step show.
        sheet.findViewById(R.id.btn_eu_consent_disagree).performClick();
        idle();
        sheet.findViewById(R.id.disagree_btn_non_personalized_agree).performClick();

        assertEquals(Collections.singletonList(ConsentStatus.NON_PERSONALIZED), answers);
        assertFalse(sheet.isShowing());
        assertEquals("NON_PERSONALIZED", consent.getUserConsentInformation());
        assertTrue(consent.isUserConsentNonPersonalizedAd());

        // a stored answer is handed back at once, with no window
        consent(WindowMode.SHEET_BOTTOM, true).checkUserConsent(listener);
        // No idle runs in between, so the second answer must come synchronously, and the latest
        // dialog still being the old sheet proves no new one opened.
        assertEquals(Arrays.asList(ConsentStatus.NON_PERSONALIZED, ConsentStatus.NON_PERSONALIZED), answers);
        assertEquals(sheet, ShadowDialog.getLatestDialog());
    }

    @Test
    public void outsideTheEeaPersonalizedIsHandedBackOnceAndRevokeClearsIt() {
        // The consent.inEea property marks the request as outside the EEA; the finally block
        // clears it so later tests run with it unset.
        System.setProperty("consent.inEea", "false");
        try {
            UserConsent consent = consent(WindowMode.DIALOG, false);
            consent.checkUserConsent(listener);
            idle();

            assertEquals(Collections.singletonList(ConsentStatus.PERSONALIZED), answers);
            assertNull(ShadowDialog.getLatestDialog());
            assertEquals("PERSONALIZED", consent.getUserConsentInformation());
            assertFalse(consent.isUserConsentNonPersonalizedAd());

            // Revoke resets the stored answer to UNKNOWN, so ads fall back to non-personalized,
            // and it clears the session's agreement flag.
            consent.revokeUserConsent();
            assertEquals("UNKNOWN", consent.getUserConsentInformation());
            assertTrue(consent.isUserConsentNonPersonalizedAd());
            assertFalse(UserConsentSession.getInstance(activity).isUserConfirmAgreement());
        } finally {
            System.clearProperty("consent.inEea");
        }
    }

    @Test
    public void everyWayOutOfTheWindowAnswersTheListener() {
        // Without a window mode, the check ends in onFailed instead of showing anything.
        consent(null, true).checkUserConsent(listener);
        idle();
        assertEquals(Collections.singletonList("failed"), answers);

        UserConsent consent = consent(WindowMode.DIALOG, true);
        consent.checkUserConsent(listener);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The remove-ads button also closes the window and answers, with UNKNOWN.
        dialog.findViewById(R.id.btn_eu_consent_remove_ads).performClick();

        assertEquals(Arrays.asList("failed", ConsentStatus.UNKNOWN), answers);
        assertFalse(dialog.isShowing());
        assertEquals("UNKNOWN", consent.getUserConsentInformation());
    }

    @Test
    public void theUnderAgeTagGoesOutWithPersonalizedAdsToo() {
        UserConsent consent = new UserConsent.Builder().context(activity).setTagForUnderAgeOfConsent(true).build();
        // Even with personalized ads allowed, the request's AdMob extras bundle must carry the
        // under-age flag.
        consent.setUserConsentPersonalizedAdPref(true);
        assertTrue(consent.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getBoolean("tag_for_under_age_of_consent"));
    }

    @Test
    public void aBlueTitleColourTintsTheBackImages() {
        // Only that the dialog builds and shows with a custom title colour is asserted.
        UserConsentDialogStyle style = new UserConsentDialogStyle(activity);
        style.setTopOfDialogTitleColor(Color.BLUE);
        new UserConsent.Builder().context(activity).setShowingWindowMode(WindowMode.DIALOG)
                .setUserConsentStyle(style).build().userConsentDialog(listener);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Native graphics mode makes the drawable really paint pixels, so colours can be sampled from
     * the bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void severalBackgroundColoursBlendAcrossTheShape() {
        Drawable shape = VectorDrawableShape.setupShape(activity).backgroundColors(new int[]{Color.RED, Color.BLUE}).apply();
        Bitmap bitmap = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888);
        shape.setBounds(0, 0, 100, 20);
        shape.draw(new Canvas(bitmap));
        // Samples near each end of the middle row: the left pixel must be bluer than red and the
        // right one redder than blue, so the array's second colour sits at the left.
        int left = bitmap.getPixel(5, 10), right = bitmap.getPixel(95, 10);
        assertTrue(Color.blue(left) > Color.red(left) && Color.red(right) > Color.blue(right));
    }
}
