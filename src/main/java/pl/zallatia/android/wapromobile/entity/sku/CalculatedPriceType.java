/*
 * Maps each calculated price type to a fixed integer code and back, so a stored number can be
 * turned into the enum; getProductPriceType scans values() and falls back to PriceNoPrice.
 */
package pl.zallatia.android.wapromobile.entity.sku;

public enum CalculatedPriceType {
    PriceNoPrice(0),
    PricePromotional(1),
    PriceIndvCustomer(2),
    PriceIndvCustomerGroup(3),
    PriceProductCategory(4),
    PriceCustomerGroup(5),
    PriceDefault(6),
    PriceLastCustomerPrice(7);

    private int _value;
    public int getValue()
    {
        return _value;
    }
    private CalculatedPriceType(int Value)
    {
        _value = Value;
    }

    /**
     * Stops at the first matching code; an unknown code such as 9 returns PriceNoPrice, the same
     * constant as code 0.
     */
    public static CalculatedPriceType getProductPriceType(int value) {
        CalculatedPriceType priceType = CalculatedPriceType.PriceNoPrice;
        for(CalculatedPriceType type : CalculatedPriceType.values())
        {
            if(type.getValue() == value)
            {
                priceType = type;
                break;
            }
        }
        return priceType;
    }





}
