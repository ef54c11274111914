/*
 * Creates the shared MRGSMyComSupport object and fills it with its SDK parameters. init always
 * replaces the static object, then returns whether parameters were found under that object's SDK
 * name. Other code reaches the object through the static getMyComSupport, which logs an error and
 * returns null before init.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.os.Bundle;

class MRGSSupportModule implements MRGSModule {

    /**
     * Static so it can be reached without a module reference; null until init runs.
     */
    static MRGSMyComSupport myComSupport;

    @Override
    public boolean init(MRGService service, Bundle options, Bundle sdkParams) {
        myComSupport = new MRGSMyComSupport();
        // A false result still leaves the support object created, so isInitialized is true even
        // when its params were missing.
        return updateSdkOptions(sdkParams);
    }

    private boolean updateSdkOptions(Bundle sdkParams) {
        // Fails on a null or empty sdkParams, or a missing or empty sub-bundle under the SDK name;
        // e.g. sdkParams holding only other SDKs' bundles returns false.
        if (sdkParams != null && !sdkParams.isEmpty()) {
            Bundle bundle = sdkParams.getBundle(myComSupport.getSdkName());
            if (bundle != null && !bundle.isEmpty()) {
                for (String key : bundle.keySet()) {
                    myComSupport.setParam(key, bundle.getString(key));
                }
            } else {
                MRGSLog.error("MRGSSupportModule updateSdkOptions MyComSupport params is null or empty");
                return false;
            }
        } else {
            MRGSLog.error("MRGSSupportModule updateSdkOptions sdkParams is null or empty");
            return false;
        }
        return true;
    }

    static boolean isInitialized() {
        return myComSupport != null;
    }

    static MRGSMyComSupport getMyComSupport() {
        if(myComSupport == null) {
            MRGSLog.error("MRGSMyComSupport getMyComSupport() called before init!!!");
        }
        return myComSupport;
    }

    @Override
    public void onAppStart(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onAppStop(Activity activity) {
    }

    @Override
    public String getVersionString() {
        return getVersion() + ":" + getBuild();
    }

    @Override
    public String getName() {
        return "MRGSSupportModule";
    }

    @Override
    public String getVersion() {
        return MRGSSupportVersion.FRAMEWORK_VERSION;
    }

    @Override
    public String getBuild() {
        return MRGSSupportVersion.FRAMEWORK_BUILD;
    }
}
