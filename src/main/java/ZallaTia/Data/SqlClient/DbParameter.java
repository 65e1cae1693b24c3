package ZallaTia.Data.SqlClient;

import ZallaTia.Data.DbType;

/**
 * Parametr zapytania do bazy danych.
 */
public class DbParameter {

    /**
     * Equality and the hash code use only the name, so a parameter must have a name before either
     * is called, or a NullPointerException follows.
     */
    private String _name;
    private DbType _type;
    private ParameterDirection _direction = ParameterDirection.Input;
    private int _size = 0;

    /**
     * Dwa parametry sa równe kiedy ich nazwy sa identyczne.
     * @param obj obiekt dla którego badane jest równość.
     * @return Wartość logiczna określająca stan równości obiektów.
     */
    @Override
    public final boolean equals(Object obj) {

        // Type, direction and size are ignored here, so two parameters with the same name but
        // different types count as equal.
        if (obj instanceof DbParameter) {
            return _name.equals(((DbParameter) obj)._name);
        }

        return false;
    }

    /**
     * Właściwość przechowująca kierunek parametru.
     * @return Wartość wyliczeniowa ParameterDirection.
     */
    public final ParameterDirection getDirection() {
        return _direction;
    }

    /**
     * Właściwość przechowująca nazwę parametru.
     * @return Nazwa parametru.
     */
    public final String getName() {
        return _name;
    }

    /**
     * Właściwość przechowująca typ parametru.
     * @return Wartość wyliczeniowa typu parametru.
     */
    public final DbType getType() {
        return _type;
    }

    /**
     * Zwraca wartość mieszającą obiektu.
     * @return Liczba całkowita.
     */
    @Override
    public final int hashCode() {
        // This must stay consistent with equals, which compares names only.
        return _name.hashCode();
    }

    public final void setDirection(ParameterDirection direction) {
        _direction = direction;
    }

    public final void setName(String name) {
        _name = name;
    }

    public final void setSize(int size) {
        _size = size;
    }

    public final void setType(DbType type) {
        _type = type;
    }

    /**
     * Metoda zwraca rozmiar parametru.
     * @return Liczba całkowita.
     */
    public final int size() {
        return _size;
    }
}
