/*
 * Wraps one numbered setting and its text value as a persistable entity, and loads such a setting
 * by number through ParameterRepository. Instances built from an id and value share the static
 * Entity descriptor and get an identity keyed "ParameterId", the same key name find passes to the
 * repository.
 */
package pl.zallatia.android.wapromobile.entity.parameter;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.ParameterRepository;

public class Parameter extends BasePersistanceEntityElement {
    /**
     * One descriptor built from EntityType.Parameter, reused by every instance made with the
     * id/value constructor.
     */
    private static final Entity _entity = new Entity(EntityType.Parameter.getValue());

    private Integer _parameterId;
    private String _parameterValue;


    public Parameter(Entity entity) {
        super(entity);
    }

    public Parameter(Entity entity, EntityIdentity identity) {
        super(entity);
        super.setIdentity(identity);
    }

    public Parameter(Integer parameterId, String parameterValue) {
        this(_entity);
        // The identity carries the same id as the field set below, under the key name that find
        // looks up.
        super.setIdentity(new EntityIdentity("ParameterId", parameterId));
        this.setParameterId(parameterId);
        this.setParameterValue(parameterValue);
    }

    public Integer getParameterId() {
        return _parameterId;
    }

    public void setParameterId(Integer parameterId) {
        this._parameterId = parameterId;
    }

    public String getParameterValue() {
        return _parameterValue;
    }

    public void setParameterValue(String parameterValue) {
        this._parameterValue = parameterValue;
    }

    public static Parameter find(int parameterId) throws Exception {
        Parameter parameter;

        ParameterRepository parameterRepository = new ParameterRepository(null);

        // The repository result is only cast, so a null result is returned as null.
        parameter = (Parameter)parameterRepository.find(new EntityIdentity("ParameterId", Integer.valueOf(parameterId)));

        return parameter;
    }
}
