/*
 * Represents a named price entry keyed by PriceId and persisted through the base persistent
 * element. Only the name setter raises a change event and marks the entity modified, and only Name
 * is validated. find loads a stored entry through PriceRepository.
 */
package pl.zallatia.android.wapromobile.entity.dictionary;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Validation.PropertyValidation;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.PriceRepository;

public class Price extends BasePersistanceEntityElement {

    private static final Entity _entity = new Entity(EntityType.Price.getValue());

    private Integer _priceId;
    private String _name;

    /**
     * Label passed together with Name to the validation helper.
     */
    private final static String FieldNameLabel = "Nazwa";



    public Price(){ this(_entity); }


    public Price(Entity entity){ super(entity); }

    /**
     * Sets the identity given by the caller on top of the base construction.
     */
    public Price(Entity entity, EntityIdentity entityIdentity) {
        super(entity);
        super.setIdentity(entityIdentity); }

    public Price(Integer priceId, String name) {
        this(_entity, new EntityIdentity("PriceId", priceId));
        _priceId = priceId;
        _name = name;
    }

    public Integer getPriceId() {
        return _priceId;
    }

    /**
     * Plain assignment: no change event, no modified mark and no identity update.
     */
    public void setPriceId(Integer _priceId) {
        this._priceId = _priceId;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) throws Exception {
        _name = name;
        this.onPropertyChange("Name", _name);
        this.modified();
    }

    @Override
    public PropertyValidation getValidateInfo(String fieldName) throws Exception {
        // When isConnectionAvailable is false for the field, no validation info is returned.
        if (!isConnectionAvailable(fieldName))
            return null;
        if (fieldName.equals("Name"))
        {
            // Name is checked through validateText with 50 and true; any other field yields null.
            return EntityValidationHelper.validateText(fieldName, FieldNameLabel
                    , _name, 50, true);
        }
        else
        {
            return null;
        }
    }

    /**
     * Looks the entry up by a PriceId identity and casts the result to Price.
     */
    public static Price find(int priceId) throws Exception{
        PriceRepository priceRepository = new PriceRepository(null);
        Price price = (Price) priceRepository.find(new EntityIdentity("PriceId", priceId));

        return price;
    }
}
