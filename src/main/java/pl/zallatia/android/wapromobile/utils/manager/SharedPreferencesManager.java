/*
 * Wraps one private SharedPreferences file named "AppData" that holds per-screen list settings:
 * sort directions, a sort vector, a selected sort property, a document-type filter, a list of
 * status filters and a licence-type number. Every typed put goes through the single editor created
 * in the constructor and commits at once, so there is no separate save step. Most setting keys
 * join a caller-supplied class name with a fixed suffix, which gives each caller its own slot
 * under the same suffix. Integer lists are stored as comma-terminated strings and parsed back into
 * int arrays on read.
 */
package pl.zallatia.android.wapromobile.utils.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

public class SharedPreferencesManager {
	private static final String _iTextLicenceType = "iTextLicenceType";
	private static final String _selectedSortMapping = "SelectedSortMapping";

	private static final String _SortDocumentListByNumber = "SortDocumentListByNumber";
	private static final String _SortDocumentListByDate = "SortDocumentListByDate";
	private static final String _SortDocumentListByStatus = "SortDocumentListByStatus";
	private static final String _SortDocumentListByCreationDate = "SortDocumentListByCreationDate";

	private static final String _FiltrDocumentListByDocumentStatus = "FiltrDocumentListByDocumentStatus";
	private static final String _FiltrDocumentListByDocumentType = "FiltrDocumentListByDocumentType";

	private static final String _SortDocumentListByCustomer = "SortDocumentListByCustomer";
	private static final String _SortDocumentListVector = "SortDocumentListVector";

	private static final String _prefsName = "AppData";
	private final SharedPreferences _preferences;
	private final SharedPreferences.Editor _editor;

	/**
	 * Removes every key in the "AppData" file, including all class-specific sort and filter
	 * settings, and commits synchronously.
	 */
	public void clearAllData() {
		_editor.clear().commit();
	}

	public SharedPreferencesManager(Context context) {
		_preferences = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
		_editor = _preferences.edit();
	}

	/**
	 * commit() blocks until the value is written, so it is stored before the method returns.
	 */
	public void putInt(String key, int value) {
		_editor.putInt(key, value);
		_editor.commit();
	}

	public void putString(String key, String value) {
		_editor.putString(key, value);
		_editor.commit();
	}

	public void putBoolean(String key, boolean value) {
		_editor.putBoolean(key, value);
		_editor.commit();
	}

	/**
	 * A missing key yields the sentinel default, which is turned into an empty string; a stored
	 * value equal to that sentinel text also comes back empty.
	 */
	public String getString(String key) {
		String s = _preferences.getString(key, "404 - no value found");
		if (s == null || s.equals("404 - no value found"))
			return "";
		return s;
	}

	/**
	 * -1 means the key was never written, so callers cannot tell that apart from a stored -1.
	 */
	public int getInt(String key) {
		return _preferences.getInt(key, -1);
	}

	/**
	 * Unset flags read as false.
	 */
	public boolean getBoolean(String key) {
		return _preferences.getBoolean(key, false);
	}

