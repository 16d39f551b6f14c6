/*
 * Runs AdMobHandler against the real Mobile Ads SDK while the NoAdServer rule keeps ad requests
 * from succeeding, so loads end in failure. It checks that a banner view is added and kept, that
 * interstitial counts are kept per key and survive a new handler, and that debug mode swaps in the
 * test unit ids. It also checks that the two drawer counters in AdvertisePreferences do not share
 * storage.
 */
package com.google.android.ads.consent.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;

import com.google.android.ads.consent.listener.abstracts.CustomAdListener;
import com.google.android.ads.consent.util.AdvertisePreferences;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.garlevan.videomaker.testing.NoAdServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The real Mobile Ads SDK with no ad server: its web requests go to a closed port on this machine. */
@RunWith(RobolectricTestRunner.class)
public class AdMobHandlerTest {

    @Rule
    public final NoAdServer noAdServer = new NoAdServer();

    /**
     * Builds a handler on a fresh activity each call, so its second use in the first test shows
     * that the count is not held by the handler instance.
     */
    private static AdMobHandler handler() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new AdMobHandler.Builder()
                .setContext(activity)
                .setAppUnitId("ca-app-pub-0000000000000000~0000000000")
                .setAdViewUnitId("ca-app-pub-0000000000000000/0000000001")
                .setInterstitialUnitId("ca-app-pub-0000000000000000/0000000002")
                .setAdViewSize(AdSize.SMART_BANNER)
                .build();
    }

    @Test
    public void aBannerFailsCleanlyAndTheInterstitialCountPerKeyGoesOn() throws Exception {
        AdMobHandler handler = handler();
        List<String> events = new ArrayList<>();
        LinearLayout container = new LinearLayout(handler.context);
        handler.loadAdView(container, new CustomAdListener() {
            @Override public void onAdFailedToLoad(int errorCode) { events.add("banner failed"); }
        });
        // The banner view is added at once, before any load result, as the container's first
        // child.
        assertTrue(container.getChildAt(0) instanceof AdView);
        assertSame("kept for pause, resume and destroy", container.getChildAt(0), handler.mAdView);

        // each key counts for itself: 1 of 2 shows nothing and goes on at once
        handler.loadInterstitialAfterCountOf("a", 2, () -> events.add("a"));
        handler.loadInterstitialAfterCountOf("b", 2, () -> events.add("b"));
        assertEquals(Arrays.asList("a", "b"), events);

        // the count is kept: on the next screen key "a" reaches 2 and the interstitial loads and fails
        handler().loadInterstitialAfterCountOf("a", 2, () -> events.add("a after the ad"));
        // Polls for up to 600 rounds of a 50 ms real sleep plus two seconds of looper time, about
        // 30 s of wall clock, and stops once four events are in. Results that arrive from other
        // threads and those posted to the main looper both get a chance to land.
        for (int i = 0; i < 600 && events.size() < 4; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        // Only membership is checked, since the banner failure and the interstitial outcome may
        // arrive in either order.
        assertTrue(events.toString(), events.containsAll(Arrays.asList("banner failed", "a after the ad")));
    }

    @Test
    public void debugTestAdsUseTheTestUnitIds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdMobHandler handler = new AdMobHandler.Builder().setContext(activity).setDebugTestAds(true)
                .setAppUnitId("ca-app-pub-0000000000000000~0000000000")
                .setAdViewUnitId("ca-app-pub-0000000000000000/0000000001")
                .setInterstitialUnitId("ca-app-pub-0000000000000000/0000000002")
                .build();
        // With debug test ads on, all three ids given to the builder are replaced by the handler's
        // own test ids.
        assertEquals(handler.adTestAppUnitId, handler.mAppUnitId);
        assertEquals(handler.adTestBannerId, handler.mAdViewUnitId);
        assertEquals(handler.adTestInterstitialId, handler.mInterstitialUnitId);
    }

    @Test
    public void theDownloadAndFavouriteCountsAreKeptApart() {
        // The activity is only built, not set up, since the preferences just need a context.
        AdvertisePreferences preferences = new AdvertisePreferences(Robolectric.buildActivity(Activity.class).get());
        preferences.setDownloadPrefReloadLeftDrawer(3);
        preferences.setFavoritePrefReloadLeftDrawer(5);
        assertEquals(3, preferences.getDownloadPrefReloadLeftDrawer());
        assertEquals(5, preferences.getFavoritePrefReloadLeftDrawer());
    }
}
