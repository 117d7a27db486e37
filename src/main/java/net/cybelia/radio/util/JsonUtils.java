/*
 * A lazily created Gson wrapper. Every conversion catches any exception, prints it and returns
 * null, so callers must treat null as failure. toList builds a runtime ParameterizedType for a
 * List of the given class so Gson creates elements of that class.
 */
package net.cybelia.radio.util;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public class JsonUtils {

	private static JsonUtils mInstance;
	private Gson mGson = new Gson();

	public static JsonUtils getInstance() {
		if (mInstance == null) {
			mInstance = new JsonUtils();
		}
		return mInstance;
	}

	private JsonUtils() {
	}

	public String toJson(Object obj) {
		String result = null;
		try {
			result = mGson.toJson(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public <T> T toObject(String json, Class<T> clazz) {
		T result = null;
		try {
			result = mGson.fromJson(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The element type T is not checked against clazz. It is whatever the caller assigns the
	 * result to.
	 */
	public <T> List<T> toList(String json, Class clazz) {
		List<T> result = null;
		try {
			Type type = new ParameterizedTypeImpl(clazz);
			result = mGson.fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// Describes List<clazz> so Gson can deserialize a typed list
	private class ParameterizedTypeImpl implements ParameterizedType {
		private Class clazz;

		public ParameterizedTypeImpl(Class clz) {
			clazz = clz;
		}

		@Override
		public Type[] getActualTypeArguments() {
			return new Type[] { clazz };
		}

		@Override
		public Type getRawType() {
			return List.class;
		}

		@Override
		public Type getOwnerType() {
			// A null owner marks List as a top-level type.
			return null;
		}

	}

}
