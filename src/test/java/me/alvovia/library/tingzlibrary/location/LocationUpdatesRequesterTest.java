/*
 * Drives LocationUpdatesRequester under Robolectric without Google Play services, so every
 * connection attempt fails. The tests read the private apiClient and pendingIntent fields by
 * reflection and call the connection callbacks directly. They also wait for each pending
 * connection to end, so that its failure does not spill into the next test.
 */
package me.alvovia.library.tingzlibrary.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.lang.reflect.Field;

import me.alvovia.library.tingzlibrary.AlvoviaCore;
import me.alvovia.library.tingzlibrary.services.LocationNotificationsIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationUpdatesRequesterTest {
    private Application application;
    private GoogleApiClient client;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        // init runs before each test so that library code asking AlvoviaCore for the context gets
        // the application.
        AlvoviaCore.init(application);
    }

    private static Object field(LocationUpdatesRequester requester, String name) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the named field is renamed, so the test
        // fails instead of reading a wrong value.
        Field field = LocationUpdatesRequester.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(requester);
    }

    private LocationUpdatesRequester started() throws Exception {
        LocationUpdatesRequester requester = new LocationUpdatesRequester(application);
        requester.startLocationUpdates();
        // The client is kept here so the @After wait can watch its connection.
        client = (GoogleApiClient) field(requester, "apiClient");
        return requester;
    }

    /**
     * No Google Play services app here: each connection attempt fails on a background thread, and
     * is let end inside its own test.
     */
    @After
    public void awaitConnectionFailure() throws InterruptedException {
        // Polls at most 1000 times, 10 ms apart, so the wait ends within about 10 seconds; idling
        // the main looper runs the callbacks posted there.
        for (int i = 0; client != null && client.isConnecting() && i < 1000; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startLocationUpdatesConnectsThePlayServicesClient() throws Exception {
        started();

        assertTrue(client.isConnecting());
    }

    @Test
    public void withoutPermissionNothingIsRequested() throws Exception {
        LocationUpdatesRequester requester = started();
        // Waiting first means onConnected is called on a client whose connection has already
        // failed.
        awaitConnectionFailure();

        // Without a location permission onConnected returns before building the PendingIntent, so
        // the field stays null.
        requester.onConnected(null);

        assertNull(field(requester, "pendingIntent"));
    }

    @Test
    public void withPermissionOnePendingIntentToTheServiceIsRequested() throws Exception {
        // Granting only the coarse permission is enough for onConnected to build and send the
        // request.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationUpdatesRequester requester = started();
        awaitConnectionFailure();

        // The request reaches FusedLocationApi, which refuses a client that is not connected.
        IllegalStateException refused = assertThrows(IllegalStateException.class, () -> requester.onConnected(null));
        assertTrue(refused.getMessage(), refused.getMessage().contains("not connected"));
        // The PendingIntent is stored before the request is refused, so it can be read even though
        // onConnected threw.
        PendingIntent intent = (PendingIntent) field(requester, "pendingIntent");
        assertNotNull(intent);
        assertEquals(LocationNotificationsIntentService.class.getName(),
                shadowOf(intent).getSavedIntent().getComponent().getClassName());

        // A second call reuses the stored PendingIntent rather than making a new one.
        assertThrows(IllegalStateException.class, () -> requester.onConnected(null));
        assertSame(intent, field(requester, "pendingIntent"));
    }

    @Test
    public void failureWithResolutionStartsItWithRequestCode9000() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PendingIntent resolution = PendingIntent.getActivity(activity, 0, new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE);

        // A failure that carries a resolution PendingIntent makes the requester start it for a
        // result from the activity, with request code 9000.
        new LocationUpdatesRequester(activity).onConnectionFailed(new ConnectionResult(ConnectionResult.RESOLUTION_REQUIRED, resolution));

        assertEquals(9000, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void suspendedConnectionReconnects() throws Exception {
        LocationUpdatesRequester requester = started();
        awaitConnectionFailure();

        // After the earlier attempt has ended, a suspension must start a new connection, which
        // isConnecting then shows.
        requester.onConnectionSuspended(GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED);

        assertTrue(client.isConnecting());
    }
}
