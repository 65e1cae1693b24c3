/*
 * Works out the unit, price and stock figures for one document line. The constructor fixes
 * settings for the whole document: the trade operation, a CalculatedPrice for the document's
 * customer, whether conversion rates apply, and the number of quantity decimal places. prepareData
 * fills the mutable fields from a DocumentDetailModel. It reads an existing DocumentDetail when
 * there is one, otherwise the product's units, and recalculates the price only when the price in
 * the document's price form is zero. Callers then read getUnit, getPrice, getPriceType and the
 * stock getters, and pass each Price from getPrice back through free.
 */
package pl.zallatia.android.opt.domain.service;

import ZallaTia.Common.Exception.LibraryException;

import android.graphics.Bitmap;

import java.math.BigDecimal;
import java.util.Date;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.domain.model.Price;
import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.domain.pool.PricePoolFactory;
import pl.zallatia.android.opt.infrastructure.Pool;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBL;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBinaryValue;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductUnit;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPrice;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPriceType;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.entity.sku.TradeOperationType;

public class DocumentDetailService {

    private static final float FLOAT_ZERO = 0.0f;
    /**
     * Passed to the Price pool together with its factory.
     */
    private static final int MAX_POOL = 20;

    /**
     * Reads product photo attributes for getThumbnailBitmap.
     */
    private AttributeBL attributeBL = new AttributeBL(AppCardIdentifier.ProductPhoto);

    private final Document mDocument;
    private final Pool<Price> mPricePool;
    private final TradeOperationType mTradeOperationType;
    private final CalculatedPrice mCalculatedPrice;
    private final boolean mUseConversionRate;

    /**
     * The fields from here down hold the results of the last prepareData call and are overwritten
     * by the next call.
     */
    private MeasureUnit mMeasureUnit;

    private float mNetPrice;
    private float mGrossPrice;

    private CalculatedPriceType mPriceType;

    private double mLocalStock;
    private double mAvailableStock;
    private int mDecimalPlaces;
    
    public MeasureUnit getUnit() {
        return mMeasureUnit;
    }

    /**
     * Takes a Price from the pool and fills it with the prepared prices. For a non-PLN document,
     * the currency prices are the prices divided by the document's converter, so net 43.00 with
     * factor 4.30 gives 10.00. PLN documents get 0 for both currency prices.
     */
    public Price getPrice() {

        Price price = mPricePool.newObject();

        price.setNetPrice(mNetPrice);
        price.setGrossPrice(mGrossPrice);

        if (!FinancialDocument.isPLN(mDocument.getCurrencySymbol())) {

            double currencyFactor = mDocument.getCurrencyConverter().doubleValue();

            price.setCurrencyNetPrice( mNetPrice / currencyFactor);
            price.setCurrencyGrossPrice( mGrossPrice / currencyFactor);
        } else {
            price.setCurrencyNetPrice(0.0);
            price.setCurrencyGrossPrice(0.0);
        }

        return price;
    }

    public CalculatedPriceType getPriceType() {
        return mPriceType;
    }

    public double getLocalStock(){
        return mLocalStock;
    }

    public double getAvailableStock(){
        return mAvailableStock;
    }

    public DocumentDetailService(Document document) throws LibraryException, Exception {

        mDocument = document;
        mPricePool = new Pool<>(new PricePoolFactory(), MAX_POOL);

        mTradeOperationType = mDocument.getTradeOperationType();
        mCalculatedPrice = new CalculatedPrice(mDocument.getCustomer(), mTradeOperationType);

        // True when DetailSaveMode is 0 or 2. This flag also reaches calculate and steers unit
        // choice for new lines.
        mUseConversionRate = ParameterManager.getInteger(ParameterType.DetailSaveMode) == 0 || ParameterManager.getInteger(ParameterType.DetailSaveMode) == 2;

        // Falls back to 2 decimal places when the parameter cannot be read.
        try {
            mDecimalPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
        } catch (Exception ex) {
            mDecimalPlaces = 2;
        }
    }

