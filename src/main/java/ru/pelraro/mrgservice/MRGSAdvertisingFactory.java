package ru.pelraro.mrgservice;

import ru.pelraro.mrgservice.advertising.MRGSAdvertImpl;

public class MRGSAdvertisingFactory {

	/**
	 * Makes an advert and registers it under its index; null, with an error log, before the
	 * advertising module's init.
	 */
	public static MRGSAdvertImpl createMRGSAdvertising(boolean test) {
		MRGSAdvertisingModule module = MRGSAdvertisingModule.getInstance();
		if (module == null) {
			MRGSLog.error("MRGSAdvertisingFactory createMRGSAdvertising called before init");
			return null;
		}
		MRGSAdvertImpl advert = new MRGSAdvertImpl(test);
		advert.setIndex(module.addAdvertising(advert));
		return advert;
	}
}
