package ZallaTia.Data.SqlClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Klasa SQLiteParameterCollection implementuje interfejs java/util/Collection.
 */
public class SQLiteParameterCollection implements java.util.Collection<SQLiteParameter> {
	/**
	 * Zmienna prywatna typu List.
	 */
	private final List<SQLiteParameter> _parameterList = new ArrayList<SQLiteParameter>();

	/**
	 * Dodaje nowy {@link SQLiteParameter} do klasy.
	 * @param parameter nowy parametr
	 * @return rezultat metody add() listy parametrów
	 */
	@Override
	public final boolean add(SQLiteParameter parameter) {
		// Duplicates are allowed; a second parameter with the same name is appended, not merged.
		return _parameterList.add(parameter);
	}

	/**
	 * Dodaje wszystkie parametry z <b>c</b>.
	 * @param c kolekcja parametrów do dodania
	 * @return true jeśli wykonano dodanie
	 */
	@Override
	public final boolean addAll(Collection<? extends SQLiteParameter> c) {
		return _parameterList.addAll(c);
	}

	/**
	 * Czyści parametry z klasy.
	 */
	@Override
	public final void clear() {
		_parameterList.clear();
	}

	/**
	 * Zwraca wartość zawarcia obiektu w parametrze
	 * @param object obiekt
	 * @return true jeśli kolekcja zawiera obiekt
	 */
	@Override
	public final boolean contains(Object object) {
		// contains uses SQLiteParameter.equals, so it matches any parameter with the same name.
		return _parameterList.contains(object);
	}

	/**
	 * Zwraca wartość zawarcia kolekcji w parametrze
	 * @param collection kolekcja
	 * @return true jeśli kolekcja zawiera wszystkie obiekty
	 */
	@Override
	public final boolean containsAll(Collection<?> collection) {
		return _parameterList.containsAll(collection);
	}

	/**
	 * Operacja "get" używająca indeksu.
	 * @param index indeks
	 * @return parametr zwracany przez operację "get"
	 */
	final SQLiteParameter getParameter(int index) {
		// An index outside 0 to size-1 throws IndexOutOfBoundsException from the list.
		return _parameterList.get(index);
	}
	
	/**
	 * Iteruje przez wszystkie obiekty parametrów w poszukiwaniu danego parametru.
	 * Jeśli znajdzie odpowiadający parametr to go zwraca.
	 * <p>
	 * @param parametername - Wyszukiwana nazwa parametru SQLite.
	 * 
	 * @return Zwraca odpowiedni parametr, jeśli znajdzie on obiekt zawierający
	 * parametername zawarty w polu wewnętrzynym Name obiektu SQLiteParameter.
	 */
	final SQLiteParameter getParameter(String parametername) {
		SQLiteParameter parameter = null;

		Iterator<SQLiteParameter> iterator = _parameterList.iterator();

		// The search stops at the first match, so with duplicate names the earliest one added
		// wins.
		while (iterator.hasNext() && parameter == null) {
			SQLiteParameter candidate = iterator.next();

			// The name passed in must not be null, since equals is called on it; a name that is
			// not found gives null.
			if (parametername.equals(candidate.getName())) {
				parameter = candidate;
			}
		}

		return parameter;
	}

	/**
	 * Zwraca true gdy obiekt jest pusty.
	 * <p>
	 * @return Zwraca true gdy obiekt jest pusty, w przeciwnym przypadku false.
	 * 
	 */
	@Override
	public final boolean isEmpty() {
		return _parameterList.isEmpty();
	}

	/**
	 * Zwraca iterator obiektu.
	 * <p>
	 * @return Zwraca iteratora obiektu.
	 */
	@Override
	public final Iterator<SQLiteParameter> iterator() {
		return _parameterList.iterator();
	}

	/**
	 * Usuwa podany obiekt z kolekcji parametrów.
	 * <p>
	 * @param parameter Obiekt do usunięcia.
	 * @return true jeśli obiekt został usunięty
	 */
	@Override
	public final boolean remove(Object parameter) {
		// Removes only the first parameter with a matching name.
		return _parameterList.remove(parameter);
	}

	/**
	 * Usuwa z kolekcji parametrów wszystkie obiekty zawarte w <b>c</b>.
	 * <p>
	 * @param c kolekcja obiektów do usunięcia
	 * @return true jeśli kolekcja została zmieniona
	 */
	@Override
	public final boolean removeAll(Collection<?> c) {
		return _parameterList.removeAll(c);
	}
/**
 * Funkcja zachowująca w kolekcji tylko obiekty zawarte w podanej kolekcji.
 * 
 * @param collection kolekcja obiektów do zachowania
 * @return List'a reainAll
 */
	@Override
	public final boolean retainAll(Collection<?> collection) {
		return _parameterList.retainAll(collection);
	}

	/**
	 * Ustawia wartość obiektu typu SQLiteParameter na podaną
	 * @param index indeks
	 * @param parameterValue wartość
	 */
	public final void setParameterValue(int index, Object parameterValue) {
		// Sets the value by position, not by name; the index must be valid for the list.
		_parameterList.get(index).setValue(parameterValue);
	}
/**
 * Funkcja zwracajaca wielkość kolekcji.
 * <p>
 * @return Wielkość kolekcji.
 */
	@Override
	public final int size() {
		return _parameterList.size();
	}
/**
 * Funkcja zwracaja kolekcje w obiekcie Object[].
 * <p>
 * @return Zwraca kolekcję w obiekcie Object[].
 */
	@Override
	public final Object[] toArray() {
		return _parameterList.toArray();
	}
/**
 * Metoda zwracajaca kolekcję w tablicy obiektów.
 * <p>
 * @param array Tablica docelowa.
 * @return Funkcja zwraca kolekcję w tablicy obiektów.
 */
	@Override
	public final <T> T[] toArray(T[] array) {
		return _parameterList.toArray(array);
	}
}
