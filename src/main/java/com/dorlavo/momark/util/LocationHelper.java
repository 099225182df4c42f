/*
 * Reads a one-time position from the device's last known location when constructed, preferring the
 * network provider and falling back to GPS. The coordinates are stored as decimal strings and
 * never refreshed afterwards; if neither provider has a fix, both getters return null.
 */
package com.dorlavo.momark.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 此类用于获取定位信息
 * * <p>
 * 地理位置经度、维度:getLatitude,getLongitude.
 */
public class LocationHelper {
	LocationManager locationManager;
	Location lastLocation;
	private String latitude;
	private String longitude;
	private String networkProvider = LocationManager.NETWORK_PROVIDER;
	private String gpsProvider = LocationManager.GPS_PROVIDER;
	
	/**
	 * 构造函数@param ctx Application context.
	 * */
	public LocationHelper(Context ctx){
		locationManager = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
		// getLocationFromProvider sets lastLocation only on success, so the values read next come
		// from the provider just queried.
		if (this.getLocationFromProvider(this.networkProvider)){
			this.latitude = String.valueOf(lastLocation.getLatitude());
			this.longitude = String.valueOf(lastLocation.getLongitude());
		} else if (this.getLocationFromProvider(this.gpsProvider)){
			this.latitude = String.valueOf(lastLocation.getLatitude());
			this.longitude = String.valueOf(lastLocation.getLongitude());
		} else{
			Logger.logPair("PhoneLocate.initLocation:", "not open GPS device");
		}
	}
	
	/**
	 * getLocationFromProvider method:Get geographic information from the specified positioning service
	 * @param provider
	 * @return 如果提供者有最后已知位置,返回true.
	 */
	private boolean getLocationFromProvider(String provider){
    	boolean locationAvailable = false;
    	Location location;
    	// Returns a cached fix without requesting an update; it is null when the provider has
    	// none.
    	location = locationManager.getLastKnownLocation(provider);
    	if(location!=null){
    		// 如果提供者是存在的和可用的,断定.
    		this.lastLocation = location;
    		locationAvailable = true;
    	}
		return locationAvailable;
	}
	/**
	 * @return 纬度,无定位时为null
	 */
	public String getLatitude() {
		return latitude;
	}
	/**
	 * @return 经度,无定位时为null
	 */
	public String getLongitude() {
		return longitude;
	}
}
