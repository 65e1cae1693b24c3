package pl.zallatia.android.wapromobile.entity.document;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Factory for document entities.
 */
public class DocumentFactory {
	/**
	 * Creates a new document object based on the type of document
	 * 
	 * @param documentId
	 *            Document identity.
	 * @param type
	 *            Document type
	 * @param subType
	 *            Document subtype
	 * @param warehouseId
	 *            Warehouse id
	 * @param customerId
	 *            Id of the customer assigned to the document
	 * @param paymentFormId
	 *            Payment form id
	 * @param priceForm
	 *            Price form id
	 * @param number
	 *            Document number
	 * @param discount
	 *            Document discount
	 * @param worthNet
	 *            Net value of products
	 * @param worthGross
	 *            Gross value products
	 * @param worthPayments
	 *            Amount paid on the document.
	 * @param targetWarehouseId
	 *            Target warehouse id. For movements between warehouses.
	 * @param prevDocumentId
	 *            Previous document id.
	 * @param currencySymbol
	 *            Currency in which the document is settled
	 * @return New document object based on the type of document, or null for
	 *         an unsupported type
	 */
	public Document CreateDocument(
        Integer documentId,
		Integer type,
		Integer subType,
		Integer status,
		Integer warehouseId,
		Integer customerId,
		Integer payerId,
		Integer userId,
		String number,
		Date issueDate,
		Date sellDate,
		String issuePlace,
		Date createDate,
		Date completionDate,
		Integer priceForm,
		Integer autoReservation,
		Integer priority,
		Integer paymentFormId,
		Integer paymentTerm,
		Date paymentDate,
		Integer sourceDocId,
		String sourceDocNumber,
		Date sourceDocDate,
		BigDecimal discount,
		Integer discountMode,
		BigDecimal discountWorthNet,
		BigDecimal discountWorthGross,
		BigDecimal worthNet,
		BigDecimal worthGross,
		BigDecimal worthPayments,
		Integer paid,
		String remarks,
		Integer contactId,
		Integer remoteDelFlag,
		Integer printCount,
		Integer docStatusExtId,
		String docStatusExtRemarks,
		Integer numberValue,
		Integer targetWarehouseId,
		Integer prevDocumentId,
		Integer version,
		String currencySymbol) {
		// Stays null when the type matches no case below, so callers must handle a null result for
		// unsupported document types.
		Document document = null;
		switch (DocumentType.getType(type)) {
			case Faktura:
			case Paragon:
				// Trade documents do not receive the currency symbol; only the order branch passes
				// it on.
				document = new DocumentTradeBL(
                        documentId,
						type,
						subType,
						status,
						warehouseId,
						customerId,
						payerId,
						userId,
						number,
						issueDate,
						sellDate,
						issuePlace,
						createDate,
						completionDate,
						priceForm,
						autoReservation,
						priority,
						paymentFormId,
						paymentTerm,
						paymentDate,
						sourceDocId,
						sourceDocNumber,
						sourceDocDate,
						discount,
						discountMode,
						discountWorthNet,
						discountWorthGross,
						worthNet,
						worthGross,
						worthPayments,
						paid,
						remarks,
						contactId,
						remoteDelFlag,
						printCount,
						docStatusExtId,
						docStatusExtRemarks,
						numberValue,
						targetWarehouseId,
						prevDocumentId,
						version);
				break;
			case ZamowienieOdb:
			case ZamowienieDost:
			case Offer:
				// Order documents are the only kind built with the trailing currency symbol.
				document = new DocumentOrderBL(
                        documentId,
						type,
						subType,
						status,
						warehouseId,
						customerId,
						payerId,
						userId,
						number,
						issueDate,
						sellDate,
						issuePlace,
						createDate,
						completionDate,
						priceForm,
						autoReservation,
						priority,
						paymentFormId,
						paymentTerm,
						paymentDate,
						sourceDocId,
						sourceDocNumber,
						sourceDocDate,
						discount,
						discountMode,
						discountWorthNet,
						discountWorthGross,
						worthNet,
						worthGross,
						worthPayments,
						paid,
						remarks,
						contactId,
						remoteDelFlag,
						printCount,
						docStatusExtId,
						docStatusExtRemarks,
						numberValue,
						targetWarehouseId,
						prevDocumentId,
						version,
						currencySymbol);
				break;
			case Wz:
			case Su:
			case RW:
			case PW:
			case Mw:
			case REM:
			case PZ:
				// Warehouse documents share the trade constructor's argument list, without the currency
				// symbol.
				document = new DocumentWarehouseBL(
                        documentId,
						type,
						subType,
						status,
						warehouseId,
						customerId,
						payerId,
						userId,
						number,
						issueDate,
						sellDate,
						issuePlace,
						createDate,
						completionDate,
						priceForm,
						autoReservation,
						priority,
						paymentFormId,
						paymentTerm,
						paymentDate,
						sourceDocId,
						sourceDocNumber,
						sourceDocDate,
						discount,
						discountMode,
						discountWorthNet,
						discountWorthGross,
						worthNet,
						worthGross,
						worthPayments,
						paid,
						remarks,
						contactId,
						remoteDelFlag,
						printCount,
						docStatusExtId,
						docStatusExtRemarks,
						numberValue,
						targetWarehouseId,
						prevDocumentId,
						version);
				break;
			// Types not listed here, such as ProformaInvoice, the external order types and MP, fall
			// through to a null result.
			default:
				break;
		}
		return document;
	}
}
