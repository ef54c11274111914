/*
 * Connects the billing layer to the service lifecycle and to server replies for receipt checks.
 * init registers the module for the BankCheckReceipt action, creates the billing instance from the
 * billing option, loads the SDK params and then starts the matching store backend. onStart and
 * onStop forward resume and pause to the billing instance when one exists. Finished and failed
 * uploads become requestSuccess or requestFail calls on that instance.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.os.Bundle;

class MRGSBillingModule implements MRGSModule, MRGSTransferManager.MRGSTransferManagerDelegate {

	private static MRGSBillingModule instance;
    /**
     * Collects the params found under its own SDK name in sdkParams; its isEnable and operation
     * mode decide whether and how MRGSSamsungIAP is started.
     */
    private MRGSSamsungSDK samsungBillingSdk = new MRGSSamsungSDK();

	public boolean init(MRGService service, Bundle options, Bundle sdkParams) {
		instance = this;

		service.registerTransferManagerDelegate("BankCheckReceipt", this);

		boolean isOptionsApply = updateOptions(options);
		boolean isSdkParamsApply = updateSdkParams(sdkParams);
		// The name checks rely on updateOptions having created the billing instance just above.
		if (MRGSBilling.instance().getBillingName().equals(MRGSGoogleBillingV2.NAME)){
			MRGSGoogleBillingV2.instance().init(MRGService.getAppContext());
		}
        if (MRGSBilling.instance().getBillingName().equals(MRGSSamsungIAP.NAME) && samsungBillingSdk.isEnable()) {
            MRGSSamsungIAP.instance().init(MRGService.getAppContext(), samsungBillingSdk.getOperationMode());
        }

		// Both updates have already run, so the result is true only when the billing option was
		// present, since updateSdkParams always returns true.
		return isOptionsApply & isSdkParamsApply;
	}

	public String getVersionString() {
		return getVersion() + ":" + getBuild();
	}

	public void onAppStart(Activity activity) { }

    public void onStart(Activity activity) {
		if (MRGSBilling.isInstantiated())
			MRGSBilling.instance().onResume();
	}

	public void onStop(Activity activity) {
		if (MRGSBilling.isInstantiated())
			MRGSBilling.instance().onPause();
	}

	public void onAppStop(Activity activity) { }

    /**
     * Returns false and creates no billing instance when options is null or lacks the billing key;
     * the billing value is cast to String.
     */
    boolean updateOptions(Bundle options) {
        MRGSLog.function();
        if (options == null) {
            return false;
        }
        if (options.containsKey("billing")) {
            MRGSBilling.createInstance((String) options.get("billing"));
            return true;
        } else {
            MRGSLog.error("MRGSBillingModule updateOptions billing is empty");
            return false;
        }
    }

    boolean updateSdkParams(Bundle sdkParams) {
        MRGSLog.function();
        // Only the sub-bundle keyed by the SDK's name is read, and each of its values is copied
        // into the SDK via getString.
        Bundle bundle = sdkParams.getBundle(samsungBillingSdk.getSdkName());
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                samsungBillingSdk.setParam(key, bundle.getString(key));
            }
        }
        return true;
    }


	public void uploadFinished(String response, MRGSMap currentRequest) {
		MRGSLog.v("MRGSBillingModule uploadFinished");

		MRGSMap result = MRGSJson.mapWithString(response);

		boolean isNotStatOnly = false;

		// Replies without an action field are not treated as billing results and are skipped.
		if (result != null &&result.valueForKey("action") != null) {
			if (MRGSBilling.isInstantiated()) {
				Object statOnlyLogObj = currentRequest.getFromPath("SENDING_PARAMS", "PAYMENT_STAT_ONLY");
				// true when the request is not a statistics-only one
				if (statOnlyLogObj != null) isNotStatOnly = !((Boolean) statOnlyLogObj).booleanValue(); else isNotStatOnly = true;
				// A request without the PAYMENT_STAT_ONLY flag is reported, while one flagged true
				// produces no callback.
				if (isNotStatOnly) {
					Object errorText = result.valueForKey("errorText");
					Object sqObj = result.valueForKey("sq");

					// An absent sq value is passed on as an empty string, not null.
					String sqString = "";
					if (sqObj != null) sqString = sqObj.toString();

					// An errorText in the reply means the server rejected the request; it is
					// reported with a [SrvAns] prefix.
					if (errorText != null) {
						MRGSBilling.instance().requestFail("[SrvAns]" + errorText.toString(), sqString, currentRequest);
					} else {
						Object billingResponse = result.valueForKey("response");
						MRGSBilling.instance().requestSuccess(billingResponse.toString(), sqString, currentRequest);
					}
				}
			} else MRGSLog.v("MRGSBillingModule no billing instance");
		}
	}

	public void uploadFailed(MRGSMap params, String error, MRGSMap result) {
		MRGSLog.error("MRGSBillingModule uploadFailed error = " + error);

		if (params != null) {
			// The action name is read from the request's params/GET map; if any level is missing,
			// no failure is reported.
			MRGSMap parameters = (MRGSMap)params.valueForKey("params");

			if (parameters != null) {
				MRGSMap getParams = (MRGSMap) parameters.valueForKey("GET");
				if (getParams != null) {
					String action = (String) getParams.valueForKey("action");

					if (MRGSBilling.isInstantiated()) {
						MRGSPayLog.log("uploadFailed", action + " - " + error);

						// Unlike uploadFinished, this passes null for sq and the reply map rather
						// than the request.
						if (error!=null)
							MRGSBilling.instance().requestFail("[NetProblem] " + action + " - " + error, null, result);
					}
				}

			}
		}
	}

    public String getName() {
        return "MRGSBillingModule";
    }

    public String getVersion() {
        return MRGSBillingVersion.FRAMEWORK_VERSION;
    }

    public String getBuild() {
        return MRGSBillingVersion.FRAMEWORK_BUILD;
    }
}
