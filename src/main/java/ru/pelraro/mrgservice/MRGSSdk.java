package ru.pelraro.mrgservice;

import java.util.HashMap;

/**
 * An outside SDK's params, read from the SDK params bundle under getSdkName().
 */
abstract class MRGSSdk {
	final HashMap<String, String> params = new HashMap<>();

	abstract String getSdkName();

	void setParam(String key, String value) {
		params.put(key, value);
	}
}
