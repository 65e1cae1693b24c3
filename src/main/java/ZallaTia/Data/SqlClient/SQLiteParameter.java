package ZallaTia.Data.SqlClient;

import ZallaTia.Data.DbType;

/**
 * 
 * <p>
 * Klasa przechowująca parametry bazy danych SQLite.
 * Istotne pola:
 * Name - nazwa wykorzystywana podczas operacji na bazie.
 * <p>
 * Value - wartość przechowywana w obrębie parametru.
 * <p>
 * Type - typ danych wykorzystywany w bazie danych.
 * <p>
 * 
 */
public class SQLiteParameter {
	/**
	 * The name is the parameter's identity: equals and hashCode use only this field.
	 */
	private String _name;
	private Object _value;
	private DbType _type;
/**
 * Konstruktor helper parametru.
 * <p>
 * Wymagane zmienne wejściowe:
 * <p>
 * name: String - nadana nazwa parametru bazy danych SQLite
 * <p>
 * type: DbType - dozwolony typ parametru
 * <p>
 * Konstruktor ustawia name oraz type, a wartość parametru na null.
 * <p>
 * @param name Nadana nazwa parametru bazy danych SQLite
 *  
 * @param type Dozwolony typ parametru
 * @see DbType
 */
	public SQLiteParameter(String name, DbType type) {
		// The name must not be null, because equals and hashCode call methods on it.
		_name = name;
		// A new parameter starts with no value; binding sets it later.
		_value = null;
		_type = type;
	}

	@Override
	public final boolean equals(Object obj) {
		// Parameters are equal when their names are equal; type and value are ignored.
		if (obj instanceof SQLiteParameter) {
			SQLiteParameter other = (SQLiteParameter) obj;

			// Two parameters named "id" with different values are equal, so a collection's
			// contains and remove match by name.
			return this._name.equals(other._name);
		}

		return false;
	}
/**
 * Funkcja zwracające obiekt typu String zawierającą nazwę ustawioną dla obiektu parametru bazy danych.
 * <p>
 * @return Zwraca obiekt typu String zawierającą nazwę ustawioną dla obiektu parametru bazy danych.
 */
	final String getName() {
		return _name;
	}
/**
 * Funkcja zwracające obiekt typu DbType zawierającą wybrany typ parametru dla tego parametru bazy.
 * <p>
 * @return Zwraca obiekt typu DbType z typem parametru bazy danych.
 * @see DbType
 */
	final DbType getType() {
		return _type;
	}
	/**
	 * Funkcja zwracające obiekt wewnętrzny przechowujący wartość dla parametru bazy danych.
	 * <p>
	 * @return Zwraca obiekt wewnętrzny przechowujący wartość dla parametru bazy danych.
	 */
	final Object getValue() {
		return _value;
	}
	
	@Override
	public final int hashCode() {
		// Kept in line with equals: hashing only the name lets equal parameters land in the same
		// hash bucket.
		return _name.hashCode();
	}
/**
 * Funkcja ustawiająca nazwę parametru bazy danych.
 * <p>
 * Wymagane zmienna wejściowa:
 * <p>
 * @param name Nadana nazwa obiektu parametru bazy danych.
 */
	final void setName(String name) {
		// A parameter's name should not change while it is in a hashed collection, because its
		// hash code would change with it.
		_name = name;
	}
/**
 * Funkcja ustawiająca typ parametru bazy danych.
 * <p>
 * Wymagane zmienna wejściowa:
 * <p>
 * @param type Nadany typ obiektu parametru bazy danych.
 * @see DbType
 */
	final void setType(DbType type) {
		_type = type;
	}
/**
 * Funkcja ustawiająca wartość parametru bazy danych.
 * <p>
 * Wymagane zmienna wejściowa:
 * <p>
 * @param value Nadanana wartość obiektu parametru bazy danych.
 */
	final void setValue(Object value) {
		_value = value;
	}
}
