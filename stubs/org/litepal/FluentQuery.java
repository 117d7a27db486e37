// A small replacement of LitePal written for this app: a query whose limit, offset and order are set in place.
package org.litepal;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class FluentQuery {

	private final String[] conditions;
	private String order;
	private int limit = -1;
	private int offset;

	FluentQuery(String... conditions) {
		this.conditions = conditions;
	}

	public FluentQuery limit(int value) {
		limit = value;
		return this;
	}

	public FluentQuery offset(int value) {
		offset = value;
		return this;
	}

	public FluentQuery order(String column) {
		order = column;
		return this;
	}

	/**
	 * Counts the rows the conditions match; limit, offset and order play no part.
	 */
	public int count(Class<?> modelClass) {
		String sql = "SELECT COUNT(*) FROM " + LitePal.table(modelClass) + where();
		try (Cursor cursor = LitePal.db().rawQuery(sql, LitePal.args(conditions))) {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		}
	}

	public <T> List<T> find(Class<T> modelClass) {
		String sql = "SELECT * FROM " + LitePal.table(modelClass) + where()
				+ (order == null || order.isEmpty() ? "" : " ORDER BY " + order)
				+ " LIMIT " + limit + " OFFSET " + offset;
		List<T> list = new ArrayList<>();
		try (Cursor cursor = LitePal.db().rawQuery(sql, LitePal.args(conditions))) {
			while (cursor.moveToNext()) {
				list.add(LitePal.read(cursor, modelClass));
			}
		}
		return list;
	}

	private String where() {
		String clause = LitePal.clause(conditions);
		return clause == null ? "" : " WHERE " + clause;
	}
}
