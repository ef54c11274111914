// Stand-in for Samsung IAP's HelperDefine (not served): the operation modes.
package com.samsung.android.sdk.iap.lib.helper;

public class HelperDefine {
	public enum OperationMode { OPERATION_MODE_TEST, OPERATION_MODE_PRODUCTION }
}
