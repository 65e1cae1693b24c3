/*
 * Represents a measure unit dictionary entry keyed by UnitId. Every constructor starts the element
 * in the New state, and the value constructor also sets the UnitId identity. Setters only assign
 * fields and raise no change events, and find loads a stored unit through MeasureUnitRepository.
 */
package pl.zallatia.android.wapromobile.entity.dictionary;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.MeasureUnitRepository;

public class MeasureUnit extends EntityElement {

    private static final Entity _entity = new Entity(EntityType.MeasureUnit.getValue());

    private Integer _unitId;
    private String _name;
    private Boolean _divisible;

    public MeasureUnit(Entity entity) {
        super(EntityState.New, entity);
    }

    public MeasureUnit(Entity entity, EntityIdentity entityIdentity){
        super(EntityState.New, entity);
        super.setIdentity(entityIdentity);
    }
    /**
     * The UnitId identity and the _unitId field receive the same value.
     */
    public MeasureUnit(Integer unitId, String name, Boolean divisible) {
        this(_entity, new EntityIdentity("UnitId", unitId));
        _unitId = unitId;
        _name = name;
        _divisible = divisible;
    }

    public Integer getUnitId() {
        return _unitId;
    }

    /**
     * Assigns only the field; the identity set in the constructor keeps its earlier value.
     */
    public void setUnitId(Integer _unitId) {
        this._unitId = _unitId;
    }

    public String getName() {
        return _name;
    }

    public void setName(String _name) {
        this._name = _name;
    }

    public Boolean getDivisible() {
        return _divisible;
    }

    public void setDivisible(Boolean _divisible) {
        this._divisible = _divisible;
    }

    /**
     * Looks the unit up by a UnitId identity and casts the result to MeasureUnit.
     */
    public static MeasureUnit find(Integer unitId) throws Exception {
        MeasureUnitRepository measureUnitRepository = new MeasureUnitRepository(null);
        MeasureUnit measureUnit = (MeasureUnit) measureUnitRepository.find(new EntityIdentity("UnitId", unitId));

        return measureUnit;
    }
}
