// Stands in for the Bmob SDK's entry class and the Bmob server: each table is a JSON file (an array of rows) in one folder.
package cn.bmob.v3;

import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Bmob {
	/**
	 * The folder of the tables, one file a table ("Radio.json"); the default is relative to the project.
	 */
	private static final String TABLES_DIR_PROPERTY = "bmob.tables.dir";
	private static final String DEFAULT_TABLES_DIR = "stubs/bmob-tables";

	static final int ERROR_NOT_FOUND = 101;
	static final int ERROR_SERVER = 500;

	static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	private static Handler sHandler;

	/**
	 * Answers the server's clock in seconds.
	 */
	public static void getServerTime(final QueryListener<Long> listener) {
		// The stub answers from the local clock, posted to the main looper; the real Bmob SDK
		// requests the time from Bmob's server over the network.
		final long seconds = System.currentTimeMillis() / 1000L;
		post(new Runnable() {
			@Override
			public void run() {
				listener.done(seconds, null);
			}
		});
	}

	static synchronized void post(Runnable runnable) {
		if (sHandler == null) {
			sHandler = new Handler(Looper.getMainLooper());
		}
		sHandler.post(runnable);
	}

	private static File file(String table) {
		return new File(System.getProperty(TABLES_DIR_PROPERTY, DEFAULT_TABLES_DIR), table + ".json");
	}

	static synchronized JsonArray read(String table) throws BmobException {
		try (Reader reader = new InputStreamReader(new FileInputStream(file(table)), "UTF-8")) {
			return JsonParser.parseReader(reader).getAsJsonArray();
		} catch (IOException | RuntimeException e) {
			throw new BmobException(ERROR_SERVER, "Table " + table + " can't be read: " + e);
		}
	}

	/**
	 * The row with the given objectId, or null.
	 */
	static JsonObject find(JsonArray rows, String objectId) {
		for (JsonElement row : rows) {
			JsonElement id = row.getAsJsonObject().get("objectId");
			if (id != null && id.getAsString().equals(objectId)) {
				return row.getAsJsonObject();
			}
		}
		return null;
	}

	static BmobException notFound(String table, String objectId) {
		return new BmobException(ERROR_NOT_FOUND, "Object " + objectId + " not found in " + table);
	}

	/**
	 * Sets the given columns of one row and its updatedAt.
	 */
	static synchronized void update(String table, String objectId, JsonObject values) throws BmobException {
		JsonArray rows = read(table);
		JsonObject row = find(rows, objectId);
		if (row == null) {
			throw notFound(table, objectId);
		}
		for (String key : values.keySet()) {
			row.add(key, values.get(key));
		}
		row.addProperty("updatedAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file(table)), "UTF-8")) {
			GSON.toJson(rows, writer);
		} catch (IOException e) {
			throw new BmobException(ERROR_SERVER, "Table " + table + " can't be written: " + e);
		}
	}
}
