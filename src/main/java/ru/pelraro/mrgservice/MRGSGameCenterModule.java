/*
 * Feeds game-center data from the server into the data provider of an MRGSGameCenter. init
 * registers the module for the iuas_get_gamecenter action and builds the game center with the app
 * context. Each onStart asks the provider to load data with false; a finished reply's response map
 * goes to proceedData, and a failed upload calls dataLoadingError.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.os.Bundle;

import ru.pelraro.mrgservice.gc.MRGSGameCenter;

class MRGSGameCenterModule implements MRGSModule, MRGSTransferManager.MRGSTransferManagerDelegate {

    private MRGSGameCenter gameCenter;

    @Override
    public boolean init(MRGService service, Bundle options, final Bundle sdkParams) {
        service.registerTransferManagerDelegate("iuas_get_gamecenter", this);
        gameCenter = new MRGSGameCenter(MRGService.getAppContext());
        return true;
    }

    @Override
    public String getVersionString() {
        return getVersion() + ":" + getBuild();
    }

    @Override
    public void onAppStart(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
        // Runs on each onStart call, so data is requested again every time, not only on the first
        // start.
        gameCenter.getDataProvider().loadData(false);
    }

    @Override
    public void onStop(Activity activity) { }

    @Override
    public void onAppStop(Activity activity) {
    }

    @Override
    public void uploadFinished(String response, MRGSMap params) {

        MRGSMap result = MRGSJson.mapWithString(response);
        if (result == null)
            return;

        if (result.containsKey("response")) {
            if (gameCenter != null) {
                Object object = result.get("response");
                // A response that is not a map is ignored, and the provider is not told of an
                // error.
                if (object instanceof MRGSMap) {
                    gameCenter.getDataProvider().proceedData((MRGSMap) object);
                }
            }
        }
    }

    @Override
    public void uploadFailed(MRGSMap params, String error, MRGSMap result) {

        // Every failure is passed to the provider, whatever the error text.
        MRGSLog.error("MRGSGameCenterModule.uploadFailed error = " + error);

        if (gameCenter != null) {
            gameCenter.getDataProvider().dataLoadingError();
        }
    }

    @Override
    public String getName() {
        return "MRGSGameCenterModule";
    }

    @Override
    public String getVersion() {
        return MRGSGameCenterVersion.FRAMEWORK_VERSION;
    }

    @Override
    public String getBuild() {
        return MRGSGameCenterVersion.FRAMEWORK_BUILD;
    }
}
