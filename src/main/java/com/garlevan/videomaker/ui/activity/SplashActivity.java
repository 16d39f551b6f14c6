/*
 * Chooses the first screen at app start. onCreate checks three things in order: the stored
 * agreement flag with the two pack flags, then whether the files directory has any entry, then
 * whether ad consent was already confirmed. A missing flag opens WelcomeActivity and an empty
 * directory opens ComponentsActivity. Otherwise MainActivity opens, after an interstitial when
 * consent is known or after the parent class's consent check when it is not. goToMain finishes the
 * splash each time it starts a screen. The class also holds a blocking shell-command runner with
 * an optional completion callback.
 */
package com.garlevan.videomaker.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.android.ads.consent.ConsentStatus;
import com.google.android.ads.consent.core.AdMobHandler;
import com.google.android.ads.consent.listener.interfaces.AdAsyncCallback;
import com.google.android.ads.consent.util.UserConsentSession;
import com.garlevan.videomaker.preferences.PrefsHelper;
import com.garlevan.videomaker.preferences.SessionManager;
import com.garlevan.videomaker.util.Constants;
import com.garlevan.videomaker.util.FileUtils;
import com.google.android.ads.consent.util.LogDebug;

import org.jetbrains.annotations.NotNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import unnamed.AdViewSizes;

public final class SplashActivity extends UserConsentActivity {

    public AdMobHandler adMobHandler;
    /**
     * App files directory; whether it is empty decides between the components screen and the main
     * flow.
     */
    public File dirCache;
    /**
     * Fully qualified class name, used as the log tag in execCmdSync.
     */
    public final String TAG = SplashActivity.class.getName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        dirCache = FileUtils.INSTANCE.filesDir(this);

        // The session agreement and both pack flags must all read true; any false one sends the
        // user to WelcomeActivity.
        if(SessionManager.Companion.getInstance().isUserConfirmAgreement() &&
                (PrefsHelper.Companion.readPrefBool(this, "components_pack_downloaded", "components_pack_verified") &&
                        PrefsHelper.Companion.readPrefBool(this, "ffmpeg_pack_downloaded", "ffmpeg_pack_verified"))) {

            // One or more entries in dirCache lead on to the main flow; zero entries open
            // ComponentsActivity.
            if(!(dirCache.listFiles().length == 0)) {

                // Consent confirmed on an earlier launch skips the dialog and goes to the
                // interstitial path.
                if(UserConsentSession.Companion.getInstance(this).isUserConfirmAgreement()){

                    adMobHandler = new AdMobHandler.Builder()
                            .setContext(this)
                            .setAppUnitId(Constants.INSTANCE.getGOOGLE_AD_APP_ID())
                            .setAdViewUnitId(Constants.INSTANCE.getGOOGLE_AD_VIEW_ID())
                            .setInterstitialUnitId(Constants.INSTANCE.getGOOGLE_AD_INTERSTISIAL_ID())
                            .setAdViewSize(AdViewSizes.AD_VIEW_SIZE)
                            .build();

                    // The counter is keyed by the class name with a count of 1, and MainActivity
                    // opens only from onNext.
                    if(adMobHandler != null)
                        adMobHandler.loadInterstitialAfterCountOf(SplashActivity.class.getName(), 1, new AdAsyncCallback() {
                            @Override
                            public void onNext() {
                                    goToMain(MainActivity.class);
                            }
                        });

                }else
                    checkConsent();

            } else
                goToMain(ComponentsActivity.class);

        } else
            goToMain(WelcomeActivity.class);
    }

    private void checkConsent(){
        checkUserConsent(new OnUserConsentCallback() {
            @Override
            public void onUserConsentResult(@NotNull ConsentStatus consentStatus) {
                UserConsentSession.Companion.getInstance(SplashActivity.this).setUserConfirmAgreement(true);
                goToMain(MainActivity.class);
            }

            @Override
            public void onUserConsentError(@NotNull String reason) {
                UserConsentSession.Companion.getInstance(SplashActivity.this).setUserConfirmAgreement(true);
                goToMain(MainActivity.class);
            }
        });
    }

    /**
     * Finishing right after startActivity takes the splash off the back stack, so pressing back in
     * the target does not return here.
     */
    private void goToMain(Class classType){

        Intent intent = new Intent(this, classType);

        startActivity(intent);

        finish();

    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the splash screen is shown
    }

    /**
     * Runs cmd through Runtime.exec and blocks the caller until standard output ends. Lines are
     * appended with no separator, so output "a" then "b" is returned as "ab". With a null callback
     * it returns stdout at once without waiting for the exit code.
     */
    public final String execCmdSync(String cmd, CmdExecResult onResult) throws IOException, InterruptedException {

        LogDebug.INSTANCE.i(TAG, "Running command: " + cmd);

        Process proc = Runtime.getRuntime().exec(cmd);
        try {
            BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));

            // Read the output from the command
            StringBuffer errOut = new StringBuffer();
            StringBuffer stdOut = new StringBuffer();
            String s = null;

            // Read any errors from the attempted command alongside, so a full error pipe cannot
            // block the command
            Thread errReader = new Thread(() -> {
                System.out.println("Here is the standard error of the command (if any):\n");
                try {
                    for (String e; (e = stdError.readLine()) != null; ) {
                        System.out.println(e);
                        errOut.append(e);
                    }
                } catch (IOException ignored) {
                    // the stream was closed
                }
            });
            errReader.start();

            System.out.println("Here is the standard output of the command:\n");
            while ((s = stdInput.readLine()) != null) {
                System.out.println(s);
                stdOut.append(s);
            }
            // Waiting for the reader thread makes sure errOut holds all of stderr before it is
            // passed to the callback.
            errReader.join();

            if (onResult == null) {
                return stdOut.toString();
            }

            // Only the callback path waits for the exit code; exit code 0 counts as success and
            // any other value as failure.
            int resultCode = proc.waitFor();
            boolean isSuccess = resultCode == 0;

            onResult.onComplete(isSuccess, resultCode, errOut.toString(), stdOut.toString(), cmd);

            return stdOut.toString();
        } finally {
            // also closes the streams, and ends a command still running without a callback
            proc.destroy();
        }
    }

    /**
     * Receives the success flag, the exit code, both collected outputs and the command string as
     * it was run.
     */
    public interface CmdExecResult {
        void onComplete(boolean isSuccess, int resCode, String errOut, String stdOut, String command);
    }

}
