/*
 * Holds a country region's id and name, keyed by RegionId, and find loads one through
 * CountryRegionRepository. Setters change only the fields, leaving the identity as constructed.
 */
package pl.zallatia.android.wapromobile.entity.dictionary;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.CountryRegionRepository;

public class CountryRegion extends EntityElement {

    private static final Entity _entity = new Entity(EntityType.CountryRegion.getValue());

    private Integer _regionId;
    private String _name;

    /**
     * Every constructor starts the element as EntityState.New, and only the (regionId, name)
     * constructor sets an identity.
     */
    public CountryRegion(Entity entity) {
        super(EntityState.New, entity);
    }

    public CountryRegion(Entity entity, EntityIdentity identity) {
        super(EntityState.New, entity);
        super.setIdentity(identity);
    }

    public CountryRegion(Integer regionId, String name) {
        // Uses the same "RegionId" key that find builds.
        this(_entity, new EntityIdentity("RegionId", regionId));

        _regionId = regionId;
        _name = name;
    }

    public CountryRegion() {
        this(_entity);

    }

    public Integer getRegionId() {
        return _regionId;
    }

    public void setRegionId(Integer regionId) {
        _regionId = regionId;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    /**
     * The repository is created with null and its result is cast, so it must return a
     * CountryRegion.
     */
    public static CountryRegion find(int regionId) throws Exception {
        CountryRegionRepository countryRegionRepository = new CountryRegionRepository(null);

        EntityIdentity identity = new EntityIdentity("RegionId", regionId);
        return (CountryRegion) countryRegionRepository.find(identity);
    }
}
