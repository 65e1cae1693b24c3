/*
 * Dictionary entry for a till: an id, a name and a symbol. The three-argument constructor sets a
 * TillId identity, and find uses that key to load a till through TillRepository. The setters only
 * store values, without raising property changes or marking the element modified.
 */
package pl.zallatia.android.wapromobile.entity.dictionary;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.IEntityElement;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.TillRepository;

public class Till extends BasePersistanceEntityElement {

    private final static Entity _entity = new Entity(EntityType.Till.getValue());
    private Integer _tillId;
    private String _name;
    private String _symbol;

    /**
     * Declares Exception although it only delegates to the entity constructor.
     */
    public Till() throws Exception
    {
        this(_entity);
    }

    public Till(Entity entity){
        super(entity);
    }

    public Till(Entity entity, EntityIdentity id)
    {
        super(entity);
        setIdentity(id);
    }

    public Till(Integer tillId, String name, String symbol)
    {
        // The TillId identity key matches the one find builds. A later setTillId changes only the
        // field.
        this(_entity, new EntityIdentity("TillId", tillId));
        _tillId = tillId;
        _name = name;
        _symbol = symbol;
    }

    public Integer getTillId()
    {
        return _tillId;
    }

    public void setTillId(Integer tillId)
    {
        _tillId = tillId;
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

    public static Till find(int id) throws Exception
    {
        TillRepository repository = new TillRepository(null);
        EntityIdentity entityIdentity = new EntityIdentity("TillId", Integer.valueOf(id));
        // The repository result is cast, so it must be a Till.
        IEntityElement till = repository.find(entityIdentity);
        return (Till)till;
    }

}