    /**
     * previousQuantity is added to the product's local stock before the stocks are converted into
     * the selected unit.
     */
    public void prepareData(DocumentDetailModel model, double previousQuantity) throws Exception {

        Integer selectedUnitId = null;
        BigDecimal conversionRate;

        // Resets the results so nothing carries over from a previous line; prices left at zero
        // later trigger the calculation.
        mMeasureUnit = null;
        mNetPrice = FLOAT_ZERO;
        mGrossPrice = FLOAT_ZERO;

        PriceForm priceForm = PriceForm.getPriceForm(mDocument.getPriceForm());

        final Product product = model.getProduct();

        Integer categoryId = product.getCategory() == null ? null : product.getCategory().getCategoryId();

        // Uses the sale tax rate for sales and the purchase rate otherwise; it is applied when the
        // calculated price is set back below.
        BigDecimal taxValue = BigDecimal.valueOf(mTradeOperationType == TradeOperationType.Sale
                ? product.getTaxSaleValue()
                : product.getTaxPurchaseValue());

        // The product's base rate converts the line's previous quantity, and it is the fallback
        // when no ProductUnit is found.
        double currentConversionRate = product.getConversionRate();

        // A service gets zero stock; every other type takes stock from the product.
        if(product.getProductType() != Product.PRODUCT_TYPE_SERVICE) {
            mLocalStock = product.getLocalStock() + previousQuantity;
            mAvailableStock = product.getAvailableStock();
        } else {
            mLocalStock = 0;
            mAvailableStock = 0;
        }
        // An existing line keeps its own unit, conversion rate, prices and price type.
        if (model.hasDocumentDetail()) {

            DocumentDetail documentDetail = model.getDocumentDetail();

            selectedUnitId = documentDetail.getUnitId();
            conversionRate = documentDetail.getConversionRate();
            mNetPrice = documentDetail.getNetPrice() == null ? FLOAT_ZERO : documentDetail.getNetPrice().floatValue();
            mGrossPrice = documentDetail.getGrossPrice() == null ? FLOAT_ZERO : documentDetail.getGrossPrice().floatValue();
            mPriceType = CalculatedPriceType.getProductPriceType(documentDetail.getPriceType());

            float positionPreviousQuantity = documentDetail.getPreviousQuantity() == null ? FLOAT_ZERO : documentDetail.getPreviousQuantity().floatValue();

            // A positive previous quantity is added back to available stock, divided by the
            // product rate and rounded to mDecimalPlaces, so 6 with rate 2 adds 3. This is skipped
            // when the line's warehouse document is of type PW or PZ.
            if(positionPreviousQuantity > 0){
                boolean isPW = false;
                if(documentDetail.getWarehouseDocumentId()!=null){
                    Document warehouseDocument = Document.find(documentDetail.getWarehouseDocumentId());
                    if(warehouseDocument!=null) {
                        if(DocumentType.PW == DocumentType.getType(warehouseDocument.getType()) || DocumentType.PZ == DocumentType.getType(warehouseDocument.getType())) {
                            isPW = true;
                        }
                    }
                }
                if(!isPW){
                    mAvailableStock += (float) SysUtils.zaokr(positionPreviousQuantity / currentConversionRate, mDecimalPlaces);
                }

            }

        } else {
            // When conversion rates do not apply, a new line takes the product's own unit. When
            // they do apply, or that id is null, the sale or purchase unit is chosen by the trade
            // operation.
            if (!mUseConversionRate) {
                selectedUnitId = product.getUnit().getUnitId();
            }
            if(selectedUnitId == null) {
                selectedUnitId = mTradeOperationType == TradeOperationType.Sale ? product.getSaleUnit().getUnitId() : product.getPurchaseUnit().getUnitId();
            }

            //get product unit
            ProductUnit productUnit = (ProductUnit) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.ProductUnit, selectedUnitId);
            // If no ProductUnit is found, the product's base conversion rate is used instead.
            conversionRate = productUnit != null ? productUnit.getConversionRate() : BigDecimal.valueOf(currentConversionRate);
        }

