package ZallaTia.Controls;

import ZallaTia.Common.Component.IComponentData;
import ZallaTia.Common.Files.IBinaryFile;
import ZallaTia.Common.IActivity;
import ZallaTia.Common.OnActivityResult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;

/**
 * Obiekt interfejsu aplikacji.
 */
public interface IApplication {
	/**
	 * Wylogowuje aktualnego użytkownika z systemu.
	 */
	public void logout() throws Exception;

	/**
	 * Pobiera dane przekazywane między kontenerami
	 * @param dataID
	 *            Id kolekcji danych
	 * @return Obiekt danych lub null
	 */
	public IComponentData getContainerData(int dataID);

	/**
	 * Restartuje aktualną aktywność (formularz)
	 */
	public void reloadApplication();

	/**
	 * Zapisuje dane przekazywane między kontenerami
	 * @param dataID
	 *            Id kolekcji danych
	 * @param data
	 *            Dane (Array/Array2D)
	 */
	public void addContainerData(int dataID, IComponentData data);

	/**
	 * Returns the activity registered under the given id.
	 */
	public IActivity getActivity(int activityId);

	/**
	 * Pobiera nowy unikatowy identyfikator dla kolekcji danych przekazywanych
	 * między kontenerami
	 * @return Unikatowy (przynajmniej w obrębie uruchomionej aktywności)
	 *         identyfikator
	 */
	public int getNextUniqueContainerId();

	/**
	 * Removes the activity with the given id; force is passed through to the implementation.
	 */
	public void removeActivity(int activityId, boolean force) throws Exception;

	public void finishActivity(int activityId);

	/**
	 * Starts an activity by number with a container id, a callback run on window close, and a
	 * width and height.
	 */
	public void startActivity(int activityId, int containerId, OnWindowClosed initService, int w, int h);

	/**
	 * Uruchamia formularz modalnie.
	 * 
	 * @param activityId
	 *            Numer formularz.
	 * @param containerId
	 *            Id kikera.
	 * @param initializeService
	 *            Zadanie inicjalizujace parametry.
	 * @param w
	 *            Szerokosc.
	 * @param h
	 *            Wysokosc.
	 */
	public void startDialogActivity(int activityId, int containerId, OnWindowClosed initializeService, int w, int h);

	/**
	 * Uruchamia formularz mapy modalnie.
	 * 
	 * @param activityId
	 *            Numer formularz.
	 * @param containerId
	 *            Id kikera.
	 * @param initializeService
	 *            Zadanie inicjalizujace parametry.
	 * @param w
	 *            Szerokosc.
	 */
	public void startMapActivity(int activityId, int containerId, OnWindowClosed initializeService, int w);

	/**
	 * Starts an activity by number, either as a dialog or normally.
	 */
	public void startActivity(int activityId, OnWindowClosed initService, boolean dialog);

	/**
	 * Uruchamia podany plik
	 * @param intent
	 */
	public void startActivity(Intent intent);

	/**
	 * Pobiera aktualny plik raportu błędu.
	 * @return obiekt klasy File
	 */
	public File getCrashReportFile();

	/**
	 * Usuwa wszystkie wpisy z wewnętrznej bazy danych aplikacji
	 */
	public void clearDatabase() throws Exception;

	/**
	 * Sprawdza czy aplikacja została zaktualizowana i szuka poprzednich plików
	 * do usunięcia.
	 */
	public void updateApplication() throws Exception;

	/**
	 * Opens the barcode scanner from the given activity.
	 */
	public void showBarcodeScanner(Activity activity);

	public void showMultimedia(Context context, String path, String title);

	/**
	 * Shows an image from the given collection, starting at binaryFile, and reports the result to
	 * resultHandler.
	 */
	public void showImage(Context context, ArrayList<IBinaryFile> multimedias, IBinaryFile binaryFile, String title, OnActivityResult resultHandler);

	/**
	 * Shows a notification toast for the given duration.
	 */
	public void showNotificationToast(String text, int duration);
}
