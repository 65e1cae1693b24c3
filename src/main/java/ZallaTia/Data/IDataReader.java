package ZallaTia.Data;

import ZallaTia.Common.Exception.LibraryException;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Interfejs definiujący metody dla klasy odczytującej dane z bazy danych
 *
 */
public interface IDataReader
{


    /**
     * Zamyka obiekt DataReader
     */
    public void close();
    
    /**
     * Zwraca liczbę pól w bieżącym rekordzie wynikowym DataReader
     * @return	liczba pól w bieżącym rekordzie wynikowym DataReader
     */
    public int fieldCount();
    
    /**
     * Zwraca wartość pola jako wartość logiczną
     * @return		wartośc logiczna pola
     */
    public boolean getBoolean(int idx); 
    
    /**
     * Zwraca wartość wskazanej kolumny w bieżącym rekordzie wyniku jako Byte
     * @param idx	indeks kolumny
     * @return		wartość kolumny
     */
    public byte getByte(int idx); 
    
    /**
     * Zwraca wartość kolumny jako tablicę bajtów
     * @param idx				indeks kolumny
     * @return					wartość 
     * @throws LibraryException	błąd przy odczycie
     */
    public byte[] getBytes(int idx) throws LibraryException; 
    
    /**
     * Zwraca znak pola typu char
     * @param idx			indeks pola
     * @return				wartość typu Char
     */
    public char getChar(int idx);
    
    /**
     * Pobiera informację o strukturze danych co pozwala na wygenerowanie tabeli z danymi z obiektu DataReader
     * @param dataTransfer	kolekcja kolumn do uzupełnienia
     * @return 				Liczba pobranych kolumn bazy danych. 
     */
    public int getColumns(DataColumnCollection dataTransfer);
    
    /**
     * Zwraca warość kolumny jako DateTime
     * @param idx	Indeks kolumny
     * @return		Wartość kolumny
     * @throws Exception
     */
    public Date getDateTime(int idx) throws Exception; 
    
    /**
     * Zwraca warość kolumny jako Double
     * @param idx	Indeks kolumny
     * @return		Wartość kolumny
     */
    public double getDouble(int idx); 

    /**
     * Zwraca typ wartości kolumny
     * @param idx	Indeks kolumny
     * @return		Typ kolumny
     */
    public Class<?> getFieldType(int idx);

    /**
     * Zwraca warość kolumny jako Float
     * @param idx	Indeks kolumny
     * @return		Wartość kolumny
     */
    @Deprecated
    public float getFloat(int idx); 

    /**
     * Zwraca warość kolumny jako String
     * @param idx	Indeks kolumny
     * @return		Wartość kolumny
     */
    public String getGuid(int idx);
        
    /**
     * Zwraca warość kolumny jako Int
     * @param idx	Indeks kolumny
     * @return		Wartość kolumny
     */
    public int getInt32(int idx);
    
    
    /**
     * Zwraca nazwę kolumny o danym indeksie
     * @param idx	indeks kolumny
     * @return		nazwa kolumny
     */
    public String getName(int idx);

    
    /**
     * Zwraca indeks kolumny
     * @param columnName	nazwa kolumny
     * @return	indeks kolumny
     */
    public int getOrdinal(String columnName);

    /**
     * Zwraca warość kolumny jako BigDecimal
     * @param idx	Indeks kolumny
     * @return		Wartość kolumny
     */
    public BigDecimal getReal(int idx);
    
    
    /**
     * Zwraca warość kolumny jako String
     * @param idx	Indeks kolumny
     * @return		Wartość kolumny
     */
    public String getString(int idx);

    /**
     * Zwraca wartość w polu typu Object
     * @param idx	Indeks pola
     * @return		wartość pola typu Object
     */
    public Object getValue(int idx);

 
    /**
     * Pobiera wartości aktualnego rekordu DataReader
     * @return	wartości aktualnego rekordu DataReader
     */
    public Object[] getValues();

    /**
     * Pobiera wartości rekordu DataReader
     * @param columns	liczba kolumn
     * @return	wartości
     */
    public Object[] getValues(int columns);


    /**
     * Zwraca wartość logiczną określającą czy obiekt DataReader jest zamknięty
     * @return	wartość logiczna określająca czy obiekt DataReader jest zamknięty
     */
    public boolean isClosed();

    /**
     * Zwraca wartość logiczną określającą czy podana kolumna obiektu DataReader zawiera wartość NULL
     * @param idx 	indeks kolumny 
     * @return		wartość logiczna określająca czy podana kolumna obiektu DataReader zawiera wartość NULL
     */
    public boolean isDBNull(int idx);
    
    /**
     * Moves to the next result set when a query returns more than one.
     */
    public boolean nextResult();
    /**
     * Przesuwa obiekt DataReader do następnego rekordu
     * @return	wartość logiczna informująca o wyniku przejścia
     */
    public boolean read();
    

    
    /**
     * Name of the table the current result comes from.
     */
    public String getTableName();
    
    
    
    
}
