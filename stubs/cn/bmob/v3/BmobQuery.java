// Stands in for Bmob's BmobQuery: filters, orders, pages and counts the rows of a table file, and resolves included pointers.
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.QueryListener;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class BmobQuery<T> {
	private String table;
	private final Map<String, JsonElement> equals = new LinkedHashMap<>();
	private final List<BmobQuery<T>> ands = new ArrayList<>();
	private String[] includes = new String[0];
	private String[] orders = new String[0];
	private int limit = -1;
	private int skip;

	public BmobQuery() {
	}

	public BmobQuery(String tableName) {
		this.table = tableName;
	}

	public void addWhereEqualTo(String key, Object value) {
		equals.put(key, Bmob.GSON.toJsonTree(value));
	}

	public void and(List<BmobQuery<T>> queries) {
		ands.addAll(queries);
	}

	/**
	 * Comma-separated columns whose pointers ({"__type": "Pointer", "className": ..., "objectId": ...}) are
	 * replaced by the rows they point to.
	 */
	public void include(String keys) {
		includes = keys.split(",");
	}

	/**
	 * Comma-separated columns, each descending when it starts with "-".
	 */
	public void order(String keys) {
		orders = keys.split(",");
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setSkip(int skip) {
		this.skip = skip;
	}

	/**
	 * Unlike Bmob's SDK, which asks the server in the background, count, findObjectsByTable and
	 * getObject read the rows before they return; only the listener call is posted.
	 */
	public void count(Class<T> clazz, final CountListener listener) {
		BmobException error = null;
		int count = 0;
		try {
			for (JsonElement row : Bmob.read(clazz.getSimpleName())) {
				if (matches(row.getAsJsonObject())) {
					count++;
				}
			}
		} catch (BmobException e) {
			error = e;
		}
		final Integer result = error == null ? count : null;
		final BmobException e = error;
		Bmob.post(new Runnable() {
			@Override
			public void run() {
				listener.done(result, e);
			}
		});
	}

	public List<T> findObjectsSync(Class<T> clazz) throws BmobException {
		List<T> list = new ArrayList<>();
		for (JsonObject row : find(clazz.getSimpleName())) {
			list.add(Bmob.GSON.fromJson(row, clazz));
		}
		return list;
	}

	public void findObjectsByTable(final QueryListener<JSONArray> listener) {
		JSONArray array = null;
		BmobException error = null;
		try {
			JsonArray rows = new JsonArray();
			for (JsonObject row : find(table)) {
				rows.add(row);
			}
			array = new JSONArray(rows.toString());
		} catch (BmobException e) {
			error = e;
		} catch (JSONException e) {
			error = new BmobException(Bmob.ERROR_SERVER, e.toString());
		}
		deliver(listener, array, error);
	}

	/**
	 * Answers the row with the given objectId of the table named after the listener's type.
	 */
	@SuppressWarnings("unchecked")
	public void getObject(String objectId, final QueryListener<T> listener) {
		Class<T> clazz = (Class<T>) ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		T result = null;
		BmobException error = null;
		try {
			JsonObject row = Bmob.find(Bmob.read(clazz.getSimpleName()), objectId);
			if (row != null) {
				result = Bmob.GSON.fromJson(include(row), clazz);
			} else {
				error = Bmob.notFound(clazz.getSimpleName(), objectId);
			}
		} catch (BmobException e) {
			error = e;
		}
		deliver(listener, result, error);
	}

	private static <R> void deliver(final QueryListener<R> listener, final R result, final BmobException e) {
		Bmob.post(new Runnable() {
			@Override
			public void run() {
				listener.done(result, e);
			}
		});
	}

	private List<JsonObject> find(String table) throws BmobException {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement row : Bmob.read(table)) {
			if (matches(row.getAsJsonObject())) {
				rows.add(row.getAsJsonObject());
			}
		}
		for (int i = orders.length - 1; i >= 0; i--) {
			final String key = orders[i].trim();
			final String column = key.startsWith("-") ? key.substring(1) : key;
			Comparator<JsonObject> comparator = new Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject a, JsonObject b) {
					return compareValues(a.get(column), b.get(column));
				}
			};
			Collections.sort(rows, key.startsWith("-") ? Collections.reverseOrder(comparator) : comparator);
		}
		int from = Math.min(skip, rows.size());
		int to = limit < 0 ? rows.size() : Math.min(from + limit, rows.size());
		List<JsonObject> page = new ArrayList<>();
		for (JsonObject row : rows.subList(from, to)) {
			page.add(include(row));
		}
		return page;
	}

	private boolean matches(JsonObject row) {
		for (Map.Entry<String, JsonElement> entry : equals.entrySet()) {
			JsonElement value = row.get(entry.getKey());
			if (value == null || compareValues(value, entry.getValue()) != 0) {
				return false;
			}
		}
		for (BmobQuery<T> query : ands) {
			if (!query.matches(row)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Numbers compare by value, everything else by its text; a missing or null value comes first.
	 */
	private static int compareValues(JsonElement a, JsonElement b) {
		boolean aNull = a == null || a.isJsonNull();
		boolean bNull = b == null || b.isJsonNull();
		if (aNull || bNull) {
			return aNull == bNull ? 0 : aNull ? -1 : 1;
		}
		if (isNumber(a) && isNumber(b)) {
			return a.getAsBigDecimal().compareTo(b.getAsBigDecimal());
		}
		return (a.isJsonPrimitive() ? a.getAsString() : a.toString()).compareTo(b.isJsonPrimitive() ? b.getAsString() : b.toString());
	}

	private static boolean isNumber(JsonElement element) {
		return element.isJsonPrimitive() && ((JsonPrimitive) element).isNumber();
	}

	/**
	 * A pointer to a missing row becomes null.
	 */
	private JsonObject include(JsonObject row) throws BmobException {
		JsonObject copy = row.deepCopy();
		for (String key : includes) {
			JsonElement value = copy.get(key.trim());
			if (value != null && value.isJsonObject() && new JsonPrimitive("Pointer").equals(value.getAsJsonObject().get("__type"))) {
				JsonObject pointer = value.getAsJsonObject();
				copy.add(key.trim(), Bmob.find(Bmob.read(pointer.get("className").getAsString()), pointer.get("objectId").getAsString()));
			}
		}
		return copy;
	}
}
