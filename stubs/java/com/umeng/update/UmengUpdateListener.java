// Stand-in for the Umeng update SDK (an update server): the callback the app implements;
// status 0 means an update exists, 1 means none.
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
