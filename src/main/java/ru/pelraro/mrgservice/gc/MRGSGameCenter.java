/*
 * Constructing the game center stores it as the static instance, so getInstance returns the last
 * one built. Its data provider sends "iuas_get_gamecenter" and sets a loading flag. proceedData or
 * dataLoadingError clears the flag, stores data where given and tells the delegate.
 */
package ru.pelraro.mrgservice.gc;

import android.content.Context;

import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGService;

/**
 * The game center; its data provider loads the game-center data from the server.
 */
public class MRGSGameCenter {

	private static MRGSGameCenter instance;
	private final MRGSGameCenterDataProvider dataProvider = new MRGSGameCenterDataProvider();

	/**
	 * Each construction replaces the object that getInstance returns.
	 */
	public MRGSGameCenter(Context context) {
		instance = this;
	}

	public static MRGSGameCenter getInstance() {
		return instance;
	}

	public MRGSGameCenterDataProvider getDataProvider() {
		return dataProvider;
	}

	public static class MRGSGameCenterDataProvider {

		public interface MRGSGameCenterDataDelegate {
			void onDataLoaded(MRGSMap data);

			void onDataLoadingError();
		}

		/**
		 * True from loadData until proceedData or dataLoadingError is called; while set,
		 * loadData(false) sends nothing.
		 */
		private boolean loading;
		private MRGSMap data;
		private MRGSGameCenterDataDelegate delegate;

		public void setDelegate(MRGSGameCenterDataDelegate delegate) {
			this.delegate = delegate;
		}

		public MRGSMap getData() {
			return data;
		}

		/**
		 * Sends "iuas_get_gamecenter", unless a load is under way and force is false.
		 */
		public void loadData(boolean force) {
			if (loading && !force) return;
			loading = true;
			// Both the body and the sendingParams are empty maps.
			MRGService.instance().sendRequest("iuas_get_gamecenter", new MRGSMap(), new MRGSMap());
		}

		public void proceedData(MRGSMap data) {
			loading = false;
			// Data is stored even with no delegate, so getData returns it later.
			this.data = data;
			if (delegate != null) delegate.onDataLoaded(data);
		}

		public void dataLoadingError() {
			loading = false;
			if (delegate != null) delegate.onDataLoadingError();
		}
	}
}
