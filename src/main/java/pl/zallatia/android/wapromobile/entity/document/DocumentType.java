/*
 * Maps each document type to the integer code stored with a document, looks a type up from such a
 * code, and gives some types a display name; codes with no matching constant resolve to
 * InvalidDocType.
 */
package pl.zallatia.android.wapromobile.entity.document;

public enum DocumentType
{
	ProformaInvoice(-2),
	Faktura(1),
	Paragon(2),
	ZamowienieOdb(3),
	ZamowienieDost(4),
	ZamowienieZewnZrealizowane(5),
	ZamowienieZewnNieZrealizowane(6),
	Offer(7),
	Wz(11),
	Su(12),
	RW(13),
	PW(14),
	Mw(15),
	MP(16),
	REM(17),
	PZ(18),
    Kp(21),
    Kw(22),
	InvalidDocType(99);

    private int _value;
    /**
     * Scans the constants in declaration order and returns the first whose code equals value, or
     * InvalidDocType when none matches, so getType(0) or getType(-1) yields InvalidDocType.
     */
    public static DocumentType getType(int value)
    {
    	DocumentType docType = DocumentType.InvalidDocType;
    	
    	int count = DocumentType.values().length;
    	// The loop ends as soon as docType changes from InvalidDocType, which stops the scan at
    	// the first matching constant.
    	for (int i = 0; i < count && docType == DocumentType.InvalidDocType; i++)
    		if (DocumentType.values()[i].getValue() == value)
    			docType = DocumentType.values()[i];

    	return docType;
    }

    DocumentType(int value)
    {
        this._value = value;
    }
    public int getValue() {
        return _value;
    }
    
    /**
     * Only fourteen of the nineteen constants get a name. ProformaInvoice,
     * ZamowienieZewnZrealizowane, ZamowienieZewnNieZrealizowane, MP and InvalidDocType fall
     * through the switch and return an empty string, and a null argument makes the switch throw
     * NullPointerException.
     */
    public static String getName(DocumentType documentType)
    {
    	String documentTypeName = "";
    	switch (documentType)
    	{
    		case Faktura: 
    			documentTypeName = "Faktura";
    			break;
    		case Paragon: documentTypeName = "Paragon";
    			break;
            case Kp: documentTypeName = "Kasa przyjmie";
                break;
            case Kw: documentTypeName = "Kasa wyda";
                break;
    		case Su: documentTypeName = "Sprzedaż usług";
    			break;
    		case Wz: documentTypeName = "Wydanie zewnętrzne";
    			break;
    		case Mw: documentTypeName = "Magazyn wydał";
    			break;
    		case REM: documentTypeName = "Remanent";
    			break;
    		case PW: documentTypeName = "Przychód wewnętrzny";
    			break;
    		case RW: documentTypeName = "Rozchód wewntęrzny";
    			break;
    		case PZ: documentTypeName = "Przyjęcie zewnętrzne";
    			break;
    		case ZamowienieDost: documentTypeName = "Zamówienie do dostawcy";
    			break;
    		case ZamowienieOdb: documentTypeName = "Zamówienie od odbiorcy";
    			break;
    		case Offer: documentTypeName = "Oferta";
    			break;
    	}
    	return documentTypeName;
    }
    
}
