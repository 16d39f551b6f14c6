/*
 * Robolectric tests drive the app's first run from its launcher entry. Each test builds activities
 * from intents as the platform would, then runs the main looper and any started download service
 * until the next activity is requested, and checks routing, dialogs, toasts, threads and installed
 * files. Before each test a fresh local pack store and keys server are created and the app's URL
 * settings are pointed at them, and both are stopped afterwards. Steps within one test share the
 * application and its preferences, so a flag or file set by one step changes where the next launch
 * goes.
 */
package com.garlevan.videomaker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dropbox.core.v2.DbxClientV2;
import com.garlevan.videomaker.R;
import com.garlevan.videomaker.ffmpeg.FFmpegFileUtils;
import com.garlevan.videomaker.preferences.PrefsHelper;
import com.garlevan.videomaker.preferences.SessionManager;
import com.garlevan.videomaker.util.Constants;
import com.google.android.ads.consent.widget.CenteredToolbar;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import keysserver.KeysServer;
import com.garlevan.videomaker.testing.NoAdServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import packstore.PackStore;

/** The start of the app from its launcher: the routes, the welcome screen, the pack installer, the browser. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    /**
     * Four preference keys always written and read together through PrefsHelper; the routing test
     * shows that setting them all is not enough to reach home while the FFmpeg file is absent.
     */
    private static final String[] PACK_FLAGS = {"components_pack_downloaded", "components_pack_verified",
            "ffmpeg_pack_downloaded", "ffmpeg_pack_verified"};
    /**
     * Its shadow queues every activity and service the code under test starts, and the tests pop
     * those queues to see where the app went.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private PackStore store;
    private KeysServer keys;

    @Rule
    public final NoAdServer noAdServer = new NoAdServer();

    @Before
    public void startServers() throws Exception {
        // A new store and keys server per test keep one test's downloads from leaking into the
        // next.
        store = new PackStore(new File("stubs/host/packs"), 0);
        keys = new KeysServer(0);
        // The Dropbox client's static store URL and the keys URL are set before any activity
        // starts, so downloads made during the test reach these local servers.
        DbxClientV2.storeUrl = store.url();
        Constants.INSTANCE.setGITHUB_KEYS_URL(keys.url());
        Constants.INSTANCE.setPRIVACY_POLICY_URL("http://localhost/privacy");
    }

    @After
    public void stopServers() {
        // @After runs even when a test fails, so both servers are stopped in every case.
        store.stop();
        keys.stop();
    }

    /** Starts the activity the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent) throws Exception {
        // Class.forName fails for an unknown class, asSubclass fails for a non-activity, and an
        // intent with no component fails on getComponent; setup() then takes the activity through
        // create, start, resume and visible.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (T) Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Launches the app from its launcher and returns the screen the splash opens. */
    private Intent launch() throws Exception {
        // The launcher intent resolves whichever activity the manifest marks for the launcher, so
        // the tests follow the same entry point a user does.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(launcher);
        Intent next = waitForNext(splash);
        // The splash has to finish itself once it routes, or back would return to it.
        assertTrue(splash.isFinishing());
        return next;
    }

    /** Runs the main looper, with its clock, and started services until an activity is started. */
    private Intent waitForNext(Activity activity) throws Exception {
        // At most 600 rounds; each advances the looper clock by 500 ms, so up to 300 s of virtual
        // time, plus 20 ms of real sleep for background threads.
        for (int i = 0; i < 600; i++) {
            // Popping the queue means each started service intent is run once; Robolectric does
            // not run services by itself, so a queued download would never progress without this.
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                Robolectric.buildService(com.garlevan.videomaker.service.DropBoxDownloadService.class, service)
                        .create().startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Also consumed from the queue, so the caller gets each started activity once.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        // Naming the waiting activity shows which screen stalled after all 600 rounds.
        throw new AssertionError("no screen started after " + activity.getClass().getSimpleName());
    }

    private static String name(Intent intent) {
        // The short class name drops the package prefix, so
        // "com.garlevan.videomaker.ui.activity.WelcomeActivity" gives
        // ".ui.activity.WelcomeActivity" and then "WelcomeActivity".
        return intent.getComponent().getShortClassName().replace(".ui.activity.", "");
    }

    @Test
    public void theSplashRoutesToWelcomeThenToTheInstallerThenHome() throws Exception {
        // A fresh install has no stored agreement, so the splash goes to the welcome screen.
        assertEquals("WelcomeActivity", name(launch()));

        // Agreement and pack flags are set, but no FFmpeg file exists yet, so the installer still
        // opens.
        SessionManager.Companion.getInstance().setUserConfirmAgreement(true);
        PrefsHelper.Companion.writePrefBool(app, PACK_FLAGS, true);
        assertEquals("ComponentsActivity", name(launch()));

        // createNewFile returns true only when the file did not exist, which confirms the earlier
        // steps left none.
        assertTrue(new File(FFmpegFileUtils.getFFmpeg(app)).createNewFile());
        // no consent stored yet: the consent check, then home
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // Agreeing to personalized ads is what releases the route to home.
        ShadowDialog.getLatestDialog().findViewById(R.id.eu_consent_personalized_agree).performClick();
        assertEquals("MainActivity", name(shadowOf(app).getNextStartedActivity()));
        // consent stored: home after the interstitial count
        assertEquals("MainActivity", name(launch()));
    }

    @Test
    public void welcomeLinksOpenTheTermsAndThePrivacyPolicyAndAcceptNeedsANetwork() throws Exception {
        // The welcome screen is reached through the real launch path rather than started directly.
        WelcomeActivity welcome = start(launch());
        TextView text = welcome.findViewById(R.id.checkBoxAcceptText);
        // The test relies on the first span opening the terms and the second the privacy policy.
        ClickableSpan[] links = ((Spannable) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        String privacy = welcome.getString(R.string.privacy_policy_label);

        // terms: the agreement dialog, whose privacy link opens the browser and draws pressed as its own text is
        links[0].onClick(text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(R.id.valueAgreementMsg);
        Spannable spans = (Spannable) message.getText();
        ClickableSpan link = spans.getSpans(0, spans.length(), ClickableSpan.class)[0];
        // Pressed state plus a selection spanning exactly the link is the condition under which
        // the link draws pressed, asserted as dark gray.
        message.setPressed(true);
        Selection.setSelection(spans, spans.getSpanStart(link), spans.getSpanEnd(link));
        TextPaint paint = new TextPaint();
        link.updateDrawState(paint);
        assertEquals(Color.DKGRAY, paint.getColor());
        // The click starts the browser; reading it here pops it, so the later read sees only the
        // privacy launch.
        link.onClick(message);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals("FastWebViewActivity", name(browser));
        // OK must dismiss the agreement dialog.
        dialog.findViewById(R.id.btnOk).performClick();
        assertFalse(dialog.isShowing());

        // privacy: the browser with the privacy policy
        links[1].onClick(text);
        browser = shadowOf(app).getNextStartedActivity();
        assertEquals(privacy, browser.getStringExtra("fast_web_view_title"));
        assertEquals(Constants.PRIVACY_POLICY_URL, browser.getStringExtra("fast_web_view_url"));

        // offline Accept says so and stays
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // With no active network, Accept only shows a toast: no activity starts and the welcome
        // screen does not finish.
        welcome.findViewById(R.id.btnAccept).performClick();
        assertEquals(welcome.getString(R.string.no_network_found_txt), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(welcome.isFinishing());
    }

    @Test
    public void theBrowserShowsThePageAndGoesBackThroughItsHistoryFirst() throws Exception {
        // Title and URL go in as the extras the welcome screen uses for the privacy link.
        FastWebViewActivity browser = start(new Intent(app, FastWebViewActivity.class)
                .putExtra("fast_web_view_title", "Privacy").putExtra("fast_web_view_url", "http://localhost/privacy"));
        WebView web = browser.findViewById(R.id.fast_web_view);
        assertEquals("Privacy", ((CenteredToolbar) browser.findViewById(R.id.toolbar)).titleView.getText().toString());
        // A second toolbar built from an attribute set checks that a title given in layout XML
        // reaches the same title view.
        CenteredToolbar titled = new CenteredToolbar(browser,
                Robolectric.buildAttributeSet().addAttribute(androidx.appcompat.R.attr.title, "Terms").build());
        assertEquals("a title from a layout", "Terms", titled.titleView.getText().toString());
        assertEquals("http://localhost/privacy", shadowOf(web).getLastLoadedUrl());
        View progress = browser.findViewById(R.id.web_view_progress_bar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Robolectric's WebView loads nothing, so the page-finished callback is invoked directly
        // to check that the progress bar is hidden.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://localhost/privacy");
        assertEquals(View.GONE, progress.getVisibility());

        // With two history entries, the first back moves back a page and keeps the browser open;
        // the second, with no history left, finishes it.
        shadowOf(web).pushEntryToHistory("http://localhost/privacy");
        shadowOf(web).pushEntryToHistory("http://localhost/terms");
        browser.onBackPressed();
        assertFalse(browser.isFinishing());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void theBrowserOpensWithoutExtrasAndLeavesOnBack() throws Exception {
        // Without extras the browser must still open, and with no history back finishes it at
        // once.
        FastWebViewActivity browser = start(new Intent(app, FastWebViewActivity.class));
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void acceptOpensTheInstallerWhichEndsHomeAfterAKeysFailureAndRetry() throws Exception {
        // A suffix on the keys URL makes the first key fetch fail so that the installer's error
        // view appears.
        Constants.INSTANCE.setGITHUB_KEYS_URL(keys.url() + ".missing");
        WelcomeActivity welcome = start(launch());
        welcome.findViewById(R.id.btnAccept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.eu_consent_personalized_agree).performClick();
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("ComponentsActivity", name(installer));
        // Exactly one activity is started by Accept and consent.
        assertNull(shadowOf(app).getNextStartedActivity());

        ComponentsActivity components = start(installer);
        View error = components.findViewById(R.id.error_server_view);
        // Polls up to 500 times at 10 ms real time, idling the looper each time, while the key
        // fetch fails in the background.
        for (int i = 0; i < 500 && error.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, error.getVisibility());

        // The real URL is restored before retrying, so the retry downloads through the service
        // until home opens.
        Constants.INSTANCE.setGITHUB_KEYS_URL(keys.url());
        components.findViewById(R.id.ll_error_try_again).performClick();
        assertEquals("MainActivity", name(waitForNext(components)));
        assertTrue(new File(FFmpegFileUtils.getFFmpeg(app)).canExecute());
        // list() returns null for a missing directory, so an absent themes folder fails the test
        // as well as an empty one.
        assertTrue(new File(app.getFilesDir(), Constants.DIRECTORY + "/" + Constants.COMPONENTS.THEMES).list().length > 0);
        assertTrue(PrefsHelper.Companion.readPrefBool(app, PACK_FLAGS));
    }

    /** Runs the main looper until the check holds, or about five seconds. */
    private static void waitUntil(BooleanSupplier check) throws InterruptedException {
        // Returns quietly on timeout; each caller asserts the outcome afterwards.
        for (int i = 0; i < 500 && !check.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aSecondTapOnAcceptBeforeTheConsentCheckReturnsStartsTheInstallerOnce() throws Exception {
        View accept = start(launch()).findViewById(R.id.btnAccept);
        accept.performClick();
        // A touch down and up after performClick gives a second tap before the looper runs the
        // first tap's consent check.
        accept.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        accept.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Agreeing in every showing consent dialog would start the installer twice if both taps
        // had opened a route.
        for (int i = dialogs.size() - 1; i >= 0; i--) {  // the topmost first, as a user meets them
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(R.id.eu_consent_personalized_agree) != null) {
                dialogs.get(i).findViewById(R.id.eu_consent_personalized_agree).performClick();
            }
        }
        assertEquals("ComponentsActivity", name(shadowOf(app).getNextStartedActivity()));
        // The queue must now be empty: one installer, not two.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theInstallerGoesHomeWhenItsFFmpegIsAlreadyExecutable() throws Exception {
        File ffmpeg = new File(FFmpegFileUtils.getFFmpeg(app));
        // && short-circuits, so the assert holds only if the file was created and made executable.
        assertTrue(ffmpeg.createNewFile() && ffmpeg.setExecutable(true));
        assertEquals("MainActivity", name(waitForNext(start(new Intent(app, ComponentsActivity.class)))));
    }

    @Test
    public void theInstallerShowsAnErrorOnACpuWithNoFFmpegPack() throws Exception {
        // An ABI the app has no FFmpeg pack for must end in the error view with this message.
        ShadowBuild.setSupportedAbis(new String[] {"mips"});
        ComponentsActivity components = start(new Intent(app, ComponentsActivity.class));
        View error = components.findViewById(R.id.error_server_view);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Device not supported", ((TextView) components.findViewById(R.id.tv_error_message)).getText().toString());
    }

    @Test
    public void theInstallerLeftWhileOfflineReleasesItsReceiverAndLoadingThread() throws Exception {
        // The file exists but is not executable, so the installer still starts loading while
        // offline.
        assertTrue(new File(FFmpegFileUtils.getFFmpeg(app)).createNewFile());
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // True while a ComponentsActivity.NetworkStateReceiver is registered with the application.
        BooleanSupplier listening = () -> shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getBroadcastReceiver() instanceof ComponentsActivity.NetworkStateReceiver);
        // Threads alive before the installer starts are excluded when looking for its loading
        // thread.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<ComponentsActivity> installer = Robolectric.buildActivity(ComponentsActivity.class).setup();
        waitUntil(listening);
        assertTrue(listening.getAsBoolean());
        // The full teardown must unregister the network receiver.
        installer.pause().stop().destroy();
        assertFalse(listening.getAsBoolean());
        List<Thread> loading = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // A new thread whose stack mentions ComponentsActivity counts as loading; it gets 3 s
            // to end after destroy.
            if (!before.contains(thread) && Arrays.toString(thread.getStackTrace()).contains("ComponentsActivity")) {
                loading.add(thread);
                thread.join(3000);
                assertFalse(thread.isAlive());
            }
        }
        // Exactly one loading thread was started and then released.
        assertEquals(1, loading.size());
    }

    @Test
    public void aCommandWritingMuchToItsErrorStreamEnds() throws Exception {
        // The script writes 3000 lines of 40 digits to stderr, more than a 64 KiB pipe holds, so
        // the command can end only if its error stream is read while it runs.
        File script = new File(app.getCacheDir(), "noisy.sh");
        Files.write(script.toPath(), ("i=0; while [ $i -lt 3000 ]; do echo 0123456789012345678901234567890123456789 >&2;"
                + " i=$((i+1)); done; echo out\n").getBytes());
        // The activity is built but not created; only execCmdSync is used.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        List<String> results = new ArrayList<>();
        // Running on another thread with a 60 s limit makes a hang fail the test instead of
        // blocking the run.
        String out = Executors.newSingleThreadExecutor().submit(() -> splash.execCmdSync("sh " + script,
                (ok, code, err, stdOut, cmd) -> results.add(ok + " " + err.length()))).get(60, TimeUnit.SECONDS);
        assertEquals("out", out);
        // The callback runs once with success and 3000 × 40 = 120000 error characters, line breaks
        // not counted.
        assertEquals(List.of("true 120000"), results);
    }
}
