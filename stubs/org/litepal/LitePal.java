// A small replacement of LitePal written for this app: the static calls, done on Android's own SQLite.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.litepal.crud.LitePalSupport;
import org.xmlpull.v1.XmlPullParser;

/**
 * One table per model class, named after it, with an "id" key and one column per instance field.
 * Conditions are a where clause followed by its values, which are bound as strings; int and long
 * fields get INTEGER columns, so their values compare as numbers.
 */
public class LitePal {

	private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
	private static final Field ID;
	private static Context sContext;
	private static SQLiteOpenHelper sHelper;

	static {
		try {
			ID = LitePalSupport.class.getDeclaredField("id");
			ID.setAccessible(true);
		} catch (NoSuchFieldException e) {
			throw new IllegalStateException(e);
		}
	}

	public static int count(Class<?> modelClass) {
		return new FluentQuery().count(modelClass);
	}

	public static int deleteAll(Class<?> modelClass, String... conditions) {
		return db().delete(table(modelClass), clause(conditions), args(conditions));
	}

	public static boolean isExist(Class<?> modelClass, String... conditions) {
		return where(conditions).count(modelClass) > 0;
	}

	public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
		return db().update(table(modelClass), values, clause(conditions), args(conditions));
	}

	/**
	 * Inserts each new object and updates each loaded one. Returns true when every one was
	 * written; a null collection writes nothing.
	 */
	public static <T extends LitePalSupport> boolean saveAll(Collection<T> collection) {
		if (collection == null) {
			return false;
		}
		SQLiteDatabase db = db();
		boolean all = true;
		db.beginTransaction();
		try {
			for (T model : collection) {
				all &= save(db, model);
			}
			db.setTransactionSuccessful();
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} finally {
			db.endTransaction();
		}
		return all;
	}

	public static <T> List<T> findAll(Class<T> modelClass) {
		return new FluentQuery().find(modelClass);
	}

	public static FluentQuery where(String... conditions) {
		return new FluentQuery(conditions);
	}

	public static FluentQuery order(String column) {
		return new FluentQuery().order(column);
	}

	public static FluentQuery limit(int value) {
		return new FluentQuery().limit(value);
	}

	static synchronized void initialize(Context context) {
		if (sHelper != null) {
			sHelper.close();
			sHelper = null;
		}
		sContext = context.getApplicationContext();
	}

	/**
	 * Opens the database that assets/litepal.xml names (dbname, version, and a mapping per model
	 * class) and makes the tables of the mapped classes that are missing.
	 */
	static synchronized SQLiteDatabase db() {
		if (sHelper == null) {
			String name = null;
			int version = 1;
			final List<Class<?>> models = new ArrayList<>();
			try (InputStream in = sContext.getAssets().open("litepal.xml")) {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event != XmlPullParser.START_TAG) {
						continue;
					}
					if ("dbname".equals(parser.getName())) {
						name = parser.getAttributeValue(null, "value");
					} else if ("version".equals(parser.getName())) {
						version = Integer.parseInt(parser.getAttributeValue(null, "value"));
					} else if ("mapping".equals(parser.getName())) {
						try {
							models.add(Class.forName(parser.getAttributeValue(null, "class")));
						} catch (ClassNotFoundException e) {
							// A mapped class that is not in the build gets no table.
						}
					}
				}
			} catch (Exception e) {
				throw new IllegalStateException("assets/litepal.xml", e);
			}
			sHelper = new SQLiteOpenHelper(sContext, name + ".db", null, version) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					onUpgrade(db, 0, 0);
				}

				// Only missing tables are made here: a table that already exists keeps its
				// columns, so a field added to a model gets no column when the version rises,
				// whereas LitePal alters its tables to match the mappings.
				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					for (Class<?> model : models) {
						StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
								.append(table(model)).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
						for (Field field : fields(model)) {
							boolean integer = field.getType() == int.class || field.getType() == long.class;
							sql.append(", \"").append(field.getName()).append(integer ? "\" INTEGER" : "\" TEXT");
						}
						db.execSQL(sql.append(")").toString());
					}
				}
			};
		}
		return sHelper.getWritableDatabase();
	}

	static String table(Class<?> modelClass) {
		return modelClass.getSimpleName();
	}

	static String clause(String[] conditions) {
		return conditions == null || conditions.length == 0 || conditions[0] == null || conditions[0].isEmpty()
				? null : conditions[0];
	}

	static String[] args(String[] conditions) {
		return clause(conditions) == null || conditions.length == 1
				? null : Arrays.copyOfRange(conditions, 1, conditions.length);
	}

	static <T> T read(Cursor cursor, Class<T> modelClass) {
		try {
			T model = modelClass.getDeclaredConstructor().newInstance();
			ID.setLong(model, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
			for (Field field : fields(modelClass)) {
				int i = cursor.getColumnIndexOrThrow(field.getName());
				// Any field other than int or long is given the column's string, whereas LitePal
				// also maps boolean, float, double and Date fields to their own types.
				if (field.getType() == int.class) {
					field.setInt(model, cursor.getInt(i));
				} else if (field.getType() == long.class) {
					field.setLong(model, cursor.getLong(i));
				} else {
					field.set(model, cursor.getString(i));
				}
			}
			return model;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Only this object's own columns are written here; LitePal's save also stores associated
	 * models.
	 */
	private static boolean save(SQLiteDatabase db, LitePalSupport model) throws IllegalAccessException {
		ContentValues values = new ContentValues();
		for (Field field : fields(model.getClass())) {
			Object value = field.get(model);
			values.put(field.getName(), value == null ? null : String.valueOf(value));
		}
		long id = ID.getLong(model);
		if (id > 0) {
			return db.update(table(model.getClass()), values, "id = ?", new String[]{String.valueOf(id)}) > 0;
		}
		id = db.insert(table(model.getClass()), null, values);
		if (id > 0) {
			ID.setLong(model, id);
		}
		return id > 0;
	}

	/**
	 * The instance fields, static and transient ones aside, of the class and of its superclasses
	 * below LitePalSupport.
	 */
	private static List<Field> fields(Class<?> modelClass) {
		List<Field> fields = FIELDS.get(modelClass);
		if (fields == null) {
			fields = new ArrayList<>();
			for (Class<?> c = modelClass; c != null && c != LitePalSupport.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !field.isSynthetic()) {
						field.setAccessible(true);
						fields.add(field);
					}
				}
			}
			FIELDS.put(modelClass, fields);
		}
		return fields;
	}
}
