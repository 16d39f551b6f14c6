/*
 * Robolectric tests for the home screen, its drawer, exit sheet and rating prompt, and for the
 * about screen. Each test starts an AppsSite, points OUR_WEBSITE and PRIVACY_POLICY_URL at it and
 * stops it afterwards, so app lists are fetched from that site. home and about build a screen and
 * run a second of looper time, and started reads the next started intent. pick drives the drawer,
 * answer hands a permission result back, and exits catches System.exit through a temporary
 * SecurityManager. Most assertions read a started intent, a shown dialog or the visibility of
 * views once the looper has run.
 */
package com.garlevan.videomaker.ui.activity;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.garlevan.videomaker.MyApplication;
import com.garlevan.videomaker.R;
import com.garlevan.videomaker.getsetdata.MusicData;
import com.garlevan.videomaker.preferences.PrefsHelper;
import com.garlevan.videomaker.ui.adapters.AboutAdapter;
import com.garlevan.videomaker.util.Constants;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;

import java.net.ServerSocket;
import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.garlevan.videomaker.testing.NoAdServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appsite.AppsSite;
import mediastore.MediaStoreProvider;
import unnamed.AdAdapter;

/** The home screen and the about screen, with the apps site on this machine and no ad server (a closed port). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppsSite site;

    @Rule
    public final NoAdServer noAdServer = new NoAdServer();

    @Before
    public void startSite() throws Exception {
        site = new AppsSite(0);
        // Both addresses are set before any screen is built, so the screens read the site's
        // address.
        Constants.INSTANCE.setOUR_WEBSITE(site.url());
        Constants.INSTANCE.setPRIVACY_POLICY_URL(site.url() + "privacy?hl=en");
        MediaStoreProvider.install();
    }

    @After
    public void stopSite() {
        site.stop();
    }

    private static void idle() {
        // Advances the paused main looper by a full second, so delayed posts such as click
        // animations run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 3000 rounds of a 20 ms real sleep, which lets network threads run, plus one
        // second of looper time each.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static MainActivity home() {
        // setup() takes the screen through create, start, resume and visible.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return home;
    }

    /** Taps the view and lets its click animation end. */
    private static void tap(View view) {
        view.performClick();
        idle();
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    private Class<?> startedScreen() throws ClassNotFoundException {
        // Loads the started screen's class, so tests compare classes rather than names.
        return Class.forName(started().getComponent().getClassName());
    }

    /** Runs the action; gives whether it ended the process, which is stopped here. */
    private static boolean exits(Runnable action) {
        // The current manager is kept so the finally block can put it back.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Turns System.exit into an exception, so the catch below reports an exit and the
                // test process keeps running.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            System.setSecurityManager(before);
        }
    }

    /** Opens the drawer with the toolbar's menu icon and picks the item; gives the intent it started. */
    private Intent pick(MainActivity home, int item) {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The drawer opens from the toolbar's navigation button, as a user would open it.
        navButton(home.findViewById(R.id.toolbar)).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        return started();
    }

    @Test
    public void drawerItemsCloseTheDrawerAndStartTheirScreens() throws Exception {
        MainActivity home = home();
        // Rating opens the store app's page first.
        assertEquals("market://details?id=com.garlevan.videomaker", pick(home, R.id.nav_rateIt).getDataString());
        assertEquals(AboutActivity.class.getName(), pick(home, R.id.nav_about).getComponent().getClassName());
        // Share starts a chooser that carries the real ACTION_SEND in EXTRA_INTENT, whose text
        // holds the store link.
        Intent share = pick(home, R.id.nav_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.garlevan.videomaker"));
        assertEquals("market://search?q=pub:SampleDeveloper", pick(home, R.id.nav_moreApps).getDataString());
        // four closes counted toward the interstitial: the third reached 3 and started over
        assertEquals(1, home.getAdMobHandler().advertisePreferences.getAdCountPref(String.valueOf(R.id.nav_view)));

        // with no store app, rating opens the store's web page in the browser
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        // A made-up browser that answers only https VIEW intents, so the market: link finds no
        // activity.
        ComponentName browser = new ComponentName("com.example.browser", "Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        // checkActivities(true) makes starting an intent with no match throw, so rating falls back
        // to the https page the browser can open.
        shadowOf(app).checkActivities(true);
        assertEquals("https://play.google.com/store/apps/details?id=com.garlevan.videomaker", pick(home, R.id.nav_rateIt).getDataString());
    }

    @Test
    public void tilesOpenTheirScreensWithThePermissionGranted() throws Exception {
        // With the permission granted up front, the tiles open their screens without a request.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        MainActivity home = home();
        tap(home.findViewById(R.id.layout_video_library));
        assertEquals(ActivityVideoList.class, startedScreen());

        // Both are set so the asserts after the create tile can show that starting a new project
        // resets them.
        MyApplication.Companion.setBBreak(true);
        MyApplication.Companion.getInstance().setMusicData(new MusicData());
        tap(home.findViewById(R.id.rl_create_video));
        assertEquals(ActivityPhotoSelection.class, startedScreen());
        assertFalse(MyApplication.Companion.getBBreak());
        assertNull(MyApplication.Companion.getInstance().getMusicData());

        tap(home.findViewById(R.id.layout_our_apps));
        // The our-apps tile opens the publisher's search page in the store app.
        assertEquals("market://search?q=pub:SampleDeveloper", started().getDataString());

        tap(home.findViewById(R.id.rl_share_app));
        // The share tile starts a chooser; its inner intent carries the share strings as plain
        // text.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals(app.getString(R.string.share_app), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(app.getString(R.string.share_app_msg_body), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withNoAdServerTheThirdTapOfATileGoesOnAndTheNativeAdStaysHidden() throws Exception {
        MainActivity home = home();
        // The start is polled for each time, so every tap must still open the store page even when
        // the ad attempt fails.
        for (int i = 0; i < 3; i++) {
            tap(home.findViewById(R.id.rl_our_apps));
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            assertEquals("market://search?q=pub:SampleDeveloper", started().getDataString());
        }
        // The native ad view is never shown while no ad loads.
        assertEquals(View.GONE, home.findViewById(R.id.unit_ad).getVisibility());
    }

    /** Answers the screen's storage permission request as the system's permission screen does. */
    private void answer(MainActivity home, int result) {
        // The permission request arrives as a started intent with ACTION_REQUEST_PERMISSIONS.
        Intent request = started();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        // The result carries the permission names and their grant results under the extra keys the
        // system uses.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result}));
    }

    @Test
    public void aDeniedPermissionOffersARetryAndAGrantOpensTheScreenOfTheTileThatAsked() throws Exception {
        MainActivity home = home();
        tap(home.findViewById(R.id.rl_video_library));
        answer(home, PERMISSION_DENIED);
        // A denial shows a dialog whose positive button asks again.
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permissions_not_granted),
                ((TextView) retry.findViewById(android.R.id.message)).getText().toString());
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        answer(home, PERMISSION_GRANTED);
        // The grant opens the video list, the screen of the tile that asked.
        assertEquals(ActivityVideoList.class, startedScreen());

        tap(home.findViewById(R.id.layout_create_video));
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        answer(home, PERMISSION_GRANTED);
        // The latest request came from the create tile, so its photo selection screen opens.
        assertEquals(ActivityPhotoSelection.class, startedScreen());
    }

    @Test
    public void theToolbarAdIconOpensTheAppsSheetWhoseRowOpensTheStorePage() throws Exception {
        MainActivity home = home();
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The toolbar's ads item uses a custom action view, which is tapped here.
        tap(toolbar.getMenu().findItem(R.id.action_ads).getActionView());
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        ViewGroup content = (ViewGroup) ((ViewGroup) sheet.findViewById(R.id.design_bottom_sheet)).getChildAt(0);
        // The fourth child of the sheet's content is the apps list, which fills once the site
        // answers with two rows.
        RecyclerView list = (RecyclerView) content.getChildAt(3);
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(0).performClick();
        // Its first row opens that app's https store page.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.photoeditor", started().getDataString());
    }

    @Test
    public void theLikeButtonShowsAndHidesTheStripOfTheOtherListedApps() throws Exception {
        MainActivity home = home();
        RecyclerView strip = home.findViewById(R.id.rv_more_apps);
        // The loading spinner hides once the fetch is done.
        waitFor(() -> home.findViewById(R.id.pb_loading_more_apps).getVisibility() == View.GONE);
        assertEquals(2, strip.getAdapter().getItemCount());
        View section = home.findViewById(R.id.rl_more_apps);
        // The strip's section stays hidden until the like button is pressed, and the next press
        // hides it again.
        assertEquals(View.GONE, section.getVisibility());
        tap(home.findViewById(R.id.like_button_collapse));
        assertEquals(View.VISIBLE, section.getVisibility());
        AdAdapter.AdViewHolder row = (AdAdapter.AdViewHolder) strip.findViewHolderForAdapterPosition(0);
        // Row 0 shows the first app from the site's list.
        assertEquals("Photo Editor", row.getTitleView().getText().toString());
        tap(home.findViewById(R.id.like_button_collapse));
        assertEquals(View.GONE, section.getVisibility());
    }

    @Test
    public void anEmptyAppsListLeavesTheStripAndTheExitSheetWithoutApps() throws Exception {
        // The site now lists no apps, so both the strip and the exit sheet load nothing.
        site.apps.clear();
        MainActivity home = home();
        waitFor(() -> home.findViewById(R.id.pb_loading_more_apps).getVisibility() == View.GONE);
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.rv_more_apps)).getAdapter().getItemCount());
        home.onBackPressed();
        ViewGroup appView = ShadowDialog.getLatestDialog().findViewById(R.id.app_view);
        // The sheet's loader row, child 0, hides after the fetch, and its app row, child 1, stays
        // hidden.
        waitFor(() -> appView.getChildAt(0).getVisibility() == View.GONE);
        assertEquals(View.GONE, appView.getChildAt(1).getVisibility());
    }

    @Test
    public void aFailedFetchOnlineLeavesTheExitSheetWithoutItsLoaderAndAppRow() throws Exception {
        // The socket is closed when the try block ends, leaving a port with nothing listening, so
        // the fetch fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            Constants.INSTANCE.setOUR_WEBSITE("http://localhost:" + closed.getLocalPort() + "/");
        }
        MainActivity home = home();
        home.onBackPressed();
        ViewGroup appView = ShadowDialog.getLatestDialog().findViewById(R.id.app_view);
        // After the failure, both the loader and the app row are hidden.
        waitFor(() -> appView.getChildAt(0).getVisibility() == View.GONE);
        assertEquals(View.GONE, appView.getChildAt(1).getVisibility());
    }

    @Test
    public void theRatingPromptShowsOnTheSeventhStart() {
        // Starts stay counted across the screens built in this one test, and the prompt shows only
        // on start 7.
        for (int start = 1; start <= 7; start++) {
            home();
            Dialog shown = ShadowDialog.getLatestDialog();
            // The dialog must be a showing RatingDialog on start 7 and on no earlier start.
            assertEquals(start == 7, shown instanceof RatingDialog && shown.isShowing());
        }
        RatingDialog prompt = (RatingDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.rate_message), prompt.getTitleTextView().getText().toString());
    }

    @Test
    public void backClosesTheDrawerFirstThenOpensTheExitSheet() throws Exception {
        MainActivity home = home();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        settle(drawer);
        // While the drawer is open, back only closes it and shows no dialog.
        home.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowDialog.getLatestDialog());

        home.onBackPressed();
        // The next back shows the exit sheet, whose app name fills once the site answers.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        TextView name = sheet.findViewById(R.id.tvAppName);
        waitFor(() -> name.length() > 0);
        // Finds the app's id by matching the shown name against the names in the site's list.
        String id = site.apps.stream().filter(a -> a[1].equals(name.getText().toString())).findFirst().get()[0];
        sheet.findViewById(R.id.bnAppInstall).performClick();
        assertEquals("market://details?id=" + id, started().getDataString());
        // The negative button only closes the sheet.
        sheet.findViewById(R.id.btnNegative).performClick();
        assertFalse(sheet.isShowing());

        home.onBackPressed();
        Dialog again = ShadowDialog.getLatestDialog();
        // Checking the box stores the never-ask flag in preferences.
        again.findViewById(R.id.checkBox).performClick();
        assertTrue(PrefsHelper.Companion.readPrefBool(home, "APP_EXIT_NEVER_ASK_AGAIN"));
        // The positive button ends the process.
        assertTrue(exits(() -> again.findViewById(R.id.btnPositive).performClick()));
        // With the flag stored, back ends the process at once, and no new dialog is shown.
        assertTrue(exits(home::onBackPressed));
        assertSame(again, ShadowDialog.getLatestDialog());
    }

    @Test
    public void offlineTheExitSheetShowsTheNoNetworkRow() throws Exception {
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline, so the strip's spinner is hidden without a
        // fetch.
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity home = home();
        assertEquals(View.GONE, home.findViewById(R.id.pb_loading_more_apps).getVisibility());
        home.onBackPressed();
        ViewGroup row = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.app_view)).getChildAt(0);
        // The exit sheet's first row shows the no-network text in its second child.
        assertEquals(app.getString(R.string.no_network_found_txt), ((TextView) row.getChildAt(1)).getText().toString());
    }

    @Test
    public void withTheHiddenWebsiteLeftEmptyTheScreensStillOpen() throws Exception {
        // A null website must neither stop the home screen nor change the six about rows.
        Constants.INSTANCE.setOUR_WEBSITE(null);
        MainActivity home = home();
        assertEquals(View.GONE, home.findViewById(R.id.pb_loading_more_apps).getVisibility());
        assertEquals(6, ((RecyclerView) about().findViewById(R.id.about_recycler_view)).getAdapter().getItemCount());
    }

    private static AboutActivity about() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        idle();
        return about;
    }

    /** Taps the about screen's row (a tap its touch listener sees). */
    private static void tapRow(AboutActivity about, int position) {
        RecyclerView list = about.findViewById(R.id.about_recycler_view);
        list.scrollToPosition(position);
        idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The row's centre in the list's coordinates, since getX and getY are taken from its
        // parent, the list.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 50 ms apart at the same point, so the list's touch listener sees a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Picks the row of the options sheet the link row opened. */
    private Intent option(int position) {
        ViewGroup sheet = ShadowDialog.getLatestDialog().findViewById(R.id.design_bottom_sheet);
        ((ListView) ((ViewGroup) sheet.getChildAt(0)).getChildAt(2)).performItemClick(null, position, position);
        return started();
    }

    @Test
    public void aboutRowsShowTheDetailsAndTheEmailRowCopiesTheAddress() {
        AboutActivity about = about();
        RecyclerView list = about.findViewById(R.id.about_recycler_view);
        assertEquals(6, list.getAdapter().getItemCount());
        TextView website = list.getChildAt(3).findViewById(R.id.about_txt_description);
        assertEquals(site.url().replace("http://", ""), website.getText().toString());
        // Tapping row 2 copies the email address to the clipboard and shows the copied toast.
        tapRow(about, 2);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("sampledev@mail.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.has_been_copy_label), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAboutRowBoundAfterTheRateRowOrAnEmptyRowShowsItsIconAndDescription() {
        Constants.INSTANCE.setOUR_WEBSITE(null);
        RecyclerView list = about().findViewById(R.id.about_recycler_view);
        AboutAdapter adapter = (AboutAdapter) list.getAdapter();
        // Text size of a freshly created row, as the reference for a row bound again.
        float nameSize = adapter.createViewHolder(list, 0).getTextName().getTextSize();
        for (int before : new int[] {3, 5}) {
            AboutAdapter.ItemHolder row = adapter.createViewHolder(list, 0);
            // Binding position 3 or 5 and then 0 to the same holder checks that row 0 restores its
            // icon, separator, description and name size.
            adapter.bindViewHolder(row, before);
            adapter.bindViewHolder(row, 0);
            assertEquals(View.VISIBLE, row.getImageView().getVisibility());
            assertEquals(View.VISIBLE, row.getViewSeparator().getVisibility());
            assertEquals(View.VISIBLE, row.getTextDescription().getVisibility());
            assertEquals(nameSize, row.getTextName().getTextSize(), 0f);
        }
    }

    @Test
    public void aboutLinkRowsOpenTheirAddressInTheViewerOrTheBrowser() {
        AboutActivity about = about();
        tapRow(about, 3);
        // Option 0 opens the address in the app's own web viewer with the row's label as title.
        Intent viewer = option(0);
        assertEquals(FastWebViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(app.getString(R.string.our_website_label), viewer.getStringExtra("fast_web_view_title"));
        assertEquals(site.url(), viewer.getStringExtra("fast_web_view_url"));
        tapRow(about, 3);
        // Option 1 opens the address itself; row 4 does the same with the privacy page.
        assertEquals(site.url(), option(1).getDataString());
        tapRow(about, 4);
        assertEquals(site.url() + "privacy?hl=en", option(1).getDataString());
    }

    /** Lets the drawer's slide end: Robolectric draws no frames, so the frame's scroll step is run here. */
    private static void settle(DrawerLayout drawer) {
        idle();
        // computeScroll runs the step of the drawer's slide that a drawn frame would.
        drawer.computeScroll();
        idle();
    }

    private static View navButton(Toolbar toolbar) {
        // The navigation button is the toolbar's first ImageButton child.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
        }
        throw new AssertionError("no navigation button");
    }
}
