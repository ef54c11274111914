/*
 * The static service call builds the single service. It keeps the application context and creates
 * a transfer manager for the "serverUrl" option. It then initialises each module in array order,
 * logging the result, and registers for activity callbacks. Started activities are counted so that
 * modules also get onAppStart on the first start and onAppStop when the last started activity
 * stops. sendRequest wraps an action and its body into the request shape the transfer manager and
 * its delegates read.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Starts the modules, passes the activity starts and stops to them and carries their requests.
 */
public class MRGService implements Application.ActivityLifecycleCallbacks {

	private static MRGService instance;
	private static Context appContext;

	private final MRGSTransferManager transferManager;
	// Billing comes before Firebase, so receipt answers reach billing first.
	private final MRGSModule[] modules = {new MRGSBillingModule(), new MRGSFirebaseModule(),
			new MRGSAdvertisingModule(), new MRGSGameCenterModule(), new MRGSSupportModule()};
	/**
	 * Activities between onActivityStarted and onActivityStopped; 0 means none is started.
	 */
	private int startedActivities;

	private MRGService(String serverUrl) {
		transferManager = new MRGSTransferManager(serverUrl);
	}

	public static MRGService service(Context context, Bundle options, Bundle sdkParams) {
		// The cast to Application below needs the application context, so it is taken from
		// whatever context is given.
		appContext = context.getApplicationContext();
		// Every call builds a new service with new modules and replaces the static instance.
		instance = new MRGService(options.getString("serverUrl"));
		for (MRGSModule module : instance.modules) {
			// A false result is only logged, as "<name> <version> init <result>"; the module still
			// gets lifecycle calls.
			boolean result = module.init(instance, options, sdkParams);
			MRGSLog.v(module.getName() + " " + module.getVersionString() + " init " + result);
		}
		((Application) appContext).registerActivityLifecycleCallbacks(instance);
		return instance;
	}

	public static MRGService instance() {
		return instance;
	}

	public static Context getAppContext() {
		return appContext;
	}

	void registerTransferManagerDelegate(String action, MRGSTransferManager.MRGSTransferManagerDelegate delegate) {
		transferManager.addDelegate(action, delegate);
	}

	/**
	 * sendingParams stay on the device for the delegates of the action.
	 */
	public void sendRequest(String action, MRGSMap post, MRGSMap sendingParams) {
		// Example: sendRequest("iuas_get_gamecenter", post, sp) builds {params: {GET: {action:
		// "iuas_get_gamecenter"}, POST: post}, SENDING_PARAMS: sp}. Only params is uploaded.
		MRGSMap get = new MRGSMap();
		get.put("action", action);
		MRGSMap params = new MRGSMap();
		params.put("GET", get);
		params.put("POST", post);
		MRGSMap request = new MRGSMap();
		request.put("params", params);
		request.put("SENDING_PARAMS", sendingParams);
		transferManager.send(request);
	}

	public void onActivityStarted(Activity activity) {
		for (MRGSModule module : modules) {
			// The count is checked before the increment, so only a start from zero triggers
			// onAppStart, and each module gets it just before its onStart.
			if (startedActivities == 0) module.onAppStart(activity);
			module.onStart(activity);
		}
		startedActivities++;
	}

	public void onActivityStopped(Activity activity) {
		// Decrementing first lets the last stop reach 0, so each module gets onStop and then
		// onAppStop.
		startedActivities--;
		for (MRGSModule module : modules) {
			module.onStop(activity);
			if (startedActivities == 0) module.onAppStop(activity);
		}
	}

	public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

	public void onActivityResumed(Activity activity) { }

	public void onActivityPaused(Activity activity) { }

	public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

	public void onActivityDestroyed(Activity activity) { }
}
