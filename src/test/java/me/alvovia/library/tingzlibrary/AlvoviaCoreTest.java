/*
 * Checks under Robolectric that init stores the exact Context it is given and that getDeviceId
 * reads ANDROID_ID through it.
 */
package me.alvovia.library.tingzlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlvoviaCoreTest {

    @Test
    public void initHandsTheContextAndDeviceIdToTheLibrary() {
        Context context = RuntimeEnvironment.getApplication();
        // Seeding ANDROID_ID in the emulated settings gives getDeviceId a known value to compare.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");

        AlvoviaCore.init(context);

        assertSame(context, AlvoviaCore.getContext());
        assertEquals("device-1", AlvoviaCore.getDeviceId());
    }
}
