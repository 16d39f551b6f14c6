/*
 * Base activity that sets up a consent dialog in onCreate and lets subclasses ask for or revoke
 * consent. onCreate styles a bottom-sheet dialog and builds the UserConsent with the privacy URL
 * and publisher id from Constants. checkUserConsent and revokeUserConsent act on that instance, so
 * they do anything only after onCreate has run. Results reach subclasses through
 * OnUserConsentCallback, which SplashActivity uses to go on to its main screen.
 */
package com.garlevan.videomaker.ui.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.android.ads.consent.ConsentStatus;
import com.google.android.ads.consent.enums.WindowMode;
import com.google.android.ads.consent.listener.enums.AdContentRating;
import com.google.android.ads.consent.listener.interfaces.UserConsentEventListener;
import com.google.android.ads.consent.ui.UserConsent;
import com.google.android.ads.consent.ui.UserConsentDialogStyle;
import com.garlevan.videomaker.R;
import com.garlevan.videomaker.util.Constants;

import org.jetbrains.annotations.NotNull;

public class UserConsentActivity extends BaseCompatActivity {

    /**
     * Null until onCreate builds it; both public methods skip their work while it is null.
     */
    public UserConsent userConsent;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Colors are read from app resources, and all style settings are made before the style is
        // handed to the builder below.
        UserConsentDialogStyle userConsentDialogStyle = new UserConsentDialogStyle(this);

        userConsentDialogStyle.setDisplayIcon(false);
        userConsentDialogStyle.setBtnPersonalizedIAgreeText("Yes, I Accept");
        userConsentDialogStyle.setBtnPersonalizedDisagreeText("No, Thanks");
        userConsentDialogStyle.setBtnNonPersonalizedAgreeText("Accept");
        userConsentDialogStyle.setTopOfDialogTitleColor(getResources().getColor(R.color.white));
        userConsentDialogStyle.setTopOfDialogBackgroundColor(getResources().getColor(R.color.colorPrimary));
        userConsentDialogStyle.setBtnBackgroundColor(getResources().getColor(R.color.colorPrimary));
        userConsentDialogStyle.setBtnCornerRadius(4);
        userConsentDialogStyle.setDialogCornerRadius(0);

        // Uses debug geography, a bottom-sheet window with animation and a maximum ad content
        // rating of MA.
        userConsent = new UserConsent.Builder()
                .context(this)
                .setPrivacyUrl(Constants.INSTANCE.getPRIVACY_POLICY_URL())
                .setPublisherId(String.valueOf(Constants.INSTANCE.getGOOGLE_PUBLISHER_ID()))
                .setTestDeviceId("YOUR_TEST_DEVICE_ID")
                .setLog(UserConsentActivity.class.getName())
                .setDebugGeography(true)
                .setShowingWindowMode(WindowMode.SHEET_BOTTOM)
                .setShowingWindowWithAnimation(true)
                .setUserConsentStyle(userConsentDialogStyle)
                .setMaxAdContentRating(AdContentRating.MA)
                .build();

    }

    /**
     * Maps onResult and onFailed to the callback's two methods. A null callback drops the outcome,
     * and a null userConsent means neither method is ever called.
     */
    public final void checkUserConsent(final OnUserConsentCallback callback){

        if(userConsent != null)
            userConsent.checkUserConsent(new UserConsentEventListener() {
                @Override
                public void onResult(@NotNull ConsentStatus consentStatus) {
                    if(callback != null) {
                        callback.onUserConsentResult(consentStatus);
                    }
                }

                @Override
                public void onFailed(@NotNull String reason) {
                    if(callback != null) {
                        callback.onUserConsentError(reason);
                    }
                }
            });

    }

    public final void revokeUserConsent(){
        if(userConsent != null)
            userConsent.revokeUserConsent();
    }

    /**
     * For each check, exactly one of these two is called: the status on success or the reason text
     * on failure.
     */
    public interface OnUserConsentCallback{
        void onUserConsentResult(@NotNull ConsentStatus consentStatus);
        void onUserConsentError(@NotNull String reason);
    }

}
