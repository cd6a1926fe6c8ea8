/*
 * Obtains one coarse device location and reports it to the Handler passed to the constructor.
 * startLocation reads a cached fix, then registers a listener on each enabled provider, GPS and
 * network. The first callback to arrive compares its fix with the cached one through
 * getBetterLocation, sends the winner as a GPS_CONNECT message, then removes both listeners and
 * cancels the timeout. A timeout Runnable sends CONNECT_FAILURE if no fix was stored: at once on a
 * new thread when both providers are off, otherwise after one minute. startLocation creates a
 * Handler and registers listeners, so its calling thread needs a Looper.
 */
package com.lorretix.ask.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorretix.ask.util.LorretixLog;

public class LocationHelper {

	/**
	 * Values for Message.what sent to msgHandler; GPS_CONNECT marks a successful fix even when the
	 * network provider produced it.
	 */
	public final static int CONNECT_FAILURE = 100;
    public final static int APN_CONNECT = 102;
    public final static int GPS_CONNECT = 103;
    public final static int WIFI_CONNECT = 101;
    /**
     * Bundle keys under which the latitude and longitude doubles are stored in the GPS_CONNECT
     * message.
     */
    public static final String LATITUDE = "LATITUDE";
    public static final String LONGITUDE = "LONGITUDE";
	private Context mContext;
	private MyLocationListener gpsListener;
	private MyLocationListener networkListener;
	/**
	 * Cached fix read once in startLocation; every callback starts its comparison from it.
	 */
	private Location lastKnowLocation;
	private Location currentLocation;
	private LocationManager locationManager;
	private Handler msgHandler;
	/**
	 * Set to true in startLocation and never reset; cleanGPSListener uses them to decide which
	 * listeners to remove.
	 */
	private boolean isGPSDisable;
	private boolean isNetworkDisable;
	/**
	 * Stays null when both providers are disabled, because the timeout then runs on a plain
	 * thread; callers must null-check it.
	 */
	private Handler postHandler = null;
	/**
	 * 60000 ms: the timeout delay, and also the gap beyond which getBetterLocation picks by age
	 * alone.
	 */
	private static final int ONE_MINUTE = 1000 * 60;

	public LocationHelper(Context mContext, Handler msgHandler) {
		super();
		this.mContext = mContext;
		this.msgHandler = msgHandler;
	}

