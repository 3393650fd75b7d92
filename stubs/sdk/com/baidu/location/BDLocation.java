// Stand-in for the Baidu location SDK's BDLocation: the location the System properties give,
// defaulting to Shenzhen's science park.
package com.baidu.location;

public class BDLocation {
	private final String city = System.getProperty("location.city", "深圳市");
	private final String addrStr = System.getProperty("location.address", "广东省深圳市南山区科技园");
	private final double latitude = Double.parseDouble(System.getProperty("location.latitude", "22.5431"));
	private final double longitude = Double.parseDouble(System.getProperty("location.longitude", "113.9436"));

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
