/*
 * Carries every column of a document line to the detail constructors in DocumentDetailFactory. The
 * fields are public and set directly. One constructor gives neutral defaults; the other assigns
 * each field from its matching argument.
 */
package pl.zallatia.android.wapromobile.entity.document;

import java.math.BigDecimal;

import pl.zallatia.android.wapromobile.entity.product.ProductTypeType;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPriceType;

public class DocumentDetailParameter
{
	public Integer _documentDetailId;
	public Integer _documentPos;
	public Integer _productUniqueId;
	public Integer _warehouseId;
	public Integer _productType;
	public Boolean _stockChange;
	public String _taxCode;
	public BigDecimal _taxValue;
	public BigDecimal _netPrice;
	public BigDecimal _grossPrice;
	public BigDecimal _discount;
	public BigDecimal _discountTotal;
	public BigDecimal _netPriceDiscount;
	public BigDecimal _grossPriceDiscount;
	public BigDecimal _currencyPriceNet;
	public BigDecimal _currencyPriceGross;
	public BigDecimal _currencyWorthNet;
	public BigDecimal _currencyWorthGross;
	public BigDecimal _baseQuantity;
	public BigDecimal _quantity;
	public BigDecimal _reserved;
	public Integer _unitId;
	public BigDecimal _conversionRate;
	public BigDecimal _worthNet;
	public BigDecimal _worthGross;
	public String _remarks;
	public Integer _priceType;
	public Integer _synchState;
	public Integer _tradeDocumentId;
	public Integer _warehouseDocumentId;
	public Integer _orderDocumentId;

	/**
	 * Prices, worths, discounts, tax value and quantities start at BigDecimal.ZERO, the product
	 * type at Product and the price type at PriceNoPrice. Ids, tax code, unit, conversion rate,
	 * remarks, sync state and the four currency amounts are null. The three parent document ids
	 * are not assigned, so they keep Java's null default.
	 */
	public DocumentDetailParameter()
	{
		_documentDetailId = null;
		_documentPos = null;
		_productUniqueId = null;
		_warehouseId = null;
		_productType = ProductTypeType.Product.getValue();
		_stockChange = false;
		_taxCode = null;
		_taxValue = BigDecimal.ZERO;
		_netPrice = BigDecimal.ZERO;
		_grossPrice = BigDecimal.ZERO;
		_discount = BigDecimal.ZERO;
		_discountTotal = BigDecimal.ZERO;
		_netPriceDiscount = BigDecimal.ZERO;
		_grossPriceDiscount = BigDecimal.ZERO;
		_currencyPriceNet = null;
		_currencyPriceGross = null;
		_currencyWorthNet = null;
		_currencyWorthGross = null;
		_baseQuantity = BigDecimal.ZERO;
		_quantity = BigDecimal.ZERO;
		_reserved = BigDecimal.ZERO;
		_unitId = null;
		_conversionRate = null;
		_worthNet = BigDecimal.ZERO;
		_worthGross = BigDecimal.ZERO;
		_remarks = null;
		_priceType = CalculatedPriceType.PriceNoPrice.getValue();
		_synchState = null;
	}

	/**
	 * The argument order differs from the field order: the trade and warehouse document ids come
	 * right after the detail id, and the order document id sits after the price type. Callers must
	 * follow this list, not the declarations.
	 */
	public DocumentDetailParameter
			(
					Integer documentDetailId,
					Integer tradeDocumentId,
					Integer warehouseDocumentId,
					Integer documentPos,
					Integer productUniqueId,
					Integer warehouseId,
					Integer productType,
					Boolean stockChange,
					String taxCode,
					BigDecimal taxValue,
					BigDecimal netPrice,
					BigDecimal grossPrice,
					BigDecimal discount,
					BigDecimal discountTotal,
					BigDecimal netPriceDiscount,
					BigDecimal grossPriceDiscount,
					BigDecimal quantity,
					BigDecimal reserved,
					Integer unitId,
					BigDecimal conversionRate,
					BigDecimal worthNet,
					BigDecimal worthGross,
					String remarks,
					Integer priceType,
					Integer orderDocumentId,
					Integer synchState,
					BigDecimal currencyPriceNet,
					BigDecimal currencyPriceGross,
					BigDecimal currencyWorthNet,
					BigDecimal currencyWorthGross)
	{
		// _baseQuantity has no argument and is not assigned here, so it stays null, unlike the
		// zero the default constructor gives it; no argument is checked, so any may be null.
		_documentDetailId = documentDetailId;
		_tradeDocumentId = tradeDocumentId;
		_warehouseDocumentId = warehouseDocumentId;
		_documentPos = documentPos;
		_productUniqueId = productUniqueId;
		_warehouseId = warehouseId;
		_productType = productType;
		_stockChange = stockChange;
		_taxCode = taxCode;
		_taxValue = taxValue;
		_netPrice = netPrice;
		_grossPrice = grossPrice;
		_discount = discount;
		_discountTotal = discountTotal;
		_netPriceDiscount = netPriceDiscount;
		_grossPriceDiscount = grossPriceDiscount;
		_quantity = quantity;
		_reserved = reserved;
		_unitId = unitId;
		_conversionRate = conversionRate;
		_worthNet = worthNet;
		_worthGross = worthGross;
		_remarks = remarks;
		_priceType = priceType;
		_orderDocumentId = orderDocumentId;
		_synchState = synchState;
		_currencyPriceNet = currencyPriceNet;
		_currencyPriceGross = currencyPriceGross;
		_currencyWorthNet = currencyWorthNet;
		_currencyWorthGross = currencyWorthGross;
	}
}
