// Stand-in for the Baidu location SDK (a device: the phone's position): one fix, filled in by
// LocationClient.
package com.baidu.location;

public class BDLocation {

	double latitude;
	double longitude;
	String city;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}
}
