/*
 * Checks that PrefsHelper's Companion reads several boolean keys as one value, true only when
 * every listed key is stored as true. It also checks that one call writes the same value to a
 * whole array of keys. Keys never written read as false in the first assertion.
 */
package com.garlevan.videomaker.preferences;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsHelperTest {
    @Test
    public void aGroupOfKeysReadsTrueOnlyWhenEveryKeyIsTrue() {
        Context ctx = RuntimeEnvironment.getApplication();
        PrefsHelper.Companion prefs = PrefsHelper.Companion;
        assertFalse(prefs.readPrefBool(ctx, "components_pack_downloaded", "components_pack_verified"));

        prefs.writePrefBool(ctx, "components_pack_downloaded", true);
        assertTrue(prefs.readPrefBool(ctx, "components_pack_downloaded"));
        assertFalse(prefs.readPrefBool(ctx, "components_pack_downloaded", "components_pack_verified"));

        prefs.writePrefBool(ctx, new String[]{"components_pack_downloaded", "components_pack_verified"}, true);
        assertTrue(prefs.readPrefBool(ctx, "components_pack_downloaded", "components_pack_verified"));
        // One true key and one unset key still read false, whether they are passed as varargs or
        // as an array.
        assertFalse(prefs.readPrefBool(ctx, new String[]{"components_pack_verified", "ffmpeg_pack_downloaded"}));
    }
}
