/*
 * Dictionary entry for a warehouse with an id, a name and a symbol, built directly on
 * EntityElement and always created in the New state. The three-argument constructor sets a
 * WarehouseId identity, which find uses to load a warehouse through WarehouseRepository. There is
 * no no-argument constructor, and the setters only store values.
 */
package pl.zallatia.android.wapromobile.entity.dictionary;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.WarehouseRepository;

public class Warehouse extends EntityElement {

    private final static Entity _entity = new Entity(EntityType.Warehouse.getValue());
    private Integer _warehouseId;
    private String _name;
    private String _symbol;

    public Warehouse(Entity entity){
        super(EntityState.New, entity);
    }

    public Warehouse(Entity entity, EntityIdentity id)
    {
        super(EntityState.New, entity);
        setIdentity(id);
    }

    public Warehouse(Integer warehouseId, String name, String symbol)
    {
        // Delegating sets the New state and the identity before the fields. A later setWarehouseId
        // changes only the field.
        this(_entity, new EntityIdentity("WarehouseId", warehouseId));
        _warehouseId = warehouseId;
        _name = name;
        _symbol = symbol;
    }

    public Integer getWarehouseId()
    {
        return _warehouseId;
    }

    public void setWarehouseId(Integer warehouseId)
    {
        _warehouseId = warehouseId;
    }

    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public String getSymbol()
    {
        return _symbol;
    }

    public void setSymbol(String symbol)
    {
        _symbol = symbol;
    }

    public static Warehouse find(int id) throws Exception
    {
        WarehouseRepository repository = new WarehouseRepository(null);
        EntityIdentity entityIdentity = new EntityIdentity("WarehouseId", Integer.valueOf(id));
        // The id is boxed under the WarehouseId key, and the result is cast to Warehouse.
        IEntityElement warehouse = repository.find(entityIdentity);
        return (Warehouse)warehouse;
    }

}
