/*
 * Holds a price id and discount assigned to a customer group for one category, keyed by the pair
 * GroupId and CategoryId. The identity is composite, built by adding both keys to an empty
 * EntityIdentity. find builds it the same way and in the same order to look up an entry. Setters
 * change only the fields, so the identity keeps the pair given at construction.
 */
package pl.zallatia.android.wapromobile.entity.dictionary;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;

import java.math.BigDecimal;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.CustomerGroupPriceRepository;

public class CustomerGroupPrice extends EntityElement {

    private static final Entity _entity = new Entity(EntityType.CustomerGroupPrice.getValue());

    private Integer _groupId;
    private Integer _categoryId;
    private Integer _priceId;
    private BigDecimal _discount;

    /**
     * Builds the two-part key exactly as the field constructor does, so lookup keys and instance
     * keys match; the repository is created with null and its result is cast.
     */
    public static CustomerGroupPrice find(Integer groupId, Integer categoryId) throws Exception {
        CustomerGroupPriceRepository customerGroupPriceRepository = new CustomerGroupPriceRepository(null);

        EntityIdentity identity = new EntityIdentity();
        identity.addValue("GroupId", groupId);
        identity.addValue("CategoryId", categoryId);

        return (CustomerGroupPrice) customerGroupPriceRepository.find(identity);
    }

    /**
     * Both default constructors start the element as New and leave the identity unset.
     */
    public CustomerGroupPrice() {
        this(_entity);
    }

    public CustomerGroupPrice(Entity entity) {
        super(EntityState.New, entity);
    }

    public CustomerGroupPrice(Integer groupId, Integer categoryId, Integer priceId, BigDecimal discount) {
        // Calls this(_entity) first, then attaches the composite identity, because this class has
        // no (entity, identity) constructor to chain to.
        this(_entity);
        EntityIdentity identity = new EntityIdentity();
        identity.addValue("GroupId", groupId);
        identity.addValue("CategoryId", categoryId);
        super.setIdentity(identity);

        this._groupId = groupId;
        this._categoryId = categoryId;
        this._priceId = priceId;
        this._discount = discount;
    }

    public Integer getGroupId() {
        return this._groupId;
    }

    public void setGroupId(Integer groupId) throws Exception {
        this._groupId = groupId;
    }

    public Integer getCategoryId() {
        return this._categoryId;
    }

    public void setCategoryId(Integer categoryId) throws Exception {
        this._categoryId = categoryId;
    }

    public Integer getPriceId() {
        return this._priceId;
    }

    public void setPriceId(Integer priceId) throws Exception {
        this._priceId = priceId;
    }

    public BigDecimal getDiscount() {
        return this._discount;
    }

    public void setDiscount(BigDecimal discount) throws Exception {
        this._discount = discount;
    }
}
