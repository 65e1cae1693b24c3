package ZallaTia.Data;

/**
 * Klasa opisująca informację o kolumnie bazy danych.
 */
public class ColumnInfo
{
    /**
     * Immutable column description; all four values are fixed at construction and nothing here
     * checks the name or type for null.
     */
    private final String _name;

    /**
     * Nazwa kolumny.
     *
     * @return {@link String}
     */
    public String getName()
    {
        return _name;
    }

    private final DbType _type;

    /**
     * Typ danych w bazie danych.
     *
     * @return {@link DbType}
     */
    public DbType getType()
    {
        return _type;
    }

    private final boolean _notNull;

    /**
     * Czy kolumna nie może mieć wartości null?
     *
     * @return {@link Boolean}
     */
    public boolean isNotNull()
    {
        return _notNull;
    }

    private final boolean _primaryKey;

    /**
     * Czy kolumna jest kluczem głównym?
     *
     * @return {@link Boolean}
     */
    public boolean isPrimaryKey()
    {
        return _primaryKey;
    }

    /**
     * Values are stored as given, so a null name or type is kept and returned as is.
     */
    public ColumnInfo(String name, DbType type, boolean notNull, boolean primaryKey)
    {
        _name = name;
        _type = type;
        _notNull = notNull;
        _primaryKey = primaryKey;
    }
}
