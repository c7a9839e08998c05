/* Stand-in for the Baidu location SDK's LocationClient: fixes from Android's LocationManager, city and street from its Geocoder. */
package com.baidu.location;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient implements LocationListener {
	private final LocationManager manager;
	private final Geocoder geocoder;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		geocoder = new Geocoder(context);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
		if (started) {
			manager.removeUpdates(this);
			requestUpdates();
		}
	}

	public void start() {
		started = true;
		requestUpdates();
	}

	public void stop() {
		started = false;
		manager.removeUpdates(this);
	}

	/** 以最新的已知位置作答 */
	public void requestLocation() {
		Location newest = null;
		for (String p : providers()) {
			Location l = manager.getLastKnownLocation(p);
			if (l != null && (newest == null || l.getTime() > newest.getTime()))
				newest = l;
		}
		if (newest != null)
			onLocationChanged(newest);
	}

	private void requestUpdates() {
		for (String p : providers())
			manager.requestLocationUpdates(p, option.scanSpan, 0, this, Looper.getMainLooper());
	}

	private List<String> providers() {
		List<String> all = manager.getAllProviders(), use = new ArrayList<String>();
		if (option.openGps && all.contains(LocationManager.GPS_PROVIDER))
			use.add(LocationManager.GPS_PROVIDER);
		if (all.contains(LocationManager.NETWORK_PROVIDER))
			use.add(LocationManager.NETWORK_PROVIDER);
		return use;
	}

	@Override
	public void onLocationChanged(Location l) {
		String city = null, street = null;
		if ("all".equals(option.addrType)) {
			try {
				List<Address> found = geocoder.getFromLocation(l.getLatitude(), l.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					city = found.get(0).getLocality();
					street = found.get(0).getThoroughfare();
				}
			} catch (IOException e) {
				// 无地址
			}
		}
		final BDLocation location = new BDLocation(l.getLatitude(), l.getLongitude(), city, street);
		main.post(new Runnable() {
			public void run() {
				for (BDLocationListener listener : listeners)
					listener.onReceiveLocation(location);
			}
		});
	}
}