	/**
	 * Every element is followed by a comma, including the last: [3, 5] becomes "3,5," and an empty
	 * list becomes "". The parser below depends on that trailing comma.
	 */
	private String makeStringFromIntArray(List<Integer> array) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < array.size(); i++) {
			result.append(array.get(i));
			result.append(",");
		}
		return result.toString();
	}

	private int[] getIntArrayFromString(String str) {
		// keep the trailing empty element so the last separator is accounted for
		String[] splitArray = str.split(",", -1);
		// One slot fewer than the pieces: "3,5," splits into "3", "5", "" and gives an array of 2.
		// For an unset key, "" splits into one empty piece and gives an empty array.
		int[] result = new int[splitArray.length - 1];
		for (int i = 0; i < splitArray.length; i++) {
			try {
				// For the final empty piece, parseInt throws before the store into the
				// out-of-range index happens, so the catch absorbs it; a non-numeric piece
				// elsewhere leaves 0 in its slot.
				result[i] = Integer.parseInt(splitArray[i]);
			} catch (NumberFormatException nfe) {
			}
		}
		return result;
	}

	public void putIntArray(String key, List<Integer> array) {
		putString(key, makeStringFromIntArray(array));
	}

	public int[] getIntArray(String key) {
		return getIntArrayFromString(getString(key));
	}

	public void setITextLicenceType(int licenceType) {
		this.putInt(_iTextLicenceType, licenceType);
	}

	public int getITextLicenceType() {
		return this.getInt(_iTextLicenceType);
	}

	/**
	 * The key is the class name followed by the suffix, so a class name "Invoice" stores under
	 * "InvoiceSelectedSortMapping".
	 */
	public void setSelectedSortMapping(String objectClassName, String propertyName) {
		putString(objectClassName + _selectedSortMapping, propertyName);
	}

	public String getSelectedSortMapping(String objectClassName) {
		return getString(objectClassName + _selectedSortMapping);
	}

	/**
	 * sortDirection is unboxed, so passing null throws NullPointerException; an unset direction
	 * reads back as false.
	 */
	public void setSortDocumentListByNumber(String objectClassName, Boolean sortDirection) {
		putBoolean(objectClassName + _SortDocumentListByNumber, sortDirection);
	}

	public boolean getSortDocumentListByNumber(String objectClassName) {
		return getBoolean(objectClassName + _SortDocumentListByNumber);
	}

	public void setSortDocumentListByDate(String objectClassName, Boolean sortDirection) {
		putBoolean(objectClassName + _SortDocumentListByDate, sortDirection);
	}

	public boolean getSortDocumentListByDate(String objectClassName) {
		return getBoolean(objectClassName + _SortDocumentListByDate);
	}

	public void setSortDocumentListByStatus(String objectClassName, Boolean sortDirection) {
		putBoolean(objectClassName + _SortDocumentListByStatus, sortDirection);
	}

	public boolean getSortDocumentListByStatus(String objectClassName) {
		return getBoolean(objectClassName + _SortDocumentListByStatus);
	}

	public void setSortDocumentListByCreationDate(String objectClassName, Boolean sortDirection) {
		putBoolean(objectClassName + _SortDocumentListByCreationDate, sortDirection);
	}

	public boolean getSortDocumentListByCreationDate(String objectClassName) {
		return getBoolean(objectClassName + _SortDocumentListByCreationDate);
	}

	public void setSortDocumentListByCustomer(String objectClassName, Boolean sortDirection) {
		putBoolean(objectClassName + _SortDocumentListByCustomer, sortDirection);
	}

	public boolean getSortDocumentListByCustomer(String objectClassName) {
		return getBoolean(objectClassName + _SortDocumentListByCustomer);
	}

	/**
	 * An unset vector reads back as -1.
	 */
	public void setSortDocumentListVector(String objectClassName, int vector) {
		putInt(objectClassName + _SortDocumentListVector, vector);
	}

	public int getSortDocumentListVector(String objectClassName) {
		return getInt(objectClassName + _SortDocumentListVector);
	}

	public void setFiltrDocumentListByDocumentType(String objectClassName, int vector) {
		putInt(objectClassName + _FiltrDocumentListByDocumentType, vector);
	}

	public int getFiltrDocumentListByDocumentType(String objectClassName) {
		return getInt(objectClassName + _FiltrDocumentListByDocumentType);
	}

	/**
	 * Stored as the comma-terminated string, so the getter returns an int[]; an empty list
	 * round-trips to an empty array.
	 */
	public void setFiltrDocumentListByDocumentStatusStatuses(String objectClassName, List<Integer> statuses) {
		putIntArray(objectClassName + _FiltrDocumentListByDocumentStatus, statuses);
	}

	public int[] getFiltrDocumentListByDocumentStatusStatuses(String objectClassName) {
		return getIntArray(objectClassName + _FiltrDocumentListByDocumentStatus);
	}
}
