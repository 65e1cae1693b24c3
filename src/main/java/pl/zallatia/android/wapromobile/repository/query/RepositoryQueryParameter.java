/*
 * Entity element defining one parameter of a RepositoryQuery. It records where the value comes
 * from, the name it is bound under, its field type and a fallback default. QueryParametersCreator
 * reads these fields to build each DbParameterSingleValue.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.FieldType;

import pl.zallatia.android.wapromobile.entity.EntityType;

public class RepositoryQueryParameter
    extends EntityElement
{
    private final static Entity _entity = new Entity(EntityType.RepositoryQueryParameter.getValue());

    /**
     * Used only when the parameter is required and no value is found; the rule is applied in
     * QueryParametersCreator.createParameter.
     */
    private Object _defaultValue;

    /**
     * Builds the Entity under which EntityData is searched for this parameter's value.
     */
    private int _entityId;
    
    /**
     * Key looked up in EntityData. For global parameters it is one of UserId, ApplicationId,
     * VersionId or IsSystem, and any other name gives null.
     */
    private String _entityMapping;

    /**
     * Converted to the bound DbType. Guid and String both become Text, and unlisted types become
     * DbType.NULL.
     */
    private FieldType _fieldType;

    /**
     * When true, EntityData is ignored and the value comes from application-wide sources.
     */
    private boolean _isGlobal;

    private boolean _isRequired;

    /**
     * Name the built parameter is bound under, unlike _entityMapping, which names the source of
     * the value.
     */
    private String _mapping;

    private int _repositoryQueryId;

    private int _repositoryQueryParameterId;

    public RepositoryQueryParameter()
    {
        super(EntityState.New, _entity);
    }

    public Object getDefaultValue()
    {
        return _defaultValue;
    }

    public int getEntityId()
    {
        return _entityId;
    }

    public String getEntityMapping()
    {
        return _entityMapping;
    }

    public FieldType getFieldType()
    {
        return _fieldType;
    }

    public String getMapping()
    {
        return _mapping;
    }

    public int getRepositoryQueryId()
    {
        return _repositoryQueryId;
    }

    public int getRepositoryQueryParameterId()
    {
        return _repositoryQueryParameterId;
    }

    public boolean isGlobal()
    {
        return _isGlobal;
    }

    public boolean isRequired()
    {
        return _isRequired;
    }

    public void setDefaultValue(Object defaultValue)
    {
        _defaultValue = defaultValue;
    }

    public void setEntityId(int entityId)
    {
        _entityId = entityId;
    }

    public void setEntityMapping(String entityMapping)
    {
        _entityMapping = entityMapping;
    }

    public void setFieldType(FieldType fieldType)
    {
        _fieldType = fieldType;
    }

    public void setIsGlobal(boolean isGlobal)
    {
        _isGlobal = isGlobal;
    }

    public void setIsRequired(boolean isRequired)
    {
        _isRequired = isRequired;
    }

    public void setMapping(String mapping)
    {
        _mapping = mapping;
    }

    public void setRepositoryQueryId(int repositoryQueryId)
    {
        _repositoryQueryId = repositoryQueryId;
    }

    public void setRepositoryQueryParameterId(int repositoryQueryParameterId)
    {
        _repositoryQueryParameterId = repositoryQueryParameterId;
    }
}
