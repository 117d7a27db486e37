// Stands in for Bmob's QueryListener: answers a query, on the main thread.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class QueryListener<T> {
	public abstract void done(T t, BmobException e);
}
