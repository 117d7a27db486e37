// A small replacement of LitePal written for this app: base class of the stored models.
package org.litepal.crud;

import java.util.Collections;
import java.util.List;

import org.litepal.LitePal;

public class LitePalSupport {

	/**
	 * Row id, 0 until the object is saved or when it was not loaded from the database. Transient,
	 * so Gson backups leave it out.
	 */
	private transient long id;

	/**
	 * Inserts the object, or updates its row when it was saved or loaded before.
	 */
	public synchronized boolean save() {
		return LitePal.saveAll(Collections.singletonList(this));
	}

	public synchronized int delete() {
		int rows = id > 0 ? LitePal.deleteAll(getClass(), "id = ?", String.valueOf(id)) : 0;
		id = 0;
		return rows;
	}

	/**
	 * Writes this object's field values into every row the conditions match.
	 */
	public synchronized int updateAll(String... conditions) {
		// Every field is written, defaults too; LitePal skips fields at default values unless
		// setToDefault names them.
		List<? extends LitePalSupport> rows = LitePal.where(conditions).find(getClass());
		long own = id;
		int count = 0;
		for (LitePalSupport row : rows) {
			id = row.id;
			if (save()) {
				count++;
			}
		}
		id = own;
		return count;
	}
}
