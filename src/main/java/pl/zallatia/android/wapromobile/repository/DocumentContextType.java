/*
 * Maps document context kinds to fixed int codes 0–5 and back. Unknown codes fall back to
 * NoContext.
 */
package pl.zallatia.android.wapromobile.repository;

public enum DocumentContextType {
	NoContext(0),
	TradeDocument(1),
	WarehouseDocument(2),
	OrderDocument(3),
	BillDocument(4),
	FinancialDocument(5);
	
	private int _value;
	
	private DocumentContextType(int value) {
		_value = value;
	}
	
	public int getValue() {
		return _value;
	}
	
	/**
	 * Scans the values in declaration order and stops at the first match. Code 3 yields
	 * OrderDocument, while 0 and unmatched codes such as 9 leave the NoContext default.
	 */
	public static DocumentContextType getDocumentContext(int value) {
		DocumentContextType result = NoContext;
		
		int valuesLength = DocumentContextType.values().length;
		
		for (int i = 0; i < valuesLength && result == NoContext; i++) {
			DocumentContextType docContext = DocumentContextType.values()[i];
			if(docContext.getValue() == value) {
				result = docContext;
			}
		}
		
		return result;
	}
}
