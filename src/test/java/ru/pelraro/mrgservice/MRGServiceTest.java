/*
 * Drives the whole service against a local test server under Robolectric. The test class acts as
 * billing and game-center delegate and records each callback in got as text. Tests check outcomes
 * through got, through ShadowLog lines written by the service and by the logging library classes,
 * and through BillingClient.purchases. tearDown clears that list and stops the server. Answers
 * arrive from worker threads, so await pumps the main looper until the expected number of
 * callbacks has come.
 */
package ru.pelraro.mrgservice;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.mrgservice.advertising.MRGSAdvertImpl;
import ru.pelraro.mrgservice.gc.MRGSGameCenter;

@RunWith(RobolectricTestRunner.class)
public class MRGServiceTest implements MRGSBilling.MRGSBillingDelegate,
		MRGSGameCenter.MRGSGameCenterDataProvider.MRGSGameCenterDataDelegate {

	/**
	 * An accepted receipt answer, passed straight to a module's uploadFinished by tests that skip
	 * the network.
	 */
	private static final String ACCEPTED = "{\"action\":\"BankCheckReceipt\",\"response\":\"gold\"}";
	/**
	 * JUnit builds a new instance per test method, so each test gets its own server.
	 */
	private final MRGSServer server = new MRGSServer();
	/**
	 * Callbacks as text in arrival order.
	 */
	private final List<String> got = new ArrayList<>();

	/**
	 * Declared because the server field's initializer can throw IOException.
	 */
	public MRGServiceTest() throws IOException { }

	@After
	public void tearDown() {
		server.stop();
		// BillingClient.purchases is static, so a purchase added by one test would otherwise be
		// seen by the next.
		BillingClient.purchases.clear();
	}

	public void onReceiptSuccess(String response, String sq) { got.add("success " + response); }

	public void onReceiptFail(String error, String sq) { got.add("fail " + error); }

	/**
	 * The tests expect the answer to carry the request's GET/action, which shows which request was
	 * answered.
	 */
	public void onDataLoaded(MRGSMap data) { got.add("data " + data.getFromPath("GET", "action")); }

	public void onDataLoadingError() { got.add("loading error"); }

	/**
	 * The delegate is set after the service has made its backend. A null billing option is left
	 * out, which the tests expect to give the Google backend.
	 */
	private MRGService start(String billing, Bundle sdkParams) {
		Bundle options = new Bundle();
		options.putString("serverUrl", server.getUrl());
		if (billing != null) options.putString("billing", billing);
		MRGService service = MRGService.service(RuntimeEnvironment.getApplication(), options, sdkParams);
		MRGSBilling.instance().setDelegate(this);
		return service;
	}

	/**
	 * Example: sdkParams("SamsungBilling", "enable", "true") gives {SamsungBilling: {enable:
	 * "true"}}. An odd number of strings throws at the missing value.
	 */
	private static Bundle sdkParams(String sdkName, String... keysAndValues) {
		Bundle params = new Bundle();
		for (int i = 0; i < keysAndValues.length; i += 2) params.putString(keysAndValues[i], keysAndValues[i + 1]);
		Bundle sdkParams = new Bundle();
		sdkParams.putBundle(sdkName, params);
		return sdkParams;
	}

	private void await(int answers) throws InterruptedException {
		// Up to 250 rounds of 20 ms, about five seconds, ending once got holds answers lines.
		for (int i = 0; i < 250 && got.size() < answers; i++) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
		// Also fails if more callbacks came than expected within the last idle.
		assertEquals(answers, got.size());
	}

	private static long logged(String text) {
		// Counts lines of any tag whose message contains the text, so one substring can match
		// several lines.
		return ShadowLog.getLogs().stream().filter(item -> item.msg.contains(text)).count();
	}

	/**
	 * A receipt with the keys MRGSGoogleBillingV2 uses, with empty purchase JSON.
	 */
	private static MRGSMap receipt(String item) {
		MRGSMap receipt = new MRGSMap();
		receipt.put("GOOGLE_ITEM", item);
		receipt.put("GOOGLE_DATA", "{}");
		receipt.put("GOOGLE_SIGNATURE", "signature");
		return receipt;
	}

	/**
	 * A request map with only SENDING_PARAMS, for feeding answers to modules without sending.
	 */
	private static MRGSMap request(MRGSMap sendingParams) {
		MRGSMap request = new MRGSMap();
		request.put("SENDING_PARAMS", sendingParams);
		return request;
	}

	@Test
	public void serviceStartsModulesAndActivityLoadsGameCenter() throws Exception {
		start("google", sdkParams("MyComSupport", "key", "value"));
		MRGSGameCenter.getInstance().getDataProvider().setDelegate(this);
		// Each module must log exactly one successful init line with its version.
		for (String name : new String[]{"Billing", "Firebase", "Advertising", "GameCenter", "Support"}) {
			assertEquals(1, logged("MRGS" + name + "Module 4.1.7:11249 init true"));
		}
		// The params given under "MyComSupport" end up in the support module's MyComSupport
		// object.
		assertEquals("value", MRGSSupportModule.getMyComSupport().params.get("key"));
		// The activity start makes the game center ask for its data; the one callback awaited is
		// that answer.
		Robolectric.buildActivity(Activity.class).setup();
		await(1);
		assertEquals("data iuas_get_gamecenter", got.get(0));
	}

	@Test
	public void storedReceiptIsCheckedAndTracked() throws Exception {
		start("google", new Bundle());
		Robolectric.buildActivity(Activity.class).setup();
		// With no stored purchase, an activity start sends no receipt check.
		assertEquals(0, logged("send BankCheckReceipt"));

		// The next activity start queries the store again and now finds this purchase.
		BillingClient.purchases.add(new Purchase("{\"productId\":\"gold\",\"orderId\":\"GPA.1\"}", "signature"));
		Robolectric.buildActivity(Activity.class).setup();
		await(1);
		assertEquals("success gold", got.get(0));
		// The accepted answer also gives one Firebase purchase event, with the item and the order
		// id from the purchase JSON.
		String event = ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg;
		assertTrue(event, event.startsWith("purchase ") && event.contains("item_id=gold") && event.contains("transaction_id=GPA.1"));

		// The same receipt sent again is expected to be refused; the event count staying at 1
		// shows a refused receipt is not tracked.
		MRGService.instance().sendRequest("BankCheckReceipt", receipt("gold"), receipt("gold"));
		await(2);
		assertEquals("fail [SrvAns]no such purchase", got.get(1));
		assertEquals(1, ShadowLog.getLogsForTag("FirebaseAnalytics").size());
	}

	@Test
	public void networkFailureReachesBillingAndGameCenter() throws Exception {
		// The purchase is added before start, so the first activity start sends a receipt check.
		// With the server stopped, both that check and the game-center load must fail.
		BillingClient.purchases.add(new Purchase("{\"productId\":\"gold\"}", "signature"));
		start("google", new Bundle());
		MRGSGameCenter.getInstance().getDataProvider().setDelegate(this);
		server.stop();
		Robolectric.buildActivity(Activity.class).setup();
		await(2);
		// remove takes out the game-center error wherever it landed, since the two failures may
		// arrive in either order.
		assertTrue(got.remove("loading error"));
		assertTrue(got.get(0), got.get(0).startsWith("fail [NetProblem] BankCheckReceipt - "));
		// The failure is expected in the log exactly once, as uploadFailed with the action.
		assertEquals(1, logged("uploadFailed: BankCheckReceipt - "));
	}

	@Test
	public void statOnlyAnswerIsNotReported() {
		start("google", new Bundle());
		MRGSMap receipt = receipt("gold");
		// An accepted answer marked PAYMENT_STAT_ONLY true must not reach the delegate; the same
		// answer with false must.
		receipt.put("PAYMENT_STAT_ONLY", true);
		new MRGSBillingModule().uploadFinished(ACCEPTED, request(receipt));
		assertEquals(0, got.size());
		receipt.put("PAYMENT_STAT_ONLY", false);
		new MRGSBillingModule().uploadFinished(ACCEPTED, request(receipt));
		assertEquals(1, got.size());
	}

	@Test
	public void billingOptionPicksBackendAndSupportNeedsItsParams() {
		// Without a billing option, the backend is Google, billing init reports false and the
		// missing sdkParams are logged.
		start(null, new Bundle());
		assertEquals(MRGSGoogleBillingV2.NAME, MRGSBilling.instance().getBillingName());
		assertEquals(1, logged("MRGSBillingModule 4.1.7:11249 init false"));
		assertEquals(1, logged("sdkParams is null or empty"));

		start("samsung", sdkParams("SamsungBilling", "enable", "true", "mode", "test"));
		assertEquals(MRGSSamsungIAP.NAME, MRGSBilling.instance().getBillingName());
		// Samsung enabled in test mode must set the helper's mode once; stopping the only activity
		// must dispose it.
		assertEquals(1, logged("setOperationMode OPERATION_MODE_TEST"));
		Robolectric.buildActivity(Activity.class).setup().stop();
		assertTrue(logged("dispose") > 0);

		// The earlier starts also lacked MyComSupport params, so without the clear the counts
		// below would include their lines.
		ShadowLog.clear();
		// Without "enable" the helper never gets a mode, and support init fails for lack of
		// MyComSupport params.
		start("samsung", sdkParams("SamsungBilling", "mode", "test"));
		assertEquals(0, logged("setOperationMode"));
		assertEquals(1, logged("MyComSupport params is null or empty"));
		assertEquals(1, logged("MRGSSupportModule 4.1.7:11249 init false"));
	}

	@Test
	public void emptyPurchaseParamIsNotTracked() {
		MRGSFirebaseModule module = new MRGSFirebaseModule();
		// A fresh Firebase module, initialised with null options and params.
		module.init(start("google", new Bundle()), null, null);
		// An empty item must be logged as "skuDetails is empty" and give no event.
		module.uploadFinished(ACCEPTED, request(receipt("")));
		assertEquals(1, logged("skuDetails is empty"));
		assertEquals(0, ShadowLog.getLogsForTag("FirebaseAnalytics").size());
	}

	@Test
	public void advertsGetTheirOwnContent() throws Exception {
		start("google", new Bundle());
		// Advert 0 comes from the module and advert 1 from the factory in test mode. Each must
		// receive the answer to its own request, shown by the action that answer carries.
		MRGSAdvertImpl[] adverts = {MRGSAdvertisingModule.getInstance().getAdvertising(0),
				MRGSAdvertisingFactory.createMRGSAdvertising(true)};
		for (int i = 0; i < adverts.length; i++) {
			String index = i + " ";
			adverts[i].setDelegate(content -> got.add(index + content.getFromPath("GET", "action")));
			adverts[i].loadContent();
		}
		await(2);
		// Compared as a set, since the two answers may come in either order.
		assertEquals(Set.of("0 iuas_check_campaign", "1 iuas_test_campaign"), new HashSet<>(got));
	}

	@Test
	public void rollerContentIsSilent() {
		start("google", new Bundle());
		MRGSAdvertImpl advert = MRGSAdvertisingModule.getInstance().getAdvertising(0);
		advert.setDelegate(content -> got.add("content"));
		// A "roller" answer must store its content on advert 0 without calling the delegate.
		MRGSAdvertisingModule.getInstance().uploadFinished("{\"response\":{\"id\":1},\"response_type\":\"roller\"}", new MRGSMap());
		assertEquals(0, got.size());
		// The JSON number arrives as an Integer, so it equals the boxed 1.
		assertEquals(1, advert.getContent().get("id"));
		// An answer without response_type must call the delegate.
		MRGSAdvertisingModule.getInstance().uploadFinished("{\"response\":{\"id\":2}}", new MRGSMap());
		assertEquals(1, got.size());
	}

	@Test
	public void gameCenterTakesOnlyMapResponse() {
		MRGSGameCenterModule module = new MRGSGameCenterModule();
		module.init(start("google", new Bundle()), null, null);
		MRGSGameCenter.getInstance().getDataProvider().setDelegate(this);
		// A string under "response" must give no callback; the empty object below must give one.
		module.uploadFinished("{\"response\":\"text\"}", null);
		assertEquals(0, got.size());
		module.uploadFinished("{\"response\":{}}", null);
		assertEquals(1, got.size());
	}

	@Test
	public void loadDataWaitsForLoadUnlessForced() {
		start("google", new Bundle());
		MRGSGameCenter.MRGSGameCenterDataProvider provider = MRGSGameCenter.getInstance().getDataProvider();
		// The second unforced call must be skipped, since the first is still unanswered; force
		// sends anyway. Requests are counted by the transfer manager's "send" log lines.
		provider.loadData(false);
		provider.loadData(false);
		assertEquals(1, logged("send iuas_get_gamecenter"));
		provider.loadData(true);
		assertEquals(2, logged("send iuas_get_gamecenter"));
	}
}
