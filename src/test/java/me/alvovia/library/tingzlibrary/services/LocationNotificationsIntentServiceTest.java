/*
 * Runs the intent service synchronously under Robolectric and checks what it logs under the
 * library tag.
 */
package me.alvovia.library.tingzlibrary.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LocationNotificationsIntentServiceTest {

    private static String handle(Intent intent) {
        // handleIntent runs onHandleIntent on the test thread, so the log is complete when it
        // returns; the list of log entries is then turned into its string form.
        Robolectric.buildIntentService(LocationNotificationsIntentService.class, intent).create().handleIntent();
        return ShadowLog.getLogsForTag("tingzlibrary").toString();
    }

    @Test
    public void deliveredLocationIsLogged() {
        Location location = new Location("fused");
        location.setLatitude(48.5);

        String log = handle(new Intent().putExtra(FusedLocationProviderApi.KEY_LOCATION_CHANGED, location));

        assertTrue(log, log.contains("Provider = fused"));
        assertTrue(log, log.contains("48.5"));
    }

    @Test
    public void intentWithoutLocationIsPassedOver() {
        // An empty list prints as [], so this asserts that nothing was logged for an intent that
        // carries no location.
        assertEquals("[]", handle(new Intent()));
    }
}
