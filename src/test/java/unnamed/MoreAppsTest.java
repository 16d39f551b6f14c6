/*
 * Exercises the more-apps feature against an AppsSite server on a free loopback port. LinkFetcher
 * turns the site's JSON list into AdItems, AdAdapter shows them in a horizontal strip, and
 * AppRecommendDialog shows them in a bottom sheet. Each test starts a fresh site and points
 * Constants.OUR_WEBSITE at it, so the site's four apps (one hidden) are the data every test sees.
 * Results arrive asynchronously, so tests poll with waitFor, which also runs pending main-looper
 * tasks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlevan.videomaker.util.Constants;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import appsite.AppsSite;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppsSite site;

    @Before
    public void startSite() throws Exception {
        // Port 0 takes any free port; url() then reports it, with the trailing slash the app's URL
        // building expects.
        site = new AppsSite(0);
        Constants.INSTANCE.setOUR_WEBSITE(site.url());
    }

    @After
    public void stopSite() {
        site.stop();
    }

    /**
     * Polls up to 500 times, sleeping 10 ms and idling the main looper each round, so it waits
     * about 5 s at most. The last assertTrue fails the test if done never turned true.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Fetches OUR_WEBSITE's path as the home screen does; gives the items or the error message. */
    private Object fetch(String path) throws InterruptedException {
        // Holds whichever callback fires first: an ArrayList<AdItem> on success, or the error
        // message String on failure.
        List<Object> result = new ArrayList<>();
        LinkFetcher.FACTORY.create(app).setLinkUrl(Constants.OUR_WEBSITE).setPath(path).setQuery("type", "json")
                .fetchLinks(new ResponseListener() {
                    @Override
                    public void onResponseError(String message) {
                        result.add(message);
                    }

                    @Override
                    public void onResponseSuccess(ArrayList<AdItem> pojo) {
                        result.add(pojo);
                    }
                });
        waitFor(() -> !result.isEmpty());
        return result.get(0);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void fetchesTheAppsListIntoAdItems() throws Exception {
        ArrayList<AdItem> items = (ArrayList<AdItem>) fetch("apps");
        // The site lists four apps and the fetch keeps all of them, the hidden one included;
        // leaving apps out is the views' job.
        assertEquals(4, items.size());
        AdItem item = items.get(0);
        assertEquals("com.example.photoeditor", item.getPackageName());
        assertEquals("Photo Editor", item.getTitle());
        assertEquals("Example Studio", item.getDeveloper());
        assertEquals(4.5, item.getRating(), 0);
        // The site builds each icon URL from its own address, so the expected value is built from
        // site.url().
        assertEquals(site.url() + "icons/com.example.photoeditor.png", item.getImageUrl());
        assertTrue(item.isVisible());
        assertFalse(items.get(3).isVisible());
    }

    @Test
    public void aPathTheSiteLacksEndsInTheErrorCallback() throws Exception {
        // The site answers 404 to any path but /apps/, so this fetch must end in onResponseError
        // with a message.
        assertTrue(fetch("nothing") instanceof String);
    }

    @Test
    public void aPathAloneAddsNoEmptyQuery() {
        // With no setQuery call, resolveUrl appends the path and a trailing slash but no "?".
        assertEquals("http://localhost:8000/apps/", LinkFetcher.FACTORY.create(app).setPath("apps").resolveUrl("http://localhost:8000/"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void stripLeavesOutThisAppAndHiddenAppsAndOpensTheStorePage() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView strip = new RecyclerView(activity);
        strip.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        AdAdapter adapter = new AdAdapter(activity);
        strip.setAdapter(adapter);
        activity.setContentView(strip);
        // Of the four fetched apps, setItems keeps two: com.garlevan.videomaker and the hidden
        // com.example.retired drop out. The order is kept, so the music player comes second.
        adapter.setItems((ArrayList<AdItem>) fetch("apps"));
        assertEquals(2, adapter.getItemCount());
        assertEquals("com.example.musicplayer", adapter.getItems().get(1).getPackageName());

        // Idling lets the RecyclerView lay out its rows; before that,
        // findViewHolderForAdapterPosition may return null.
        shadowOf(Looper.getMainLooper()).idle();
        AdAdapter.AdViewHolder row = (AdAdapter.AdViewHolder) strip.findViewHolderForAdapterPosition(0);
        assertEquals("Photo Editor", row.getTitleView().getText().toString());
        // A click on the icon starts an ACTION_VIEW intent for the app's Play Store page, built
        // from its package name.
        row.getAvatarView().performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.photoeditor", store.getDataString());
    }

    /** Shows the dialog as the home screen's ad icon does; gives its content: title, spinner, error row, list. */
    private ViewGroup showDialog() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AppRecommendDialog.FACTORY.create(activity).setRequestKey(Constants.OUR_WEBSITE).setCategory("apps")
                .setKeywordAndValue("type", "json").show(DialogMode.SHEET_BOTTOM);
        // design_bottom_sheet is the Material bottom sheet's frame, and its first child is the
        // dialog's own content layout.
        FrameLayout sheet = ShadowDialog.getLatestDialog().findViewById(R.id.design_bottom_sheet);
        return (ViewGroup) sheet.getChildAt(0);
    }

    @Test
    public void dialogListsTheAppsInAnExpandedBottomSheetAndARowOpensTheStorePage() throws Exception {
        ViewGroup content = showDialog();
        // Index 3 is the list, after the title, spinner and error row.
        RecyclerView list = (RecyclerView) content.getChildAt(3);
        waitFor(() -> list.getChildCount() > 0);
        // the site also lists this app and a hidden one: both are left out
        assertEquals(2, list.getChildCount());
        assertEquals("Photo Editor", ((TextView) list.getChildAt(0)).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The sheet frame, the content's parent, must open fully expanded rather than peeking.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from((View) content.getParent()).getState());

        TextView row = (TextView) list.getChildAt(1);
        assertEquals("Music Player", row.getText().toString());
        // Rows are TextViews; clicking one opens that app's store page, as the strip's icon does.
        row.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.musicplayer",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void anEmptyListLeavesTheDialogOpenWithNoRows() throws Exception {
        // Emptying the site's list before the dialog loads makes the site answer "[]".
        site.apps.clear();
        ViewGroup content = showDialog();
        // After child 0 becomes visible, the spinner at index 1 must be gone and the list must
        // have no rows, while the dialog stays open.
        waitFor(() -> content.getChildAt(0).getVisibility() == View.VISIBLE);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, content.getChildAt(1).getVisibility());
        assertEquals(0, ((RecyclerView) content.getChildAt(3)).getChildCount());
    }
}
