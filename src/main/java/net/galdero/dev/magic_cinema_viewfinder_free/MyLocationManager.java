/*
 * Tracks the device location through Google Play services and reports connection changes to a
 * FullscreenActivity. A single shared instance from getInstance reads its Context from a static
 * WeakReference set by init(). Its callbacks cast that Context to FullscreenActivity to call
 * onConnectionEstablished or onConnectionLost. Updates arrive by two routes that both overwrite
 * lastLocation: a FusedLocationApi listener, registered only while flagConnected is true, and a
 * FusedLocationProviderClient callback. init must come first, and setUp must run before
 * setLocationRequest and connect, because both use the client that setUp builds.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnSuccessListener;

import java.lang.ref.WeakReference;

public class MyLocationManager implements LocationListener,

GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{
    /**
     * Request codes the activity receives in onActivityResult: this one is for the
     * location-settings dialog, and the next is for resolving a failed connection.
     */
    static final int REQUEST_CHECK_SETTINGS = 9009;
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    
    /**
     * Static, so every instance shares it. It is set true in onConnected and false on disconnect,
     * suspension or failure, and it gates the FusedLocationApi registration in
     * startLocationUpdates.
     */
    static boolean flagConnected = false;
    /**
     * The latest fix from either update route or from getLocation; null until the first one
     * arrives.
     */
    Location lastLocation;
    /**
     * Held weakly, so getContext() returns null once the Context is collected; setUp and
     * servicesConnected check for that.
     */
    static WeakReference<Context> mWeakContext;
    static GoogleApiClient mGoogleApiClient;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    private static LocationRequest mLocationRequest;
    private static Location currentLocation;
    /**
     * Expiration of the location request: 3 × 60000 = 180000 ms, which is three minutes.
     */
    static final int timeout = 3*60000;

    static Context getContext()
    {
        // Throws NullPointerException if init() has not run, because mWeakContext is still null
        // then.
        return mWeakContext.get();
    }

    static MyLocationManager myLocationManager;

    static MyLocationManager getInstance()
    {
        // Created lazily on the first call, without locking.
        if (myLocationManager == null)
            myLocationManager = new MyLocationManager();
        return myLocationManager;
    }

    public static void init(Context context)
    {
        mWeakContext = new WeakReference<>(context);
    }

    /**
     * Requires init() first and comes before setLocationRequest(); startLocationUpdates starts
     * nothing until setLocationRequest() has made mLocationRequest.
     */
    public void setUp()
    {
        if (MyLocationManager.getContext() == null)
            return;

        // The client is static and built only once; later setUp calls reuse it, along with the
        // callbacks of the instance that built it.
        if (mGoogleApiClient == null)
        {
            mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        // Unlike the client, this is fetched again on every setUp call.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(MyLocationManager.getContext());

        //start location updates
        startLocationUpdates();



    }

    public void connect()
    {
        try {
            // Connecting is asynchronous, and the result arrives in onConnected or
            // onConnectionFailed. If setUp has not run, the resulting NullPointerException is
            // caught and printed.
            mGoogleApiClient.connect();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void disconnect()
    {
        try {
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }

            // Cleared and reported even when the client was not connected.
            flagConnected = false;
            ((FullscreenActivity) MyLocationManager.getContext()).onConnectionLost();

        }catch (Exception e)
        {
            e.printStackTrace();
        }


    }

    public boolean isConnected()
    {
        return flagConnected;
    }

    public Location getLocation()
    {
        // The task completes later, so this call returns whatever an earlier update or lookup
        // stored, which is null if no fix has arrived yet. Passing the activity lets Play services
        // remove the listener when the activity stops.
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener( (FullscreenActivity)MyLocationManager.getContext(), new OnSuccessListener<Location>()
                {
                    @Override
                    public void onSuccess(Location location)
                    {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null)
                        {
                            lastLocation = location;
                        }
                    }
                });

        return lastLocation;
    }

    /*
     * Return true if Google Play services is available.
     */
    private boolean servicesConnected()
    {
        if (MyLocationManager.getContext() == null)
            return false;

        // Check if Google Play services is available
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(MyLocationManager.getContext());
        // Only SUCCESS counts as available; every other code goes to the error-dialog call and
        // returns false.
        if (ConnectionResult.SUCCESS == resultCode)
        {
            // Google Play services was found
            return true;
        }
        else
        {
            GooglePlayServicesUtil.getErrorDialog(resultCode, (FullscreenActivity) MyLocationManager.getContext(), 0);
            return false;
        }
    }

    @Override
    public void onConnected(Bundle bundle)
    {
        // Set before the check so that startLocationUpdates sees the flag and also registers the
        // FusedLocationApi listener.
        flagConnected = true;

        if (mGoogleApiClient.isConnected())
        {
            // We are connected. Hence we may request location updates now
            startLocationUpdates();

            ((FullscreenActivity) MyLocationManager.getContext()).onConnectionEstablished();
        }
    }

    protected void startLocationUpdates()
    {
        // Until setLocationRequest has run nothing is registered, so the call made from setUp does
        // nothing.
        if (mLocationRequest == null)
            return;
        if (isConnected())
        {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }

        // A new callback replaces the field each call, so the earlier registration is removed first.
        if (locationCallback != null)
            fusedLocationClient.removeLocationUpdates(locationCallback);
        locationCallback = new LocationCallback()
        {
            @Override
            public void onLocationResult(LocationResult locationResult)
            {
                if (locationResult == null)
                {
                    return;
                }
                // A result can hold several fixes; the loop keeps the last one in the list.
                for (Location location : locationResult.getLocations())
                {
                    lastLocation = location;
                }
            }
        };
        // This route does not go through GoogleApiClient, so it is registered whether or not the
        // client is connected.
        fusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallback, null /* Looper */);
    }

    protected void stopLocationUpdates()
    {
        // Removes both registrations made by startLocationUpdates.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        if (locationCallback != null)
            fusedLocationClient.removeLocationUpdates(locationCallback);
    }

    @Override
    public void onConnectionSuspended(int i)
    {
        flagConnected = false;
        ((FullscreenActivity) MyLocationManager.getContext()).onConnectionLost();

    }

    public static void setLocationRequest()
    {
        // Create the LocationRequest object
        mLocationRequest = new LocationRequest();
        // Use high accuracy
        mLocationRequest.setInterval(10 * 1000);        // 10 seconds, in milliseconds
        mLocationRequest.setFastestInterval(5 * 1000); // 5 seconds, in milliseconds
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // After timeout, 180000 ms, the request expires and its updates stop.
        mLocationRequest.setExpirationDuration(timeout);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);

        // Asks whether the current device settings satisfy the request; the answer arrives in
        // onResult below.
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>()
        {

            @Override
            public void onResult(LocationSettingsResult result)
            {
                final Status status = result.getStatus();
                final LocationSettingsStates states = result.getLocationSettingsStates();
                switch (status.getStatusCode())
                {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try
                        {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult((FullscreenActivity) MyLocationManager.getContext(), REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e)
                        {
                            // Ignore the error.
                        }
                        break;
                    // Settings that are already satisfied, or that no dialog can change, need no
                    // action; status codes not listed also leave the switch without action.
                    case LocationSettingsStatusCodes.SUCCESS:
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        break;
                }
            }
        });

    }
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        // The loss is reported first. Then, if Play services offers a resolution, its activity is
        // started with request code 9000.
        flagConnected = false;
        ((FullscreenActivity) MyLocationManager.getContext()).onConnectionLost();


        // Google Play services can resolve some errors it detects.
        // If the error has a resolution, try sending an Intent to
        // start a Google Play services activity that can resolve
        // error.
        if (connectionResult.hasResolution())
        {
            try
            {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult((FullscreenActivity) MyLocationManager.getContext(), CONNECTION_FAILURE_RESOLUTION_REQUEST);

                /*
                 * Thrown if Google Play services canceled the original
                 * PendingIntent
                 */
            } catch (IntentSender.SendIntentException e)
            {
            }
        }
    }
    @Override
    public void onLocationChanged(Location location)
    {
        // Report to the UI that the location was updated
        if (location == null)
        {
            ((FullscreenActivity) MyLocationManager.getContext()).onConnectionLost();
        }
        else
        {
            lastLocation = location;
            ((FullscreenActivity) MyLocationManager.getContext()).onConnectionEstablished();
        }

    }

    /**
     * These three methods do nothing, and nothing in this class calls them.
     */
    public void onProviderDisabled(String provider)
    {

    }

    public void onProviderEnabled(String provider)
    {

    }

    public void onStatusChanged(String provider, int status, Bundle extras)
    {

    }
}
