package ZallaTia.Data.SqlClient;

import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.TableInfo;

/**
 * This interface represents functions that all implementations of DbCommand must support.
 */
interface IDbCommand {

    /**
     * Dodaje parametr do kolekcji parametrów.
     *
     * @param p Parametr.
     */
    void addParameter(SQLiteParameter p);

    /**
     * Wiąże parametr z zapytaniem do bazy danych.
     */
    void bindParameters() throws LibraryException;

    /**
     * Przerywa polecenie, jeśli jest w toku wykonywania.
     */
    void cancel();

    /**
     * Zamyka aktualny statement.
     */
    void closeCommand();

    /**
     * Wykonuje zapytanie i zwraca obiekt DataReader.
     *
     * @return Obiekt DataReader.
     * @throws LibraryException W przypadku nieprawidłowego zapytania SQL.
     */
    IDataReader executeDataReader() throws LibraryException;

    /**
     * Wykonuje polecenie SQL zwracające brak wyników.
     *
     * @throws LibraryException W przypadku nieprawidłowego zapytania SQL.
     */
    void executeNonQuery() throws LibraryException;

    /**
     * Wykonuje zapytanie i zwraca pierwszą wartość pierwszego wiersza wyniku.
     *
     * @return Wartość pierwszej kolumny pierwszego wiersza lub null.
     * @throws LibraryException W przypadku nieprawidłowego zapytania SQL.
     */
    Object executeScalar() throws LibraryException;

    /**
     * Wykonuje statement.
     */
    void executeStatement();

    /**
     * Zwraca kolekcję parametrów.
     *
     * @return Kolekcja parametrów.
     */
    SQLiteParameterCollection getParameterCollection();

    /**
     * Pobiera dane kolumn z bazy danych.
     *
     * @param tableName Nazwa tabeli do zapytania.
     * @return Obiekt TableInfo.
     * @throws LibraryException W przypadku błędów podczas odczytu struktury danych.
     */
    TableInfo getTableinfo(String tableName) throws LibraryException;

    /**
     * Przygotowuje statement dla zapytania.
     *
     * @throws LibraryException Gdy istnieje już otwarte zapytanie.
     */
    void prepare() throws LibraryException;

    /**
     * Resetuje statement.
     */
    void resetStatement();

    /**
     * Nadaje tekst polecenia.
     *
     * @param commandText Zapytanie SQL.
     */
    void setCommandText(String commandText);
}
