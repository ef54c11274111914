// Stand-in for the server, on 127.0.0.1 at a free port: it answers each request with its action and
// its "params" as "response"; "BankCheckReceipt" with the product id and a counting "sq" only
// when the billing stand-in holds a purchase with that data and signature, else with "errorText".
package ru.pelraro.mrgservice;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class MRGSServer {

	private static int sq;
	private final HttpServer server;

	public MRGSServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		try {
			JSONObject params = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String action = params.getJSONObject("GET").getString("action");
			JSONObject answer = new JSONObject().put("action", action);
			if (!action.equals("BankCheckReceipt")) {
				answer.put("response", params);
			} else if (holds(params.getJSONObject("POST"))) {
				answer.put("response", params.getJSONObject("POST").getString("GOOGLE_ITEM")).put("sq", ++sq);
			} else {
				answer.put("errorText", "no such purchase");
			}
			byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
			exchange.getResponseBody().write(body);
		} catch (JSONException e) {
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_BAD_REQUEST, -1);
		}
		exchange.close();
	}

	private static boolean holds(JSONObject receipt) throws JSONException {
		for (Purchase purchase : BillingClient.purchases) {
			if (purchase.getOriginalJson().equals(receipt.getString("GOOGLE_DATA"))
					&& purchase.getSignature().equals(receipt.getString("GOOGLE_SIGNATURE"))) return true;
		}
		return false;
	}
}
