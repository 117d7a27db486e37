// Stands in for Bmob's BmobObject: a row of the table named after the subclass, mapped with Gson.
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.google.gson.JsonObject;

/**
 * Unlike Bmob's SDK, which writes in the background, the write finishes before update returns.
 */
public class BmobObject {
	private String objectId;
	private String createdAt;
	private String updatedAt;

	public String getObjectId() {
		return objectId;
	}

	/**
	 * Writes the columns set (not null) on this object to the row with the given objectId.
	 */
	public void update(String objectId, final UpdateListener listener) {
		JsonObject values = Bmob.GSON.toJsonTree(this).getAsJsonObject();
		values.remove("objectId");
		values.remove("createdAt");
		values.remove("updatedAt");
		BmobException error = null;
		try {
			Bmob.update(getClass().getSimpleName(), objectId, values);
		} catch (BmobException e) {
			error = e;
		}
		final BmobException e = error;
		Bmob.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.done(e);
				}
			}
		});
	}
}
