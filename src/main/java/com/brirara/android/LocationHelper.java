/*
 * Produces a one-shot current location on request, caching it in a single shared instance.
 * refreshLocation checks in order: location services enabled, cached fix older than two minutes,
 * Google Play services available, fine-location permission granted, and no request already
 * running. It then blocks the calling thread for up to 10 seconds to connect and up to 10 more for
 * a fix. Updates arrive on a dedicated HandlerThread that wakes the caller through a shared lock,
 * and getLastLocation returns whatever the last refresh stored, or null.
 */
package com.brirara.android;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.HandlerThread;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

final class LocationHelper
{
	/**
	 * Created lazily by getInstance, so the cached location survives between callers.
	 */
	private static LocationHelper instance;
	private Location lastLocation;
	/**
	 * Milliseconds since the epoch of the last fix; 0 means no usable fix, which always counts as
	 * stale.
	 */
	private long lastLocationTime;
	Logger log = new Logger(LocationHelper.class);
	/**
	 * Set while a request is running so that a second caller returns at once instead of starting
	 * another.
	 */
	private AtomicBoolean locating = new AtomicBoolean();

	private LocationHelper()
	{

	}

	static LocationHelper getInstance()
	{
		if (instance == null)
		{
			instance = new LocationHelper();
		}
		return instance;
	}

	/**
	 * Throws when the setting is missing; isLocationEnabled treats that case as location off.
	 */
	static Integer getLocationMode(Context context) throws Settings.SettingNotFoundException
	{
		return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
	}

	Boolean hasPermission(Context ctx, String permission)
	{
		return ctx.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	Location getLastLocation()
	{
		return lastLocation;
	}

	boolean isLocationEnabled(Context context)
	{
		// Starts as off, so a missing setting leaves the result false.
		int locationMode = Settings.Secure.LOCATION_MODE_OFF;
		try
		{
			locationMode = getLocationMode(context);
		} catch (Settings.SettingNotFoundException e)
		{
		}

		return locationMode != Settings.Secure.LOCATION_MODE_OFF;
	}

	/**
	 * Synchronously tries to get the current location, but only if location services are enabled
	 * and the location permission is granted.
	 */
	@SuppressWarnings("ConstantConditions")
	void refreshLocation(final Context context)
	{
		// With location off, the cache is cleared instead of kept, so getLastLocation returns null
		// afterwards.
		if (!isLocationEnabled(context))
		{
			this.lastLocation = null;
			this.lastLocationTime = 0;
			return;
		}

		// Skips the refresh when the last fix is at most 120000 ms old. A fix taken 90 s ago
		// returns here; one taken 3 minutes ago, or a time of 0, goes on to request a new fix.
		if (TimeUnit.MINUTES.toMillis(2) >= System.currentTimeMillis() - this.lastLocationTime)
		{
			// Location already fresh
			return;
		}

		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS)
		{
			// Google Play services not available
			return;
		}

		if (!hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION))
		{
			// No permission to use location service
			return;
		}

		// Atomically claims the request; only the caller that flips false to true continues, and
		// the finally block releases it.
		if (!locating.compareAndSet(false, true))
		{
			// Location request is already in progress
			return;
		}

		try
		{

			// Cleared before requesting so that the null check before waiting only sees a fix
			// delivered by this request.
			this.lastLocation = null;

			final GoogleApiClient apiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API)
					.build();

			// Blocks up to 10 seconds; on failure no fix is requested and lastLocation stays null.
			if (apiClient.blockingConnect(10, TimeUnit.SECONDS).isSuccess())
			{
				LocationRequest locationRequest = LocationRequest.create();
				// A 100 ms interval with high accuracy asks for a first fix as soon as possible,
				// because only one is used.
				locationRequest.setInterval(100L);
				locationRequest.setFastestInterval(100L);
				locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

				//Starting request
				final Object lock = new Object();

				// Updates are delivered on this thread's looper, not the caller's, since the
				// caller is blocked in wait.
				HandlerThread handlerThread = new HandlerThread("Thread for updating location");
				handlerThread.start();

				final LocationListener listener = new LocationListener()
							{
								@Override
								public void onLocationChanged(final Location location)
								{
									log.debug("Successfully get location");
									// Written on the handler thread and read by the waiting caller
									// after it wakes up through the lock.
									LocationHelper.this.lastLocation = location;
									LocationHelper.this.lastLocationTime = System.currentTimeMillis();

									synchronized (lock)
									{
										lock.notifyAll();
									}
								}

							};
				LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, listener, handlerThread.getLooper());

				try
				{
					synchronized (lock)
					{
						// a location that came before this point has already notified
						if (this.lastLocation == null)
						{
							// Bounded to 10 seconds; a timeout or interrupt leaves lastLocation
							// null.
							lock.wait(TimeUnit.SECONDS.toMillis(10));
						}
					}

				} catch (InterruptedException e)
				{
					log.error("Can not get location", e);
				}
				// with a location or without one, the updates, the client and their thread stop here
				LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, listener);
				apiClient.disconnect();
				handlerThread.quit();

			} else
			{
				log.debug("GoogleApiClient can not connect");
			}
		} finally
		{
			// Released on every path, including exceptions, so later calls can start a new
			// request.
			locating.set(false);
		}
	}
}
