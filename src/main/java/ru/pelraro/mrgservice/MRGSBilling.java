/*
 * Keeps one process-wide billing backend and the app's single delegate. The backend is chosen by
 * name in createInstance, or created as the Google one on the first instance() call.
 * requestSuccess and requestFail write each answer to the pay log before passing it on. Subclasses
 * supply the name and the resume and pause hooks.
 */
package ru.pelraro.mrgservice;

/**
 * The billing backend in use: reports the server's receipt answers to the app's delegate.
 */
public abstract class MRGSBilling {

	public interface MRGSBillingDelegate {
		void onReceiptSuccess(String response, String sq);

		void onReceiptFail(String error, String sq);
	}

	private static MRGSBilling instance;
	private MRGSBillingDelegate delegate;

	static void createInstance(String name) {
		// Any other name, null included, gives the Google backend; a later call replaces the
		// earlier choice.
		instance = MRGSSamsungIAP.NAME.equals(name) ? MRGSSamsungIAP.instance() : MRGSGoogleBillingV2.instance();
	}

	/**
	 * The backend that createInstance made, else the Google one.
	 */
	public static MRGSBilling instance() {
		if (instance == null) instance = MRGSGoogleBillingV2.instance();
		return instance;
	}

	static boolean isInstantiated() {
		return instance != null;
	}

	public void setDelegate(MRGSBillingDelegate delegate) {
		this.delegate = delegate;
	}

	public abstract String getBillingName();

	abstract void onResume();

	abstract void onPause();

	void requestSuccess(String response, String sq, MRGSMap request) {
		MRGSPayLog.log("requestSuccess", response + " sq " + sq);
		// With no delegate set, the answer is only logged.
		if (delegate != null) delegate.onReceiptSuccess(response, sq);
	}

	void requestFail(String error, String sq, MRGSMap request) {
		MRGSPayLog.log("requestFail", error);
		if (delegate != null) delegate.onReceiptFail(error, sq);
	}
}
