/*
 * Maps price source kinds to integer card codes that are not contiguous, so lookup compares the
 * stored values rather than ordinals.
 */
package pl.zallatia.android.wapromobile.entity.sku;

public enum PriceSourceType {
    AppCardUnknown(-1),
    AppCardCustomer(2),
    AppCardWarehouse(13),
    AppCardCustomerPriceGroup(32),
    AppCardProduct(43),
    AppCardTill(78);

    private Integer _value;
    public Integer getValue()
    {
        return _value;
    }
    private PriceSourceType(Integer Value)
    {
        _value = Value;
    }


    /**
     * Returns the constant whose code equals value, or AppCardUnknown (-1) when none does, for
     * example for 5; value must not be null, since compareTo dereferences it.
     */
    public static PriceSourceType getPriceSourceType(Integer value) {

        PriceSourceType priceSourceType = PriceSourceType.AppCardUnknown;

        for(PriceSourceType type : PriceSourceType.values())
        {
            if(type.getValue().compareTo(value) == 0)
            {
                priceSourceType = type;
                break;
            }
        }

        return priceSourceType;
    }
}
