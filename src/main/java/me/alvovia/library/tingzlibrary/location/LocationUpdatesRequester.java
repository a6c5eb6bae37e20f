/*
 * Requests periodic fused location updates from Google Play services and sends them to
 * LocationNotificationsIntentService through a PendingIntent. The constructor fixes the request:
 * the interval comes from the configured staticLoggingTimeInterval, with balanced power priority
 * and a fastest interval of 5000 ms. startLocationUpdates builds the GoogleApiClient once and
 * connects it. Then onConnected requests updates if the fine or the coarse location permission is
 * granted. A suspended connection is reconnected, and a failed one is handed to its resolution
 * when one exists. Updates go to the service rather than to onLocationChanged, which only logs.
 */
package me.alvovia.library.tingzlibrary.location;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import me.alvovia.library.tingzlibrary.services.LocationNotificationsIntentService;
import me.alvovia.library.tingzlibrary.settings.AppSettings;
import me.alvovia.library.tingzlibrary.utils.Ln;

public final class LocationUpdatesRequester 
    implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,  LocationListener {
    private GoogleApiClient apiClient;
    private Context context;
    private LocationRequest locationRequest;
    private PendingIntent pendingIntent;

    public LocationUpdatesRequester(Context context) {
        Ln.d("In GPServicesLocationUpdatesRequester");
        this.context = context;
        this.pendingIntent = null;
        this.locationRequest = LocationRequest.create();
        // Reading the configuration makes AppSettings parse its default configuration if that has
        // not happened yet. The interval is in milliseconds.
        this.locationRequest.setInterval(AppSettings.getInstance().getConfiguration().staticLoggingTimeInterval);
        this.locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // The fused provider never delivers updates to this request more often than every 5000 ms,
        // even when other clients ask for faster updates.
        this.locationRequest.setFastestInterval(5000);
    }

public final void startLocationUpdates() {
      // The client is built only once and registers this object for both callback types. Later
      // calls reuse it and simply call connect again.
      if (this.apiClient == null) {
          this.apiClient = new GoogleApiClient.Builder(this.context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }
        this.apiClient.connect();
    }

    public final void onConnected(Bundle connectionHint) {
        Ln.d("Google Play Services location service conntected");
        // When neither permission is granted, the method returns without requesting anything.
        // Updates then start only on a later onConnected that finds a permission granted.
        if(ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION)
        != PackageManager.PERMISSION_GRANTED &&  ActivityCompat.checkSelfPermission(this.context,
        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
    return;
}
        PendingIntent intent = this.pendingIntent;
        // The PendingIntent is created on the first connection and kept. Later connections
        // therefore pass the same PendingIntent, and its request replaces the earlier one for that
        // intent.
        if(intent == null) {
            Ln.d("About to create new LocationNotificationsIntentService");
            Intent serviceIntent = new Intent(this.context, LocationNotificationsIntentService.class);
            intent = PendingIntent.getService(this.context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            this.pendingIntent = intent;
        }

        LocationServices.FusedLocationApi.requestLocationUpdates(this.apiClient, this.locationRequest, intent);
    }

    public final void onConnectionSuspended(int cause) {
        Ln.d("Location updates connection suspended");
        // Reconnects the same client, and the next onConnected requests the updates again.
        this.apiClient.connect();
    }

    public final void onConnectionFailed(ConnectionResult result) {
        // When a resolution exists, context must be an Activity or the cast throws
        // ClassCastException. The result comes back to that activity with request code 9000. A
        // resolution that cannot be started is logged. With no resolution, the failure is ignored.
        if(result.hasResolution()) {
            try{
                result.startResolutionForResult(((Activity)this.context), 9000);
            }
            catch(IntentSender.SendIntentException e) {
                Ln.w(e, "Could not start the Google Play services resolution");
            }
        }
    }

public final void onLocationChanged(Location location) {
        Ln.d("In onLocationChanged. Provider = " + location.getProvider());
    }
}
