/*
 * Turns a server response into model objects. getModel and getModelList pull "result" out of the
 * envelope, and parseObject builds an instance through its no-argument constructor and walks the
 * JSON keys. findField picks the target field, and nested objects and lists recurse through
 * parseObject and parseArray. Any exception anywhere, such as a missing constructor deep inside a
 * nested model, makes the public call return null for the whole response.
 */
package com.albetia.hhbaseutils;

import com.albetia.hhbaseutils.imp.Ignore;
import com.albetia.hhbaseutils.imp.InstanceModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Fills models from the "result" of a {"code","msg","result"} response by reflection. Fields are
 * matched by name: String fields take the value (a JSON string is passed through
 * EncodeUtils.decode), ArrayList&lt;X&gt; fields take a JSON array of X, and @InstanceModel fields a
 * nested object. @Ignore, static and other fields are skipped, and a missing key or JSON null
 * leaves the field's initial value.
 */
public class JsonParseUtils {
	private static final String RESULT_KEY = "result";

	/**
	 * null when the JSON is invalid or "result" is not an object.
	 */
	public static <T> T getModel(Class<T> clazz, String json) {
		try {
			JSONObject result = new JSONObject(json).optJSONObject(RESULT_KEY);
			if (result == null) {
				return null;
			}
			return parseObject(clazz, result);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * null when the JSON is invalid or "result" is not an array.
	 */
	public static <T> List<T> getModelList(Class<T> clazz, String json) {
		try {
			// An empty array gives an empty list, not null; null means there was no array.
			JSONArray result = new JSONObject(json).optJSONArray(RESULT_KEY);
			if (result == null) {
				return null;
			}
			return parseArray(clazz, result);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Items that are not objects are left out.
	 */
	private static <T> ArrayList<T> parseArray(Class<T> clazz, JSONArray array) throws Exception {
		ArrayList<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			// optJSONObject returns null for strings, numbers and nulls, so an ArrayList<String>
			// field ends up with an empty list.
			JSONObject item = array.optJSONObject(i);
			if (item != null) {
				list.add(parseObject(clazz, item));
			}
		}
		return list;
	}

	private static <T> T parseObject(Class<T> clazz, JSONObject object) throws Exception {
		// Any declared no-argument constructor works, private ones included; a class without one
		// throws NoSuchMethodException.
		Constructor<T> constructor = clazz.getDeclaredConstructor();
		constructor.setAccessible(true);
		T model = constructor.newInstance();
		// The loop runs over the JSON keys, not the fields. A field with no key keeps the value
		// its initializer gave it, and an unknown key is ignored.
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Field field = findField(clazz, key);
			if (field == null) {
				continue;
			}
			Object value = object.get(key);
			if (value == JSONObject.NULL) {
				continue;
			}
			field.setAccessible(true);
			// The annotation is checked before the type, so an @InstanceModel field only ever
			// takes a JSON object; any other value leaves it unchanged.
			if (field.isAnnotationPresent(InstanceModel.class)) {
				if (value instanceof JSONObject) {
					field.set(model, parseObject(field.getType(), (JSONObject) value));
				}
			} else if (field.getType() == String.class) {
				field.set(model, toText(value));
			} else if (field.getType() == ArrayList.class) {
				Type type = field.getGenericType();
				if (value instanceof JSONArray && type instanceof ParameterizedType) {
					Type itemType = ((ParameterizedType) type).getActualTypeArguments()[0];
					// Only a plain class argument is parsed; ArrayList<List<X>> has a
					// parameterized argument and leaves the field unset.
					if (itemType instanceof Class) {
						field.set(model, parseArray((Class<?>) itemType, (JSONArray) value));
					}
				}
			}
		}
		return model;
	}

	/**
	 * The field of the class named key, or null when there is none or it is static or @Ignore.
	 */
	private static Field findField(Class<?> clazz, String key) {
		try {
			// getDeclaredField sees only fields declared on clazz itself, so fields inherited from
			// a superclass are never filled.
			Field field = clazz.getDeclaredField(key);
			if (Modifier.isStatic(field.getModifiers())
					|| field.isAnnotationPresent(Ignore.class)) {
				return null;
			}
			return field;
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	/**
	 * A JSON string is Base64-decoded; a number or boolean is kept as its text.
	 */
	private static String toText(Object value) {
		if (value instanceof String) {
			return EncodeUtils.decode((String) value);
		}
		// Numbers and booleans are not decoded: 18 becomes "18" and true becomes "true". A nested
		// object or array becomes its JSON text.
		return String.valueOf(value);
	}
}
