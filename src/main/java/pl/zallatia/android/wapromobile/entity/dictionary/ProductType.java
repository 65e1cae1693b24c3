/*
 * Dictionary entry pairing a product type id with its name, built directly on EntityElement and
 * always created in the New state. The two-argument constructor builds an identity keyed
 * ProductTypeId, the same key find uses to load an entry through ProductTypeRepository. Setters
 * only store values.
 */
package pl.zallatia.android.wapromobile.entity.dictionary;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.ProductTypeRepository;

public class ProductType extends EntityElement {
    private final static Entity _entity = new Entity(EntityType.ProductType.getValue());
    private Integer _productTypeId;
    private String _name;

    public ProductType(Entity entity) { super(EntityState.New, entity); }

    public ProductType(Entity entity, EntityIdentity id){
        super(EntityState.New, entity);
        setIdentity(id);
    }

    public ProductType(Integer productTypeId, String name)
    {
        // Identity and field are set from the same id. A later setProductTypeId call changes only
        // the field, not the identity.
        this(_entity, new EntityIdentity("ProductTypeId", productTypeId));
        _productTypeId = productTypeId;
        _name = name;
    }

    public ProductType()
    {
        this(_entity);
    }

    public Integer getProductTypeId() {
        return _productTypeId;
    }

    public void setProductTypeId(Integer productTypeId) {
        _productTypeId = productTypeId;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public static ProductType find(int id) throws Exception
    {
        ProductTypeRepository repository = new ProductTypeRepository(null);
        // The int is boxed so the key matches the Integer identity the constructor builds. The
        // repository result is cast to ProductType.
        EntityIdentity entityIdentity = new EntityIdentity("ProductTypeId", Integer.valueOf(id));
        IEntityElement productType = repository.find(entityIdentity);
        return (ProductType)productType;
    }
}
