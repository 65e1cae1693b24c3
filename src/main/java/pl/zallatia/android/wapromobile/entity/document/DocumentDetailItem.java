/*
 * Package-private holder of a product id, a catalog index and two quantities.
 */
package pl.zallatia.android.wapromobile.entity.document;

import java.math.BigDecimal;

class DocumentDetailItem
{
    Integer ProductId;
    String CatalogIndex;
    BigDecimal BaseQuantity;
    BigDecimal UserQuantity;
}
