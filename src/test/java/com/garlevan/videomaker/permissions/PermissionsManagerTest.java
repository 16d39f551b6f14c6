/*
 * Checks how PermissionsManager asks for a permission on a Robolectric activity and passes the
 * outcome to a PermissionsCallback. The callback records its denied, granted and never-ask-again
 * calls in the shared events list, each as a string tagged with its request code, so each test
 * compares that list with the expected calls. Partial-grant and remove-item calls are not
 * recorded. The last test goes through getInstance twice to see that a listener set on one
 * returned instance still receives the result.
 */
package com.garlevan.videomaker.permissions;

import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionsManagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();
    private final PermissionsCallback callback = new PermissionsCallback() {
        @Override public void onPartialPermissionGranted(int requestCode, ArrayList<String> list) { }
        @Override public void onPermissionDenied(int requestCode, String[] permissions) { events.add("denied " + requestCode); }
        @Override public void onPermissionGranted(int requestCode, String[] permissions) { events.add("granted " + requestCode); }
        @Override public void onNeverAskAgain(int requestCode, boolean neverAskAgain) { events.add("never " + requestCode); }
        @Override public void onRemoveItemFromList(int requestCode, String[] permissions) { }
    };

    @Test
    public void aManagerOfGivenPermissionsRequestsThemWithCode101() {
        new PermissionsManager<Activity>(activity, CAMERA).requestPermissions(activity, activity);
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void aGrantReachesTheListenerWithItsRequestCode() {
        // The shadow grant comes first, so CAMERA is already granted when the result arrives. The
        // 0 in the results array is PackageManager.PERMISSION_GRANTED.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        new PermissionsManager<Activity>(activity, CAMERA).listerner(callback)
                .requestPermissionsResult(activity, 101, new String[]{CAMERA}, new int[]{0});
        assertEquals(List.of("granted 101"), events);
    }

    @Test
    public void getInstanceKeepsTheListenerSetOnIt() {
        // With the rationale flag set, a -1 (PERMISSION_DENIED) result must be reported as a plain
        // denial, not as never-ask-again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        PermissionsManager.getInstance(activity).listerner(callback);
        PermissionsManager.getInstance(activity).onRequestPermissionsResult(activity, 101, new String[]{CAMERA}, new int[]{-1});
        assertEquals(List.of("denied 101"), events);
    }
}
