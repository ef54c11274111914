/*
 * Keeps a list of advert objects and routes server replies about ad campaigns to one of them. init
 * stores this module as the static instance and registers it for the iuas_check_campaign and
 * iuas_test_campaign actions, so uploadFinished runs when those requests complete. uploadFinished
 * reads an index from SENDING_PARAMS/advertisingid in the finished request to choose the advert,
 * falling back to the first one. Until init runs, isInitialized is false and getInstance returns
 * null.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.mrgservice.advertising.MRGSAdvertImpl;

class MRGSAdvertisingModule implements MRGSModule, MRGSTransferManager.MRGSTransferManagerDelegate {

    /**
     * Set by init, not by the constructor, so a module that is constructed but never initialised
     * is not visible through getInstance.
     */
    private static MRGSAdvertisingModule instance;

    /**
     * Adverts in insertion order; a position in this list is the id returned by addAdvertising.
     */
    private ArrayList<MRGSAdvertImpl> _mrgsAdverts;

    static boolean isInitialized() {
        return instance != null;
    }

    static MRGSAdvertisingModule getInstance() {
        return instance;
    }

    MRGSAdvertisingModule(){
        _mrgsAdverts = new ArrayList<MRGSAdvertImpl>();
    }

    /**
     * Returns the new advert's position, e.g. 0 for the first advert and 2 for the third; adding
     * the same advert twice gives it two positions.
     */
    int addAdvertising(MRGSAdvertImpl advert) {
        _mrgsAdverts.add(advert);
        return _mrgsAdverts.size()-1;
    }

    MRGSAdvertImpl getAdvertising(int index) {
        return _mrgsAdverts.get(index);
    }

    int getAdvertisingCount() {
        return _mrgsAdverts.size();
    }

    public boolean init(MRGService service, Bundle options, Bundle sdkParams) {
        instance = this;

        MRGSAdvertisingFactory.createMRGSAdvertising(false);

        // Both actions end up in the same uploadFinished below, which does not tell them apart.
        service.registerTransferManagerDelegate("iuas_check_campaign", this);
        service.registerTransferManagerDelegate("iuas_test_campaign", this);

        return true;
    }

    public String getVersionString() {
        return getVersion() + ":" + getBuild();
    }

    public void onAppStart(Activity activity) { }

    public void onStart(Activity activity) { }

    public void onStop(Activity activity) { }

    public void onAppStop(Activity activity) { }

    public void uploadFinished(String response, MRGSMap currentRequest) {

        // A reply that cannot be parsed yields null and is ignored.
        MRGSMap resultMap = MRGSJson.mapWithString(response);
        if (resultMap == null) return;

        if (resultMap.containsKey("response")) {

            if (_mrgsAdverts.size() > 0) {

                // Default target when the request names no usable advert id.
                MRGSAdvertImpl mrgsAdvert = _mrgsAdverts.get(0);

                // Get advert id
                Object id = currentRequest.getFromPath("SENDING_PARAMS", "advertisingid");

                // The id is used only if it is an Integer below the list size, e.g. with 2 adverts
                // id 1 selects the second and id 5 keeps the first.
                if (id != null && id instanceof Integer && (Integer)id < _mrgsAdverts.size()) {
                    mrgsAdvert = _mrgsAdverts.get((Integer)id);
                }

                boolean isSilent = false;
                // A response_type of roller makes the check silent; any other or missing type
                // leaves it non-silent.
                if (resultMap.containsKey("response_type") && resultMap.get("response_type").equals("roller")) {
                    isSilent = true;
                }

                Object object = resultMap.get("response");
                // A response that is not a map is dropped without notifying the advert.
                if (object != null && object instanceof MRGSMap) {
                    MRGSMap checkContent = (MRGSMap) object;
                    mrgsAdvert.processContentCheck(checkContent, isSilent);
                }
            }
        }

    }

    /**
     * Failed campaign requests are ignored and no advert is notified.
     */
    public void uploadFailed(MRGSMap params, String error, MRGSMap result) { }

    public String getName() {
        return "MRGSAdvertisingModule";
    }

    public String getVersion() {
        return MRGSAdvertisingVersion.FRAMEWORK_VERSION;
    }

    public String getBuild() {
        return MRGSAdvertisingVersion.FRAMEWORK_BUILD;
    }
}
