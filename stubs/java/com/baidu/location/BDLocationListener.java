// Stand-in for the Baidu location SDK (a device: the phone's position): the callback the app
// implements to receive fixes.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
