/*
 * Holds the price of a product on a document at a date as a persistable entity. The value
 * constructor sets fields directly with no change events, while setPrice and setDate each raise
 * onPropertyChange with the new value and then mark the entity modified. setId changes the
 * nullable id without any event.
 */
package pl.zallatia.android.wapromobile.entity.priceHistory;

import ZallaTia.Common.Entity.Entity;

import java.math.BigDecimal;
import java.util.Date;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;

public class PriceHistory extends BasePersistanceEntityElement {
    private static final Entity _entity = new Entity(EntityType.PriceHistory.getValue());

    private int _documentId;
    private int _productId;
    private BigDecimal _price;
    private Date _date;
    private Integer _id;

    public PriceHistory() {
        super(_entity);

    }

    public PriceHistory(
            Integer id,
            final int documentId,
            final int productId,
            final BigDecimal price,
            final Date date) {
        // Runs the no-argument constructor first so the base is built with the shared descriptor
        // before any field is set.
        this();
        this._id = id;
        this._documentId = documentId;
        this._productId = productId;
        this._price = price;
        this._date = date;
    }

    public int getDocumentId() {
        return _documentId;
    }

    public int getProductId() {
        return _productId;
    }

    public BigDecimal getPrice() {
        return _price;
    }

    public Date getDate() {
        return _date;
    }

    public Integer getId() {
        return _id;
    }

    public void setId(Integer id) {
        this._id = id;
    }

    public void setPrice(BigDecimal price) throws Exception {
        this._price = price;
        // The field is assigned first so the event reports the new value, and modified is called
        // only after the event.
        onPropertyChange("Price", this._price);

        this.modified();
    }

    public void setDate(Date date) throws Exception {
        this._date = date;
        onPropertyChange("Date", this._date);

        this.modified();
    }
}
