/*
 * Currency record with an id, a symbol and an exchange rate held as BigDecimal, all set only by
 * the three-argument constructor. The no-argument constructor leaves all three null, and no
 * setters exist.
 */
package pl.zallatia.android.wapromobile.entity.currency;

import ZallaTia.Common.Entity.Entity;

import java.math.BigDecimal;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;

public class Currency extends BasePersistanceEntityElement {
    private static final Entity _entity = new Entity(EntityType.Currency.getValue());

    private Integer _id;
    private String _symbol;
    private BigDecimal _rate;

    public Currency() {
        super(_entity);
    }

    public Currency(Integer id, String symbol, BigDecimal rate) {
        this();

        _id = id;
        _symbol = symbol;
        _rate = rate;
    }

    /**
     * Returns the _id field.
     */
    public Integer getCurrencyId() {
        return _id;
    }

    public String getSymbol() {
        return _symbol;
    }

    public BigDecimal getRate() {
        return _rate;
    }
}
