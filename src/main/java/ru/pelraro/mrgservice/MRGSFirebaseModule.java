/*
 * Forwards accepted purchases to an analytics wrapper. init creates and initialises
 * MRGSFirebaseAnalytics and registers for BankCheckReceipt, the action the billing module also
 * registers for. uploadFinished accepts only replies that carry an action and no errorText, then
 * takes three purchase strings from the request's SENDING_PARAMS and tracks the purchase only if
 * none is empty. Failed uploads and lifecycle events are ignored.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.os.Bundle;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.mrgservice.utils.MRGSStringUtils;

class MRGSFirebaseModule implements MRGSModule, MRGSTransferManager.MRGSTransferManagerDelegate {
    private MRGSFirebaseAnalytics mrgsFirebaseAnalytics;

    @Override
    public boolean init(MRGService service, Bundle options, final Bundle sdkParams) {
        // The wrapper is set up before registering, so it already exists when uploadFinished first
        // uses it.
        mrgsFirebaseAnalytics = MRGSFirebaseAnalytics.createInstance();
        mrgsFirebaseAnalytics.init(MRGService.getAppContext());
        service.registerTransferManagerDelegate("BankCheckReceipt", this);
        return true;
    }

    @Override
    public void uploadFinished(String response, MRGSMap currentRequest) {
        if (currentRequest == null) {
            return;
        }
        MRGSMap result = MRGSJson.mapWithString(response);
        // Same filter as the billing module: only replies carrying an action are taken as purchase
        // results.
        if (result == null || result.valueForKey("action") == null) {
            return;
        }
        // A purchase the server rejected is not tracked.
        if (result.valueForKey("errorText") != null){
            return;
        }
        MRGSLog.v("MRGSFirebase trackPurchase " + result);
        // The purchase data comes from the original request, not from the server reply.
        MRGSMap sendingParams = (MRGSMap)currentRequest.get("SENDING_PARAMS");
        if (sendingParams == null) return;
        String purchaseProperty = (String) sendingParams.get("GOOGLE_ITEM");
        String purchaseData = (String) sendingParams.get("GOOGLE_DATA");
        String purchaseSignature = (String) sendingParams.get("GOOGLE_SIGNATURE");

        // E.g. an empty GOOGLE_SIGNATURE makes this check fail and nothing is tracked.
        boolean isPurchaseParamsCorrect = checkPurchaseParams(purchaseProperty, purchaseData, purchaseSignature);
        if (!isPurchaseParamsCorrect) return;
        mrgsFirebaseAnalytics.trackPurchase(purchaseProperty, purchaseData, purchaseSignature);
    }

    @Override
    public void uploadFailed(MRGSMap params, String error, MRGSMap result) {}

    @Override
    public void onAppStart(Activity activity) { }

    @Override
    public void onStart(Activity activity) { }

    @Override
    public void onStop(Activity activity) { }

    @Override
    public void onAppStop(Activity activity) { }

    /**
     * Checks the three values in order, logs only the first one that MRGSStringUtils.isEmpty
     * flags, and stops there with false.
     */
    private boolean checkPurchaseParams(String skuDetails, String purchaseData, String dataSignature) {
        // Each value is paired with a label used only in the error message.
        List<AbstractMap.SimpleEntry<String, String>> purchaseParams = Arrays.asList(
                new AbstractMap.SimpleEntry<>("skuDetails", skuDetails),
                new AbstractMap.SimpleEntry<>("purchaseData", purchaseData),
                new AbstractMap.SimpleEntry<>("dataSignature", dataSignature)
        );
        for (AbstractMap.SimpleEntry<String, String> entry: purchaseParams) {
            if (MRGSStringUtils.isEmpty(entry.getValue())) {
                MRGSLog.error(String.format(
                        "MRGSMyTracker:trackPurchaseEvent error %s is empty",
                        entry.getKey()
                ));
                return false;
            }
        }
        return true;
    }

    @Override
    public String getVersionString() {
        return getVersion() + ":" + getBuild();
    }

    @Override
    public String getName() {
        return "MRGSFirebaseModule";
    }

    @Override
    public String getVersion() {
        return MRGSFirebaseVersion.FRAMEWORK_VERSION;
    }

    @Override
    public String getBuild() {
        return MRGSFirebaseVersion.FRAMEWORK_BUILD;
    }
}
