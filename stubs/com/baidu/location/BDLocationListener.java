/* Stand-in for Baidu's location SDK (a location device, not rebuilt here): the listener of LocationClient. */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