        // Both stocks are converted into the selected unit and rounded to 2 places, so 10 with
        // rate 4 gives 2.5. A zero or negative rate leaves them unconverted.
        if (conversionRate.doubleValue() > FLOAT_ZERO) {
            mAvailableStock = (float)SysUtils.zaokr(mAvailableStock/conversionRate.doubleValue(), 2);
            mLocalStock = (float)SysUtils.zaokr(mLocalStock/conversionRate.doubleValue(), 2);
        }

        // mMeasureUnit stays null when no unit id was found.
        if(selectedUnitId != null) {
            mMeasureUnit = (MeasureUnit) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.MeasureUnit, selectedUnitId);
        }

        // Calculation runs only when the price in the document's form is zero, so a nonzero price
        // stored on an existing line is kept.
        if ((priceForm == PriceForm.KNetto && mNetPrice == FLOAT_ZERO) || (priceForm == PriceForm.KBrutto && mGrossPrice == FLOAT_ZERO)) {
            mCalculatedPrice.initialize(
                    product.getProductId(),
                    product.getUniqueId(),
                    categoryId,
                    product.isDiscountable(),

                    product.getPromoDateBegin(),
                    product.getPromoDateEnd(),
                    BigDecimal.valueOf(product.getPromoNetPrice()),
                    BigDecimal.valueOf(product.getPromoGrossPrice()),
                    product.isPromoPriceDiscountable(),
                    BigDecimal.valueOf(product.getTaxSaleValue()),
                    BigDecimal.valueOf(product.getTaxPurchaseValue()),

                    product.getUnit().getUnitId(),
                    product.getDefaultPriceId(),

                    BigDecimal.valueOf(product.getPurchaseNetPrice()),
                    BigDecimal.valueOf(product.getPurchaseGrossPrice()),

                    selectedUnitId,
                    conversionRate,
                    BigDecimal.valueOf(product.getPromoDiscountPercent()));

            // The calculation runs for the current time.
            mCalculatedPrice.calculate(new Date(), mUseConversionRate);

            // The price in the document's form is set back together with taxValue before both
            // prices are read.
            if (priceForm == PriceForm.KNetto)
                mCalculatedPrice.setNetPrice(mCalculatedPrice.getNetPrice(), taxValue);
            else
                mCalculatedPrice.setGrossPrice(mCalculatedPrice.getGrossPrice(), taxValue);

            // Both prices are rounded to 2 places and stored as float.
            mNetPrice = (float)(SysUtils.zaokr(mCalculatedPrice.getNetPrice().doubleValue(), 2));
            mGrossPrice = (float)(SysUtils.zaokr(mCalculatedPrice.getGrossPrice().doubleValue(), 2));
            mPriceType = mCalculatedPrice.getPriceType();
        }

        // Clamping happens last, after every stock adjustment, so available stock is never
        // reported as negative.
        if(mAvailableStock < 0)
            mAvailableStock = 0;
    }

    /**
     * Returns a Price obtained from getPrice to the pool.
     */
    public void free(Price price) {
        mPricePool.free(price);
    }

    /**
     * Fetches the product's first photo attribute only when thumbnailIsLoad reports false. A null
     * thumbnail is stored when there is no photo, and the product's cached thumbnail is then
     * returned.
     */
    public Bitmap getThumbnailBitmap(Product product) throws Exception {
        if(!product.thumbnailIsLoad()) {
            AttributeBinaryValue productFirstPhotoAttributeValue = attributeBL.getProductFirstPhotoAttributeValue(product.getCatalogIndex());
            product.setThumbnail(productFirstPhotoAttributeValue != null ? productFirstPhotoAttributeValue.getThumbnail() : null);
            product.setAttributeBinaryValue(productFirstPhotoAttributeValue);
        }
        return product.getThumbnail();
    }
}
