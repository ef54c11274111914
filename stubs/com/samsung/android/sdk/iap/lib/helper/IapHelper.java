// Stand-in for Samsung IAP's helper (not served): it logs the calls it gets.
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.util.Log;

public class IapHelper {

	public static IapHelper getInstance(Context context) {
		return new IapHelper();
	}

	public void setOperationMode(HelperDefine.OperationMode mode) {
		Log.v("IapHelper", "setOperationMode " + mode);
	}

	public void dispose() {
		Log.v("IapHelper", "dispose");
	}
}
