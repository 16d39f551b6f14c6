/*
 * Checks how FastWebView's WebViewClient routes links. Pages under the site address in Constants
 * stay in the view. Links to other sites and mail links are handed to an activity, with the link
 * as its data.
 */
package com.garlevan.videomaker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebViewClient;

import com.garlevan.videomaker.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FastWebViewTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FastWebView web = new FastWebView(activity);
    private WebViewClient client;

    @Before
    public void setUp() {
        // The site address must be set before setupWebView, which installs the client that is read
        // back here.
        Constants.INSTANCE.setOUR_WEBSITE("https://site.example/");
        web.setupWebView();
        client = shadowOf(web).getWebViewClient();
    }

    @Test
    public void ownPagesStayAndLinksToOtherSitesGoToTheViewer() {
        // false means the WebView loads the page itself, and no activity starts.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://site.example/apps"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // This URL only contains the site address in its query, and it must still count as another
        // site.
        String share = "https://social.example/share?u=https://site.example/apps";
        assertTrue(client.shouldOverrideUrlLoading(web, share));
        assertEquals(share, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aMailLinkGoesToTheViewer() {
        // true means the view does not load the link itself.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:help@site.example"));
        assertEquals("mailto:help@site.example", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
