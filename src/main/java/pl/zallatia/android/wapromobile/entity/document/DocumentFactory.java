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
	 * @param identity
	 *            Document identity.
	 * @param documentTypeId
	 *            Document type
	 * @param ownerId
	 *            The owner document
	 * @param customerId
	 *            Id of the customer assigned to the document
	 * @param warehouseId
	 *            Warehouse id
	 * @param targetWarehouseId
	 *            Target warehouse id. For movements between warehouses.
	 * @param paymentFormId
	 *            Payment form id
	 * @param priceFormId
	 *            Price form id
	 * @param number
	 *            Document number
	 * @param currencyId
	 *            Currency in which the document is settled
	 * @param exchangeId
	 *            Exchange rate at which the currency is converted
	 * @param discountId
	 *            Document discount id
	 * @param totalValueNet
	 *            Net value of products
	 * @param totalValueTax
	 *            Value vat products
	 * @param totalValueGross
	 *            Gross value products
	 * @param paid
	 *            Amount paid on the document.
	 * @param toPay
	 *            Amount remaining to be paid on the document.
	 * @param parentId
	 *            Parent document id.
	 * @return New document object based on the type of document, or null for
	 *         an unsupported type
	 */
	public Document CreateDocument(
        Integer identity,
		Integer documentTypeId,
		Integer ownerId,
		Integer customerId,
		Integer warehouseId,
		Integer targetWarehouseId,
		Integer paymentFormId,
		Integer priceFormId,
		String number,
		Date issueDate,
		Date saleDate,
		String userData,
		Date paymentDate,
		Date printDate,
		Integer paymentTerm,
		Integer currencyId,
		Integer exchangeId,
		Integer discountId,
		Integer statusId,
		Date modifiedDate,
		Integer priorityId,
		String tag,
		Date deliveryDate,
		BigDecimal totalValueNet,
		Integer roundingId,
		BigDecimal totalValueTax,
		BigDecimal totalValueGross,
		BigDecimal totalValueDiscount,
		BigDecimal paid,
		BigDecimal toPay,
		Integer salesmanId,
		String paymentCode,
		Integer alertId,
		Integer parentId,
		Integer statusInWms,
		Integer defaultRouteId,
		String comment,
		Integer counter1,
		Integer counter2,
		Integer counter3,
		Integer counter4,
		String data) {
		// Stays null when the type matches no case below, so callers must handle a null result for
		// unsupported document types.
		Document document = null;
		switch (DocumentType.getType(documentTypeId)) {
			case Faktura:
			case Paragon:
				// Trade documents do not receive the data argument; only the order branch passes
				// it on.
				document = new DocumentTradeBL(
                        identity,
						documentTypeId,
						ownerId,
						customerId,
						warehouseId,
						targetWarehouseId,
						paymentFormId,
						priceFormId,
						number,
						issueDate,
						saleDate,
						userData,
						paymentDate,
						printDate,
						paymentTerm,
						currencyId,
						exchangeId,
						discountId,
						statusId,
						modifiedDate,
						priorityId,
						tag,
						deliveryDate,
						totalValueNet,
						roundingId,
						totalValueTax,
						totalValueGross,
						totalValueDiscount,
						paid,
						toPay,
						salesmanId,
						paymentCode,
						alertId,
						parentId,
						statusInWms,
						defaultRouteId,
						comment,
						counter1,
						counter2,
						counter3,
						counter4);
				break;
			case ZamowienieOdb:
			case ZamowienieDost:
			case Offer:
				// Order documents are the only kind built with the trailing data string.
				document = new DocumentOrderBL(
                        identity,
						documentTypeId,
						ownerId,
						customerId,
						warehouseId,
						targetWarehouseId,
						paymentFormId,
						priceFormId,
						number,
						issueDate,
						saleDate,
						userData,
						paymentDate,
						printDate,
						paymentTerm,
						currencyId,
						exchangeId,
						discountId,
						statusId,
						modifiedDate,
						priorityId,
						tag,
						deliveryDate,
						totalValueNet,
						roundingId,
						totalValueTax,
						totalValueGross,
						totalValueDiscount,
						paid,
						toPay,
						salesmanId,
						paymentCode,
						alertId,
						parentId,
						statusInWms,
						defaultRouteId,
						comment,
						counter1,
						counter2,
						counter3,
						counter4,
						data);
				break;
			case Wz:
			case Su:
			case RW:
			case PW:
			case Mw:
			case REM:
			case PZ:
				// Warehouse documents share the trade constructor's argument list, without data.
				document = new DocumentWarehouseBL(
                        identity,
						documentTypeId,
						ownerId,
						customerId,
						warehouseId,
						targetWarehouseId,
						paymentFormId,
						priceFormId,
						number,
						issueDate,
						saleDate,
						userData,
						paymentDate,
						printDate,
						paymentTerm,
						currencyId,
						exchangeId,
						discountId,
						statusId,
						modifiedDate,
						priorityId,
						tag,
						deliveryDate,
						totalValueNet,
						roundingId,
						totalValueTax,
						totalValueGross,
						totalValueDiscount,
						paid,
						toPay,
						salesmanId,
						paymentCode,
						alertId,
						parentId,
						statusInWms,
						defaultRouteId,
						comment,
						counter1,
						counter2,
						counter3,
						counter4);
				break;
			// Ordinals not listed here, such as 0, 5, 6 and 13, fall through to a null result.
			default:
				break;
		}
		return document;
	}
}
