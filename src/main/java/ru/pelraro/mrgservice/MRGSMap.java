package ru.pelraro.mrgservice;

import java.util.HashMap;

public class MRGSMap extends HashMap<Object, Object> {

	public Object valueForKey(Object key) {
		return get(key);
	}

	/**
	 * The value under keys[0], then keys[1] within it and so on; null where any level is missing.
	 */
	public Object getFromPath(Object... keys) {
		Object value = this;
		for (Object key : keys) {
			if (!(value instanceof MRGSMap)) return null;
			value = ((MRGSMap) value).get(key);
		}
		return value;
	}
}
