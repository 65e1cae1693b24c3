package ZallaTia.Data;

/**
 * Reprezentuje jedną kolumnę bazy danych.
 */
public class DataColumn
{
    // Kolejność kolumn
    private int _colIndex;

    /**
     * Kolejność kolumn.
     */
    public final int getIndex()
    {
        return _colIndex;
    }

    /**
     * Package-private so that only the collection that adds the column assigns its position.
     */
    final void setIndex(int value)
    {
        _colIndex = value;
    }

    private final String _name;

    /**
     * Nazwa kolumny.
     */
    public final String getName()
    {
        return _name;
    }

    /**
     * Tworzy nową instancję klasy {@link DataColumn}.
     * @param name {@link String}
     */
    public DataColumn(String name)
    {
        _name = name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean equals(Object obj)
    {
        // Columns are equal by name alone, so the index plays no part in equality or hashing.
        if (obj instanceof DataColumn)
        {
            return _name.equals(((DataColumn)obj)._name);
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int hashCode()
    {
        return _name.hashCode();
    }
}
