/*
 * Checks ShareUtil.openApplication against Robolectric's package manager. When a launcher activity
 * is registered for a package, the call starts that component. For an unknown package it opens the
 * package's store page instead.
 */
package com.garlevan.videomaker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {
    @Test
    public void openApplicationStartsAnInstalledAppOrElseItsStorePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ComponentName launcher = new ComponentName("com.example.photoeditor", "com.example.photoeditor.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Both the component and a MAIN/LAUNCHER filter for it are registered, so the package
        // looks installed with a launchable entry.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        ShareUtil.openApplication(activity, "com.example.photoeditor");
        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());
        // Only one activity may be started for an installed app.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ShareUtil.openApplication(activity, "com.example.missing");
        // No launcher is known for this package, so the market URI built from the package name is
        // expected.
        assertEquals("market://details?id=com.example.missing", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
