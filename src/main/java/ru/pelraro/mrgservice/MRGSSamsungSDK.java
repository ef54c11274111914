/*
 * Reads the "SamsungBilling" params: enabled only for exactly "true", test mode only for exactly
 * "test", production otherwise, a missing key included.
 */
package ru.pelraro.mrgservice;

import com.samsung.android.sdk.iap.lib.helper.HelperDefine;

class MRGSSamsungSDK extends MRGSSdk {

	@Override
	String getSdkName() {
		return "SamsungBilling";
	}

	boolean isEnable() {
		return "true".equals(params.get("enable"));
	}

	HelperDefine.OperationMode getOperationMode() {
		return "test".equals(params.get("mode")) ? HelperDefine.OperationMode.OPERATION_MODE_TEST
				: HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;
	}
}
