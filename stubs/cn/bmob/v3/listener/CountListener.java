// Stands in for Bmob's CountListener: answers a count query, on the main thread.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class CountListener {
	public abstract void done(Integer count, BmobException e);
}
