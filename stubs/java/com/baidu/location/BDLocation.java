/* Stand-in for the Baidu location SDK's BDLocation: one fix with the city and street found for it. */
package com.baidu.location;

public class BDLocation {
	private final double latitude, longitude;
	private final String city, street;

	BDLocation(double latitude, double longitude, String city, String street) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.street = street;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getStreet() {
		return street;
	}
}
