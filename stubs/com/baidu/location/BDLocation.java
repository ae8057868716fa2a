/*
 * Stand-in for Baidu's location SDK (a location device, not rebuilt here): the place is the run's
 * setting, the system properties location.province, location.city and location.district (empty
 * when unset).
 */
package com.baidu.location;

public class BDLocation {
	public String getProvince() {
		return System.getProperty("location.province", "");
	}

	public String getCity() {
		return System.getProperty("location.city", "");
	}

	public String getDistrict() {
		return System.getProperty("location.district", "");
	}
}
