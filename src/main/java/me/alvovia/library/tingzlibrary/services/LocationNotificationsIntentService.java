/*
 * Handles location-update intents one at a time on the IntentService worker thread. It takes the
 * Location extra stored under the fused provider's key and logs that location's provider and its
 * text form through Ln at debug level.
 */
package me.alvovia.library.tingzlibrary.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderApi;

import me.alvovia.library.tingzlibrary.utils.Ln;

/**
 * Receives the fused location updates that LocationUpdatesRequester asks for through its
 * PendingIntent, and logs each delivered location.
 */
public final class LocationNotificationsIntentService extends IntentService {

    public LocationNotificationsIntentService() {
        // The name given to IntentService names its worker thread.
        super("LocationNotificationsIntentService");
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        // Intents that carry no location (availability updates, for one) are passed over.
        Location location = intent.getParcelableExtra(FusedLocationProviderApi.KEY_LOCATION_CHANGED);
        if(location != null) {
            Ln.d("In onHandleIntent. Provider = %s, location = %s", location.getProvider(), location);
        }
    }
}
