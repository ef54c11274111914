package ru.pelraro.mrgservice;

import android.app.Activity;
import android.os.Bundle;

/**
 * A part of the service that MRGService creates, initialises and passes the activity lifecycle to.
 */
interface MRGSModule {
	boolean init(MRGService service, Bundle options, Bundle sdkParams);

	String getVersionString();

	void onAppStart(Activity activity);

	void onStart(Activity activity);

	void onStop(Activity activity);

	void onAppStop(Activity activity);

	String getName();

	String getVersion();

	String getBuild();
}