    /**
     * If the LocationManager is null, both flags stay false, so only the one-minute timeout is
     * scheduled, and it reports CONNECT_FAILURE.
     */
    public void startLocation() {
		locationManager = (LocationManager) mContext.getSystemService(
				Context.LOCATION_SERVICE);
		if (locationManager != null) {
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(false);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			criteria.setSpeedRequired(false);
			// 从可用的位置提供器中，匹配以上标准的最佳提供器
			String provider = locationManager.getBestProvider(criteria, true);
			if (!locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				isGPSDisable = true;
				LorretixLog.i("Provider", "==检测到GPS不可用==");
			}
			if (!locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				isNetworkDisable = true;
				LorretixLog.i("Provider", "==检测到网络定位不可用==");
			}
			// The else binds to the inner if: with no best provider, network is preferred, then
			// GPS, and with both disabled no cached fix is read.
			if(provider == null)
			    if(!isNetworkDisable)
			        provider = LocationManager.NETWORK_PROVIDER;
			    else if(!isGPSDisable)
			        provider = LocationManager.GPS_PROVIDER;
			if(provider != null)
			    lastKnowLocation = locationManager
					.getLastKnownLocation(provider);
			if(!isGPSDisable){
				gpsListener = new MyLocationListener();
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 1000, 0, gpsListener);
			}
			if(!isNetworkDisable){
				networkListener = new MyLocationListener();
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 1000, 0,
						networkListener);
			}
		}
		// With both providers off, currentLocation is still null, so the Runnable sends
		// CONNECT_FAILURE almost at once.
		if (isGPSDisable && isNetworkDisable) {
			Thread thread = new Thread(mRunable);
			thread.start();
		}else{
			postHandler = new Handler();
			postHandler.postDelayed(mRunable, ONE_MINUTE);
		}
	}

	/**
	 * Shared by both providers; each instance handles only the first usable fix, because it
	 * unregisters both listeners.
	 */
	private class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			// Resets the baseline to the startup fix on each call, so a fresh fix is judged
			// against the cached one, not against an earlier callback.
			if (lastKnowLocation != null)
				currentLocation = lastKnowLocation;
			if (location != null) {
				// May return the cached fix, so the coordinates sent can be the old last-known
				// position rather than the new one.
				currentLocation = getBetterLocation(location, currentLocation);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putDouble(LATITUDE, currentLocation.getLatitude());
				bundle.putDouble(LONGITUDE, currentLocation.getLongitude());
				msg.what = GPS_CONNECT;
				msg.setData(bundle);
				msgHandler.sendMessage(msg);
				if (locationManager != null) {
					// Stops both providers and cancels the pending timeout, so no CONNECT_FAILURE
					// follows a reported fix.
					cleanGPSListener();
					if(postHandler != null)
					    postHandler.removeCallbacks(mRunable);
				}
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	/**
	 * Returns the type name of the first CONNECTED entry in getAllNetworkInfo order, or null if
	 * there is none, or no ConnectivityManager.
	 */
	private String getAvailableNetwork(Context context) {
		String networkName = null;
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn != null) {
			NetworkInfo[] net = conn.getAllNetworkInfo();
			if (net != null) {
				for (int index = 0; index < net.length; index++) {
					if (net[index].getState() == NetworkInfo.State.CONNECTED) {
						networkName = net[index].getTypeName();
						break;
					}
				}
			}
		}
		return networkName;
	}

	/**
	 * Example within one minute: new accuracy 50 m, current 30 m, new 10 s later. The delta is 20,
	 * so the fix is neither more accurate nor equally accurate. The new fix wins only through the
	 * third branch, which needs the same provider; a different provider keeps the current fix.
	 * With a delta over 200, the current fix always stays.
	 */
	protected Location getBetterLocation(Location newLocation,
			Location currentBestLocation) {
		if (currentBestLocation != null) {
			// 两个位置的时间相差超过一分钟时，直接取较新的那个
			long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > ONE_MINUTE;
			boolean isSignificantlyOlder = timeDelta < -ONE_MINUTE;
			boolean isNewer = timeDelta > 0;

			if (isSignificantlyNewer) {    
			    //当前位置已经很久了。
				return newLocation;
			} else if (isSignificantlyOlder) {    
			    //新位置已经很久了。
				return currentBestLocation;
			}

			// 检查准确性
			int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation.getAccuracy());
			boolean isLessAccurate = accuracyDelta > 0;
			boolean isMoreAccurate = accuracyDelta < 0;
			boolean isSignificantlyLessAccurate = accuracyDelta > 200;

			// 检查新的位置提供者是否相同
			boolean isFromSameProvider = isSameProvider(newLocation.getProvider(),
					currentBestLocation.getProvider());

			// 判断哪个位置更好
			if (isMoreAccurate) {					//如果新位置更加准确，就采用新位置为好位置
				return newLocation;
			} else if (isNewer && ! isLessAccurate){	//如果新旧位置的精度都相同，就替换采用新位置为好位置
				return newLocation;
			} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
				return newLocation;
			}
			return currentBestLocation;
		}
		return newLocation;
	}

	/** 检查provider是否相同 当provider都不空并相同时返回， 当provider为空时返回 **/
	private boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	/**
	 * Acts as the failure timeout; if a fix has been stored it does nothing, including leaving the
	 * listeners registered.
	 */
	private Runnable mRunable = new Runnable(){
		@Override
		public void run() {
			if(currentLocation == null){
				cleanGPSListener();
				msgHandler.sendEmptyMessage(CONNECT_FAILURE);
			}
		}
		
	};
	
	/**
	 * Removes only listeners whose provider was enabled and which were created, so calling it
	 * twice or before startLocation does nothing harmful.
	 */
	private void cleanGPSListener() {
		if(locationManager != null){
			if(!isGPSDisable && gpsListener != null)
				locationManager.removeUpdates(gpsListener);
			if(!isNetworkDisable && networkListener != null)
				locationManager.removeUpdates(networkListener);
		}
	}
}
