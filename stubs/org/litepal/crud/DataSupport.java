// A small replacement of LitePal written for this app: the 1.x base class and static calls, handed on to LitePal.
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.FluentQuery;
import org.litepal.LitePal;

/**
 * Only four statics here; LitePal's DataSupport also offers findAll and count.
 */
public class DataSupport extends LitePalSupport {

	public static boolean isExist(Class<?> modelClass, String... conditions) {
		return LitePal.isExist(modelClass, conditions);
	}

	public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
		return LitePal.updateAll(modelClass, values, conditions);
	}

	public static int deleteAll(Class<?> modelClass, String... conditions) {
		return LitePal.deleteAll(modelClass, conditions);
	}

	public static FluentQuery where(String... conditions) {
		return LitePal.where(conditions);
	}
}
