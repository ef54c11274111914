/*
 * Gives "MyComSupport" as the key of its params bundle.
 */
package ru.pelraro.mrgservice;

class MRGSMyComSupport extends MRGSSdk {

	@Override
	String getSdkName() {
		return "MyComSupport";
	}
}
