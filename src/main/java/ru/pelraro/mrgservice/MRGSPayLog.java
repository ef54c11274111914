/*
 * Logs each billing event under tag MRGSPayLog as "event: message".
 */
package ru.pelraro.mrgservice;

import android.util.Log;

class MRGSPayLog {
	static void log(String event, String message) {
		Log.v("MRGSPayLog", event + ": " + message);
	}
}
