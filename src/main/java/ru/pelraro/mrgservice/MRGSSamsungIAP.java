/*
 * Samsung backend, created once and kept in a static field. init stores the context and mode and
 * applies them at once. onResume gets a helper and sets the stored mode; onPause disposes it and
 * clears the field. Before init, onResume does nothing.
 */
package ru.pelraro.mrgservice;

import android.content.Context;

import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;

/**
 * Samsung backend: holds the IAP helper in its operation mode while the app runs.
 */
class MRGSSamsungIAP extends MRGSBilling {

	static final String NAME = "samsung";

	private static MRGSSamsungIAP instance;
	private Context context;
	private HelperDefine.OperationMode mode;
	private IapHelper iapHelper;

	public static MRGSSamsungIAP instance() {
		if (instance == null) instance = new MRGSSamsungIAP();
		return instance;
	}

	void init(Context context, HelperDefine.OperationMode mode) {
		this.context = context;
		this.mode = mode;
		// The helper is set up right away rather than at the next resume.
		onResume();
	}

	@Override
	public String getBillingName() {
		return NAME;
	}

	@Override
	void onResume() {
		if (context == null) return;
		iapHelper = IapHelper.getInstance(context);
		iapHelper.setOperationMode(mode);
	}

	@Override
	void onPause() {
		if (iapHelper != null) iapHelper.dispose();
		iapHelper = null;
	}
}
