package ru.pelraro.mrgservice;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class MRGSJson {

	/**
	 * A JSON object as MRGSMap, nested objects as MRGSMap; null for null or text that is not a
	 * JSON object.
	 */
	public static MRGSMap mapWithString(String string) {
		try {
			return map(new JSONObject(string));
		} catch (Exception e) {
			return null;
		}
	}

	private static MRGSMap map(JSONObject object) throws JSONException {
		MRGSMap map = new MRGSMap();
		for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
			String key = keys.next();
			Object value = object.get(key);
			map.put(key, value instanceof JSONObject ? map((JSONObject) value) : value);
		}
		return map;
	}
}
