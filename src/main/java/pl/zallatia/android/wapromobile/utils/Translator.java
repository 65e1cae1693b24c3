package pl.zallatia.android.wapromobile.utils;

import android.content.res.Resources;

/**
 * Process-wide holder of the resources that the application's texts are read from.
 */
public class Translator {

	/**
	 * volatile makes the double-checked creation in getInstance hand other threads a fully built
	 * instance.
	 */
	private static volatile Translator _instance;

	private Resources _resources;

	private Translator() {
	}

	public static Translator getInstance() {
		if (_instance == null) {
			synchronized (Translator.class) {
				if (_instance == null) {
					_instance = new Translator();
				}
			}
		}
		return _instance;
	}

	public void initialize(Resources resources) {
		_resources = resources;
	}
}
