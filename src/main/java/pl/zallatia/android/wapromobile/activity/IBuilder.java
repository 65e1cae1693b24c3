package pl.zallatia.android.wapromobile.activity;

import ZallaTia.Common.Exception.LibraryException;

import android.view.View;

/** Interfejs budowania widoków */
public interface IBuilder {
	
	/** Metoda tworząca i zwracająca widok */
	public View build() throws LibraryException, Exception;
	
}
