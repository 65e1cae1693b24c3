/*
 * Links each supported file source's numeric type id to the directory name that holds its files;
 * Replication uses a negative id.
 */
package ZallaTia.Common.Files;

/**
 * Dostępne typy plików zewnętrznych lub zasobów alternatywnych<br/>
 * Obsługa jest przewidziana dla zasobów alternatywnych.
 *
 */
public enum SupportedFileTypes {
	AttributeValueBinary(27, "dbo_AttributeValueBinary"),
	SurveySectionEntryBinaryValue(247, "dbo_SurveySectionEntryBinaryValue"),
	Replication(-228, "Replication"); 
	
	private int _typeId;
	private String _directoryName;
	
	private SupportedFileTypes(int typeId, String directoryName) {
		_typeId = typeId;
		_directoryName = directoryName;
	}
	
	/**
	 * Linear search over values() that stops at the first match; an id with no entry, such as 0,
	 * returns null, so callers must check the result.
	 */
	public static SupportedFileTypes getType(int typeId) {
		SupportedFileTypes result = null;
		SupportedFileTypes[] types = SupportedFileTypes.values();
		
		for (int i = 0, length = types.length; i < length && result == null; i++) {
			SupportedFileTypes current = types[i];
			if (current.getTypeId() == typeId) {
				result = current;
			}
		}
		return result;
	}

    public String getDirectoryName() {
        return _directoryName;
    }

    public int getTypeId() {
        return _typeId;
    }
}
