/*
 * Runs the service the way an app would, under Robolectric. It points the options at a local test
 * server and starts the service. It then sets itself as billing and game-center delegate and loads
 * the first advert. Finally it starts an activity and pumps the main looper for about a second so
 * the server's answers are printed.
 */
package ru.pelraro.mrgservice;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import ru.pelraro.mrgservice.advertising.MRGSAdvertImpl;
import ru.pelraro.mrgservice.gc.MRGSGameCenter;

/**
 * What an app does, with Robolectric as the system: mvn test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example implements MRGSBilling.MRGSBillingDelegate,
		MRGSGameCenter.MRGSGameCenterDataProvider.MRGSGameCenterDataDelegate {

	public void onReceiptSuccess(String response, String sq) { System.out.println("receipt accepted " + response); }

	public void onReceiptFail(String error, String sq) { System.out.println("receipt refused " + error); }

	public void onDataLoaded(MRGSMap data) { System.out.println("game center data " + data); }

	public void onDataLoadingError() { System.out.println("game center loading error"); }

	@Test
	public void run() throws Exception {
		// The service's own log lines then appear on standard output beside the printed answers.
		ShadowLog.stream = System.out;
		MRGSServer server = new MRGSServer();
		Bundle options = new Bundle();
		options.putString("billing", "google");
		options.putString("serverUrl", server.getUrl());
		Bundle support = new Bundle();
		support.putString("channel", "example");
		Bundle sdkParams = new Bundle();
		// The support settings go under "MyComSupport", the key MRGSMyComSupport gives for its
		// params.
		sdkParams.putBundle("MyComSupport", support);

		ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create();
		MRGService.service(activity.get(), options, sdkParams);
		MRGSBilling.instance().setDelegate(this);
		MRGSGameCenter.getInstance().getDataProvider().setDelegate(this);
		// Advert 0 is taken from the advertising module, which holds it after service start.
		MRGSAdvertImpl advert = MRGSAdvertisingModule.getInstance().getAdvertising(0);
		advert.setDelegate(content -> System.out.println("advert content " + content));
		advert.loadContent();
		// This is the first app start, which the tests show triggers the game center's data
		// request.
		activity.start();
		// 50 rounds of 20 ms, about one second. Answers are uploaded on worker threads and reach
		// delegates only when the main looper is idled.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
		// Stopping the only started activity sends onAppStop to each module before the server
		// shuts down.
		activity.stop();
		server.stop();
	}
}
