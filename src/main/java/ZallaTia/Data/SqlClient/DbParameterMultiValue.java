package ZallaTia.Data.SqlClient;

import ZallaTia.Data.DbType;

import java.util.ArrayList;
import java.util.List;

/**
 * Parametr w którym przechowywana jest lista wartości.
 * Dodawanie wartości poprzez metodę addValue(value).
 * Pobieranie wartości poprzez metodę getValueAt(indexPosition).
 */
public class DbParameterMultiValue extends DbParameter {

    /**
     * The list is returned by reference from getValueList, so callers can change it directly and
     * bypass the null filter in addValue.
     */
    private final List<Object> _valueList = new ArrayList<>();

    public DbParameterMultiValue(String name, DbType type) {
        setName(name);
        setType(type);
    }

    /**
     * Dodanie wartości do listy parametrów.
     * Jeżeli wartość null zostanie zignorowana.
     * @param value Wartość do nadania.
     */
    public void addValue(Object value) {

        // Null values are skipped, so the list size can be smaller than the number of addValue
        // calls.
        if (value != null) {
            _valueList.add(value);
        }
    }

    /**
     * Pobranie wartości parametru z podanej pozycji.
     *
     * @param index Pozycja wartości na liście.
     * @return Wartość parametru w kolekcji.
     */
    public Object getValueAt(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to size minus one.
        return _valueList.get(index);
    }

    /**
     * Metoda zwracająca wszystkie wartości parametru.
     * @return Lista wszystkich wartości parametru.
     */
    public final List<Object> getValueList() {
        return _valueList;
    }
}
