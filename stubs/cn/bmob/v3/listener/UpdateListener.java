// Stands in for Bmob's UpdateListener: answers an update of a row, on the main thread.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class UpdateListener {
	public abstract void done(BmobException e);
}
