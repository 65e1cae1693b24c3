/*
 * Numeric product type codes, with reverse lookup from stored integers.
 */
package pl.zallatia.android.wapromobile.entity.product;

public enum ProductTypeType
{
    Product(0), Service(1), Pacakge(2);

    /**
     * Linear scan over values; an unknown code such as 5 returns null, while 1 gives Service.
     */
    public static ProductTypeType getProductType(int value)
    {
        ProductTypeType productType = null;

        for (ProductTypeType type : ProductTypeType.values())
        {
            if (type.getValue() == value)
            {
                productType = type;
                break;
            }
        }

        return productType;
    }

    private int _value;

    private ProductTypeType(int value)
    {
        _value = value;
    }

    public int getValue()
    {
        return _value;
    }
}
