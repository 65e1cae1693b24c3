package ZallaTia.Data.SqlClient;

import ZallaTia.Data.DbType;

/**
    Parametr przechowujący pojedynczą wartość.
 */
public class DbParameterSingleValue extends DbParameter {

    private Object _value = null;

    public DbParameterSingleValue() {
    }

    public DbParameterSingleValue(String name, DbType type, Object value) {
        setName(name);
        setType(type);
        // Despite its name, addValue replaces the single stored value instead of appending to it.
        addValue(value);
    }

    /**
     * Ustawia wartość bieżącego parametru.
     * @param value Wartość do nadania.
     */
    public void addValue(Object value) {
        _value = value;
    }

    public void setValue(Object value) {
        _value = value;
    }

    /**
     * Zwraca wartość bieżącego parametru.
     * @return Wartość bieżącego parametru.
     */
    public Object getValue() {
        return _value;
    }
}
