package ru.pelraro.mrgservice;

import android.util.Log;

public class MRGSLog {
	private static final String TAG = "MRGService";

	public static void v(String message) {
		Log.v(TAG, message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}

	/**
	 * Logs the name of the method that calls it.
	 */
	public static void function() {
		v(Thread.currentThread().getStackTrace()[2].getMethodName());
	}
}
