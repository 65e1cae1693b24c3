/*
 * Picks the detail class for a document type code. Faktura and Paragon get trade details, the
 * warehouse types get warehouse details, and orders and offers get order details. One overload
 * builds from product and detail ids, the other from a DocumentDetailParameter, and both must keep
 * the same mapping.
 */
package pl.zallatia.android.wapromobile.entity.document;

public class DocumentDetailFactory
{
    /**
     * The code is resolved through DocumentType.getType; a type with no case here, such as Kp,
     * returns null.
     */
    public DocumentDetail createDocumentDetail(Integer documentType, Integer productUniqueId, Integer documentDetailId) throws Exception
    {
        DocumentDetail documentDetail = null;
        DocumentType type = DocumentType.getType(documentType);
        switch (type)
        {
            case Faktura:
                documentDetail = new DocumentTradeDetail(productUniqueId, documentDetailId);
                break;
            case Paragon:
                documentDetail = new DocumentTradeDetail(productUniqueId, documentDetailId);
                break;
            case PZ:
                documentDetail = new DocumentWarehouseDetail(productUniqueId, documentDetailId);
                break;
            case PW:
                documentDetail = new DocumentWarehouseDetail(productUniqueId, documentDetailId);
                break;
            case RW:
                documentDetail = new DocumentWarehouseDetail(productUniqueId, documentDetailId);
                break;
            case Su:
                documentDetail = new DocumentWarehouseDetail(productUniqueId, documentDetailId);
                break;
	        case Wz:
		        documentDetail = new DocumentWarehouseDetail(productUniqueId, documentDetailId);
		        break;
	        case Mw:
				documentDetail = new DocumentWarehouseDetail(productUniqueId, documentDetailId);
				break;
            case REM:
                documentDetail = new DocumentWarehouseDetail(productUniqueId, documentDetailId);
                break;
            // The three order-like types share one branch by falling through to it.
            case ZamowienieOdb:
            case ZamowienieDost:
            case Offer:
                documentDetail = new DocumentOrderDetail(productUniqueId, documentDetailId);
                break;
        }
        return documentDetail;
    }

	/**
	 * Uses the same mapping as above but fills the detail from a parameter bundle; unlike the id
	 * overload, it declares no checked exception.
	 */
	public DocumentDetail createDocumentDetail(Integer documentType, DocumentDetailParameter documentDetailParameter)
	{
		DocumentDetail documentDetail = null;
		DocumentType type = DocumentType.getType(documentType);
		switch (type)
		{
			case Faktura:
				documentDetail = new DocumentTradeDetail(documentDetailParameter);
				break;
			case Paragon:
				documentDetail = new DocumentTradeDetail(documentDetailParameter);
				break;
			case PZ:
				documentDetail = new DocumentWarehouseDetail(documentDetailParameter);
				break;
			case PW:
				documentDetail = new DocumentWarehouseDetail(documentDetailParameter);
				break;
			case RW:
				documentDetail = new DocumentWarehouseDetail(documentDetailParameter);
				break;
			case Su:
				documentDetail = new DocumentWarehouseDetail(documentDetailParameter);
				break;
			case Wz:
				documentDetail = new DocumentWarehouseDetail(documentDetailParameter);
				break;
			case Mw:
					documentDetail = new DocumentWarehouseDetail(documentDetailParameter);
					break;
			case REM:
				documentDetail = new DocumentWarehouseDetail(documentDetailParameter);
				break;
			case ZamowienieOdb:
			case ZamowienieDost:
			case Offer:
				documentDetail = new DocumentOrderDetail(documentDetailParameter);
				break;
		}
		return documentDetail;
	}
}
