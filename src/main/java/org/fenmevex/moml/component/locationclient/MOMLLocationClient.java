package org.fenmevex.moml.component.locationclient;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Forwards fused location fixes to the platform listener given at construction, connecting the
 * client only while periodic updates are wanted.
 */
public class MOMLLocationClient implements 
		LocationListener, 
		GoogleApiClient.ConnectionCallbacks, 
		GoogleApiClient.OnConnectionFailedListener
{
	private LocationRequest mLocationRequest;
	boolean mUpdatesRequested = false;
	boolean mPeriodicUpdateRunning = false;
	boolean mLocationUpdated = false;
	private GoogleApiClient mGoogleApiClient;
	android.location.LocationListener mLocationListener;

	
	private Context context;

	public static void init() {
	}
		   
	public MOMLLocationClient(Context applicationContext, android.location.LocationListener locationListener) {
		context = applicationContext;
		//Create an instance
		mLocationRequest = LocationRequest.create();
		//Set the update interval to 5 seconds
		mLocationRequest.setInterval(5000);
		//Set the priority of the request
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		//Set the interval in which you want to get location(fastest interval)
		mLocationRequest.setFastestInterval(1000);
		mUpdatesRequested = false;
		//create new location client
		mGoogleApiClient = new GoogleApiClient.Builder(context)
		.addApi(LocationServices.API)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.build();
		mLocationListener = locationListener;
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.d("MOML", "MOMLLocation connection Failed " + result.toString());
	}
 
	@Override
	public void onConnected(Bundle dataBundle) {
		// A connection made without startPeriodicUpdates, or made after a stop, requests nothing.
		if (mPeriodicUpdateRunning) {
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
			
			// Fall back to the last known location if no update arrives within 3 seconds
			new Handler().postDelayed(new Runnable() {
		        @Override
		        public void run() {
					// Reads the last known location only if updates are still wanted and no fix
					// has arrived since the last stop.
					if(mPeriodicUpdateRunning && !mLocationUpdated) {
						if (mGoogleApiClient.isConnected()) {
							Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
							if (location != null) {
					    		Log.d("MOML", "MOMLLocation using last location.");
					    		onLocationChanged(location);
							} else {
								Log.d("MOML", "MOMLLocation last location is null.");
							}
						} else {
							Log.d("MOML", "MOMLLocation service is not connected.");
						}
					}
		        }
		    }, 3000);
		    
    	}
	}
 
	@Override
	public void onConnectionSuspended(int i) {
	   Log.d("MOML", "MOMLLocation connection suspended");
	}
	
	@Override
    public void onLocationChanged(Location location) {
		// Set by real fixes and by the fallback alike, so the delayed fallback does nothing once
		// any fix has arrived.
		mLocationUpdated = true;
		if(mLocationListener != null) {
			mLocationListener.onLocationChanged(location);
		}
    }	
	
	/*
	 * Requests location updates, connecting first if needed;
	 * after connecting, the updates are requested in onConnected.
	 */
	public void startPeriodicUpdates() {
		// Must be set before connect(), because onConnected requests updates only while this flag
		// is true.
		mPeriodicUpdateRunning  = true;
		if (mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
		} else {
			mGoogleApiClient.connect();
		}
	}
	
	
	/*
     * In response to a request to stop updates, send a request to Location Services
     */
	public void stopPeriodicUpdates() {
		// Turn off the flag indicating that a request is in progress
		mPeriodicUpdateRunning = false;
		// Cleared so the fallback can fire again after the next start.
		mLocationUpdated = false;
		// Updates are removed before disconnecting, and only while the client is connected.
		if (mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
			// Disconnect the location client
			mGoogleApiClient.disconnect();
		}
	}
}
