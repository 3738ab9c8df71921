/*
 * Checks the helpers the lock screen relies on, under Robolectric. The locked status is written to
 * files under /sys/class/unifykeys and read back from them. The version comes from an installed
 * package's versionName. The failure-timestamp preference defaults to -1 until it is set.
 */
package com.android.boxlocking.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The rules the lock screen rests on; the key store is stubs/keystore's.
@RunWith(RobolectricTestRunner.class)
public class BoxStatusUtilsTest {

    private final Application mApplication = RuntimeEnvironment.getApplication();

    @Test
    public void lockedStatusGoesThroughTheKeyStore() throws Exception {
        BoxStatusUtils.setBoxLockedStatus(1, mApplication.getContentResolver());
        // Setting the status writes the key name locked to the name file.
        assertEquals("locked", FileUtils.readFileToString(new File("/sys/class/unifykeys/name"), "UTF-8"));
        assertEquals(1, BoxStatusUtils.getBoxLockedStatus());
        // Writing an empty value to the key makes the status read back as 0.
        FileUtils.write(new File("/sys/class/unifykeys/write"), "", "UTF-8");
        assertEquals(0, BoxStatusUtils.getBoxLockedStatus());
    }

    @Test
    public void iLikeVersionIsZeroUntilHadaraIsInstalled() {
        // Without the expected package installed the version is the string "0"; installing it with
        // versionName 2.4 makes the version "2.4".
        assertEquals("0", BoxStatusUtils.getILikeVersion(mApplication));
        PackageInfo hadara = new PackageInfo();
        hadara.packageName = "com.hadara";
        hadara.versionName = "2.4";
        shadowOf(mApplication.getPackageManager()).installPackage(hadara);
        assertEquals("2.4", BoxStatusUtils.getILikeVersion(mApplication));
    }

    @Test
    public void failureTimestampIsMinusOneUntilSet() {
        // -1 means no failure has been recorded, which keeps it distinct from any stored time such
        // as 42.
        assertEquals(-1, QueryPrefercences.getFailureTimestamp(mApplication));
        QueryPrefercences.setFailureTimestamp(mApplication, 42L);
        assertEquals(42L, QueryPrefercences.getFailureTimestamp(mApplication));
    }
}
