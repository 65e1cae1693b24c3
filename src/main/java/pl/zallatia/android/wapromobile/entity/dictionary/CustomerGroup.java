/*
 * Customer group entry with a price id, a BigDecimal discount and a name, identified by GroupId.
 * Constructors chain to (entity, identity), which starts the element as New, and only the field
 * constructors set an identity. Setters write the fields alone, without updating the identity.
 * find looks up a group by GroupId through CustomerGroupRepository.
 */
package pl.zallatia.android.wapromobile.entity.dictionary;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;

import java.math.BigDecimal;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.CustomerGroupRepository;

public class CustomerGroup extends EntityElement {

    private static final Entity _entity = new Entity(EntityType.CustomerGroup.getValue());

    private Integer _groupId;
    private Integer _priceId;
    /**
     * Stored exactly as passed in; no scale or range is applied here.
     */
    private BigDecimal _discount;
    private String _name;

    public CustomerGroup(Entity entity) {
        super(EntityState.New, entity);
    }

    public CustomerGroup() {
        this(_entity);
    }

    public CustomerGroup(Entity entity, EntityIdentity identity) {
        super(EntityState.New, entity);
        super.setIdentity(identity);
    }

    public CustomerGroup(Integer groupId, Integer priceId, BigDecimal discount, String name) {
        this(_entity, groupId, priceId, discount, name);
    }

    /**
     * Lets a caller supply its own entity descriptor while keeping GroupId as the identity key.
     */
    public CustomerGroup(Entity entity, Integer groupId, Integer priceId, BigDecimal discount, String name) {
        this(entity, new EntityIdentity("GroupId", groupId));

        this._groupId = groupId;
        this._priceId = priceId;
        this._discount = discount;
        this._name = name;
    }

    public Integer getGroupId() {
        return this._groupId;
    }

    public void setGroupId(Integer groupId) {
        this._groupId = groupId;
    }

    public Integer getPriceId() {
        return this._priceId;
    }

    public void setPriceId(Integer priceId) {
        this._priceId = priceId;
    }

    public BigDecimal getDiscount() {
        return this._discount;
    }

    public void setDiscount(BigDecimal discount) {
        this._discount = discount;
    }

    public String getName() {
        return this._name;
    }

    public void setName(String name) {
        this._name = name;
    }

    /**
     * Takes a boxed Integer, unlike the int lookups of the other entries, so a null id is passed
     * into the EntityIdentity as is; the result is cast to CustomerGroup.
     */
    public static CustomerGroup find(Integer groupId) throws Exception {
        CustomerGroupRepository customerGroupRepository = new CustomerGroupRepository(null);

        EntityIdentity identity = new EntityIdentity("GroupId", groupId);
        return (CustomerGroup) customerGroupRepository.find(identity);
    }
}
