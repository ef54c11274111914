package ru.pelraro.mrgservice.advertising;

import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGService;

/**
 * An advert: asks the server for its content and hands it to the app's delegate.
 */
public class MRGSAdvertImpl {

	public interface MRGSAdvertDelegate {
		void onContentLoaded(MRGSMap content);
	}

	private final boolean test;
	private int index;
	private MRGSMap content;
	private MRGSAdvertDelegate delegate;

	public MRGSAdvertImpl(boolean test) {
		this.test = test;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setDelegate(MRGSAdvertDelegate delegate) {
		this.delegate = delegate;
	}

	public MRGSMap getContent() {
		return content;
	}

	/**
	 * Sends the content check; the answer comes back to processContentCheck of the advert with
	 * this index.
	 */
	public void loadContent() {
		MRGSMap sendingParams = new MRGSMap();
		sendingParams.put("advertisingid", index);
		MRGService.instance().sendRequest(test ? "iuas_test_campaign" : "iuas_check_campaign", new MRGSMap(), sendingParams);
	}

	public void processContentCheck(MRGSMap content, boolean silent) {
		this.content = content;
		if (!silent && delegate != null) delegate.onContentLoaded(content);
	}
}
