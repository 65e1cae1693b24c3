package ZallaTia.Data;

/**
 * Zawiera informacje dotyczące stronnicowania danych.
 */
public class DataSpecification
{
    private int _count;

    /**
     * Pobiera ilość rekordów na stronie.
     */
    public final int getCount()
    {
        return _count;
    }

    private int _index;

    /**
     * Pobiera numer strony.
     */
    public final int getIndex()
    {
        return _index;
    }

    private boolean _requireNewStatistics;

    /**
     * Czy powinny zostać zaktualizwoane statystyki?
     */
    public final boolean isRequireNewStatistics()
    {
        return _requireNewStatistics;
    }

    private boolean _isPaged;

    /**
     * Czy stronnicowanie jest włączone.
     */
    public boolean isPaged()
    {
        return _isPaged;
    }

    /**
     * Tworzy nową instancję klasy {@link DataSpecification}.
     */
    public DataSpecification()
    {
        _isPaged = false;
        // -1 stands for no page size, used alongside paging being off.
        _count = -1;
        _index = 0;
        _requireNewStatistics = true;
    }

    /**
     * Tworzy nową instancję klasy {@link DataSpecification}.
     *
     * @param count Ilość rekordów na stronie
     * @param index Numer strony
     * @param mustBeRecounted Czy powinny być przeliczane statystyki?
     * @param isPaged Czy stronnicowanie jest włączone?
     */
    public DataSpecification(int count, int index, boolean mustBeRecounted, boolean isPaged)
    {
        _count = count;
        _index = index;
        _requireNewStatistics = mustBeRecounted;
        _isPaged = isPaged;
    }
}
