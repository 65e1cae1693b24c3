/*
 * Computes a net and gross price for a product in a chosen unit, and loads a product's main
 * thumbnail once. getPrice picks a base net price from an active promotion or the product's
 * default price record. It scales that price by a unit rate unless DetailSaveMode turned
 * conversion off, adds tax, and returns a Price taken from the shared pool. Every Price from
 * getPrice must go back through free. The useBaseUnit choice is fixed when the service is built.
 */
package pl.zallatia.android.opt.domain.service;

import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;

import android.graphics.Bitmap;

import java.util.Date;

import pl.zallatia.android.opt.domain.model.Price;
import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.domain.model.Unit;
import pl.zallatia.android.opt.domain.pool.PricePoolFactory;
import pl.zallatia.android.opt.infrastructure.Pool;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBL;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBinaryValue;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductPrice;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductUnit;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPriceType;
import pl.zallatia.android.wapromobile.repository.product.ProductUnitRepository;
import pl.zallatia.android.wapromobile.utils.DateComparator;

public class ProductService {

    private static final int MAX_PRICES = 20;
    /**
     * Shared by all getPrice calls on this service: newObject hands Price objects out and free
     * returns them.
     */
    final Pool<Price> pricePool = new Pool<Price>(new PricePoolFactory(), MAX_PRICES);
    private final ProductUnitRepository productUnitRepository;

    /**
     * When true, getPrice skips the ProductUnit lookup and keeps a rate of 1.0, whatever unit is
     * passed in.
     */
    boolean useBaseUnit;

    public ProductService() throws LibraryException, Exception
    {
        productUnitRepository = new ProductUnitRepository(null);
        // A DetailSaveMode above zero, e.g. 1, turns unit conversion off. Any failure reading the
        // parameter falls back to false, so conversion stays on.
        try
        {
            int detailSaveMode = ParameterManager.getInteger(ParameterType.DetailSaveMode);
            useBaseUnit = detailSaveMode > 0;
        }
        catch (Exception ignored) {
            useBaseUnit = false;
        }
    }

    /**
     * Metoda zwraca model ceny danej pozycji. Metoda korzysta z obiektu Pool.
     * !!! Metoda tworzy nowy obiekt i przydziela go z puli, należy zwolnić go metodą 'free'
     * !!! zgodnie z regułami obiektu Pool
     * @param product definicja artykułu
     * @param unit definicja jednostki miary
     * @return model ceny
     */
    public Price getPrice(Product product, Unit unit) throws Exception
    {
        boolean skipBazePrice = false;
        double netMainPrice = 0.0;
        double grossMainPrice = 0.0;
        double discount = 0.0;
        // The promotion counts only when both dates exist and today lies between them, with both
        // ends included. Marking it PricePromotional changes the caller's product. A zero promo
        // percent uses the fixed promo prices and skips the default price lookup; otherwise the
        // percent is kept for later.
        if (product.hasPromoDateBegin() && product.hasPromoDateEnd())
        {
            Date currentDate = new Date();
            if (DateComparator.compareDate(currentDate, product.getPromoDateBegin(), false) >= 0 &&
                    DateComparator.compareDate(currentDate, product.getPromoDateEnd(), false) <= 0)
            {
                product.setPriceType(CalculatedPriceType.PricePromotional);
                if (product.getPromoDiscountPercent() == 0)
                {
                    skipBazePrice = true;
                    netMainPrice = product.getPromoNetPrice();
                    grossMainPrice = product.getPromoGrossPrice();
                }
                else
                    discount = product.getPromoDiscountPercent();
            }
        }

        // Looks up the price record by product id and default price id. A missing record leaves
        // the net price at 0.0. PriceDefault is set only when the promo percent is zero, so a
        // product with a percent keeps its earlier price type.
        if (!skipBazePrice && product.hasDefaultPriceId())
        {
            ProductPrice productPrice = ProductPrice.find(product.getUniqueId(), product.getDefaultPriceId());
            if (productPrice != null)
            {
                if (product.getPromoDiscountPercent() == 0)
                    product.setPriceType(CalculatedPriceType.PriceDefault);
                netMainPrice = productPrice.getNetPrice().floatValue();
                grossMainPrice = productPrice.getGrossPrice().floatValue();
            }
        }

        double rate = 1.0;

        // The rate is the ProductUnit conversion rate, or 1.0 if there is none, divided by the
        // product's own rate. For example, 12 and 1 give 12, so a net of 2.50 becomes 30.00 before
        // zaokr. A zero product rate gives Infinity or NaN, because double division does not
        // throw.
        if (!useBaseUnit) {
            //zamiana ceny na jednostke miary
            EntityIdentity entityIdentity = new EntityIdentity();
            entityIdentity.addValue("ProductUniqueId", product.getUniqueId());
            entityIdentity.addValue("UnitId",  unit.getUnitId());
            ProductUnit productUnit = (ProductUnit) productUnitRepository.find(entityIdentity);
            if (productUnit != null && productUnit.getConversionRate() != null)
                rate = productUnit.getConversionRate().floatValue();
            else
                rate = 1.0;

            rate = rate / product.getConversionRate();
        }

        // A nonzero percent adds netMainPrice * discount / 100, passed through zaokr with 2, to
        // the net price; for example, 10.00 at 5 adds 0.50.
        if (discount != 0)
            netMainPrice = netMainPrice + SysUtils.zaokr(netMainPrice * discount / 100, 2);

        double netPrice = (float)SysUtils.zaokr((netMainPrice * rate), 2);
        // Tax is the tax sale value used as a percentage of net: 30.00 at 23 gives 6.9 before
        // zaokr. Gross is always net plus tax, here 36.9.
        double tax = (float)SysUtils.zaokr(((product.getTaxSaleValue()) * 0.01f) * netPrice, 2);
        double grossPrice = netPrice + tax;

        Price price = this.pricePool.newObject();
        price.setNetPrice(netPrice);
        price.setGrossPrice(grossPrice);
        return price;
    }

    /**
     * Metoda pomocnicza zwalnia obiekt z puli
     * @param price do zwolnienia
     */
    public void free(Price price) {
        pricePool.free(price);
    }

    /**
     * Queries the first photo attribute by catalog index only while the product reports no
     * thumbnail loaded. It stores both the attribute value and its thumbnail on the product; with
     * no photo, both become null.
     */
    public Bitmap getThumbnailBitmap(Product product) throws Exception
    {
        //miniaturka główna
        AttributeBL galleryBL = new AttributeBL(AppCardIdentifier.ProductPhoto);
        if (!product.thumbnailIsLoad()) {
            AttributeBinaryValue attributeBinaryValue = galleryBL.getProductFirstPhotoAttributeValue(product.getCatalogIndex());
            product.setThumbnail(attributeBinaryValue != null ? attributeBinaryValue.getThumbnail() : null);
            product.setAttributeBinaryValue(attributeBinaryValue);
        }
        return product.getThumbnail();
    }

}
