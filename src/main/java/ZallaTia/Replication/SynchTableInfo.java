/*
 * Immutable record of one table taking part in synchronisation. It holds the table's id and name,
 * the last sync date kept as plain text, and whether the table holds multimedia. When it does, it
 * also records the column with the content and the column with its extension.
 */
package ZallaTia.Replication;

class SynchTableInfo {
    private final Integer _id;
    private final String _name;
    private final String _lastSynchDate;
    private final boolean _containMultimedia;
    private final String _multimediaColumn;
    private final String _multimediaExtensionColumn;

    /**
     * Values are stored as given, with no checks, so any of the references may be null.
     */
    public SynchTableInfo(Integer id, String name, String lastSynchDate, boolean containMultimedia, String multimediaColumn, String multimediaExtensionColumn) {
        _id = id;
        _name = name;
        _lastSynchDate = lastSynchDate;
        _containMultimedia = containMultimedia;
        _multimediaColumn = multimediaColumn;
        _multimediaExtensionColumn = multimediaExtensionColumn;
    }

    public boolean containsMultimedia() {
        return _containMultimedia;
    }

    public Integer getId() {
        return _id;
    }

    public String getLastSynchDate() {
        return _lastSynchDate;
    }

    public String getMultimediaColumn() {
        return _multimediaColumn;
    }

    public String getMultimediaExtensionColumn() {
        return _multimediaExtensionColumn;
    }

    public String getName() {
        return _name;
    }
}
