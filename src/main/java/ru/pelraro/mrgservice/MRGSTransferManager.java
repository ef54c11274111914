/*
 * Each send starts a new thread that uploads the request's "params" map, then posts the outcome to
 * the main looper. Delegates are looked up by the GET/action value only when the outcome is
 * delivered, so one added after send but before delivery is still called. Any failure, including a
 * non-200 status, goes to uploadFailed with the exception text and a null result.
 */
package ru.pelraro.mrgservice;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * POSTs each request's "params" as JSON on a background thread and hands the answer, on the main
 * thread, to the delegates registered for the request's action, in the order they registered.
 */
class MRGSTransferManager {

	interface MRGSTransferManagerDelegate {
		void uploadFinished(String response, MRGSMap request);

		void uploadFailed(MRGSMap request, String error, MRGSMap result);
	}

	private final String serverUrl;
	/**
	 * The list allows duplicates: a delegate added twice for one action is called twice per
	 * answer.
	 */
	private final HashMap<Object, ArrayList<MRGSTransferManagerDelegate>> delegates = new HashMap<>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	MRGSTransferManager(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	void addDelegate(String action, MRGSTransferManagerDelegate delegate) {
		delegates.computeIfAbsent(action, key -> new ArrayList<>()).add(delegate);
	}

	void send(final MRGSMap request) {
		// A request without params/GET/action gives a null action, which matches only delegates
		// added under null.
		final Object action = request.getFromPath("params", "GET", "action");
		MRGSLog.v("MRGSTransferManager send " + action);
		new Thread(() -> {
			String answer = null;
			String error = null;
			try {
				// Any exception, from the cast, the JSON write or the network, becomes the error
				// text, and answer stays null.
				answer = upload((MRGSMap) request.get("params"));
			} catch (Exception e) {
				error = e.toString();
			}
			final String response = answer;
			final String errorText = error;
			// Delegates then run one after another on the main thread, in the order they were
			// added, all with the same request map.
			mainHandler.post(() -> {
				for (MRGSTransferManagerDelegate delegate : delegates.getOrDefault(action, new ArrayList<>())) {
					// Only errorText decides the branch, so a 200 answer with an empty body still
					// goes to uploadFinished.
					if (errorText == null) delegate.uploadFinished(response, request);
					else delegate.uploadFailed(request, errorText, null);
				}
			});
		}).start();
	}

	private String upload(MRGSMap params) throws IOException {
		// A fresh connection to the same URL for each upload; setDoOutput makes it a POST.
		HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = connection.getOutputStream()) {
			// Nested MRGSMap values become nested JSON objects, so GET and POST are sub-objects of
			// the body.
			out.write(new JSONObject(params).toString().getBytes(StandardCharsets.UTF_8));
		}
		// Any other status, 201 or 204 included, becomes "HTTP <code>" and reaches uploadFailed.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + connection.getResponseCode());
		}
		try (InputStream in = connection.getInputStream()) {
			// The whole body is read into one UTF-8 string before delivery.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
