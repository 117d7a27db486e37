// Stands in for Bmob's BmobUpdateListener: told the result of an update check.
package cn.bmob.v3.listener;

import cn.bmob.v3.update.UpdateResponse;

public interface BmobUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse response);
}
