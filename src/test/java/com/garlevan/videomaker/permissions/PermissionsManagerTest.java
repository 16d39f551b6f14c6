package com.garlevan.videomaker.permissions;

import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionsManagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aManagerOfGivenPermissionsRequestsThemWithCode101() {
        new PermissionsManager<Activity>(activity, CAMERA).requestPermissions(activity, activity);
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
