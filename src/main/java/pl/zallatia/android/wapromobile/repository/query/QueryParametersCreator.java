/*
 * Turns the parameter definitions of a RepositoryQuery into bound input parameters, one per
 * definition and in the definitions' order. For each definition, createParameterList first looks
 * for a value. Global definitions are resolved by name in getFromGlobalEntities, and the rest come
 * from the supplied EntityData. createParameter then decides whether the default fills a missing
 * value and converts the field type to a DbType.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FieldType;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.ParameterDirection;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Configuration;

public class QueryParametersCreator
{
    /**
     * Guid and String both map to Text. Any field type without a case becomes DbType.NULL instead
     * of failing.
     */
    private static DbType convertFieldTypeToDbType(FieldType type)
    {
        DbType newDbType;

        switch (type)
        {
            case Int:
                newDbType = DbType.Integer;
                break;
            case Bool:
                newDbType = DbType.Boolean;
                break;
            case Decimal:
                newDbType = DbType.Real;
                break;
            case Datetime:
                newDbType = DbType.DateTime;
                break;
            case Guid:
            case String:
                newDbType = DbType.Text;
                break;
            case Image:
                newDbType = DbType.Blob;
                break;
            default:
                newDbType = DbType.NULL;
                break;
        }
        return newDbType;
    }

    /**
     * The default replaces the value only when the parameter is required, the default is non-null
     * and the value is null. Example: required, value null, default 0 gives 0. Optional with the
     * same inputs gives null.
     */
    private static DbParameterSingleValue createParameter(
        String mapping,
        Object value,
        boolean isRequired,
        Object defaultValue,
        FieldType fieldType)
        throws LibraryException
    {
        DbParameterSingleValue parameter = new DbParameterSingleValue();

        Object val = null;
        if (isRequired)
        {
            if ((defaultValue != null) && (value == null))
            {
                val = defaultValue;
            }
            else
            {
                val = value;
            }
        }
        else
        {
            val = value;
        }

        DbType type = convertFieldTypeToDbType(fieldType);
        parameter.setDirection(ParameterDirection.Input);
        parameter.setName(mapping);
        parameter.setType(type);
        parameter.addValue(val);
        return parameter;
    }

    public static List<DbParameterSingleValue> createParameterList(
        RepositoryQuery repositoryQuery,
        EntityData entityData)
        throws Exception
    {
        List<DbParameterSingleValue> parameters = new ArrayList<DbParameterSingleValue>();

        for (RepositoryQueryParameter parameter : repositoryQuery.getParameters())
        {
            Entity entity = new Entity(parameter.getEntityId());
            String entityMapping = parameter.getEntityMapping();
            boolean entityHasValue = false;
            Object value = null;

            // Global definitions never consult entityData. A null from getFromGlobalEntities
            // counts as no value, so the default can still apply.
            if (parameter.isGlobal())
            {
                value = getFromGlobalEntities(entityMapping, entity);
                if (value != null)
                {
                    entityHasValue = true;
                }
            }
            else if (entityData != null)
            {
                // Presence is tested separately from the value, so a key that exists but holds
                // null still counts as found. When entityData is null and the definition is not
                // global, value stays null and entityHasValue stays false.
                entityHasValue = entityData.isEntityValueFromDataCollection(entityMapping, entity);
                value = entityData.getEntityValueFromDataCollection(entityMapping, entity);
            }

            // Example: a required definition with default 1 and nothing found binds 1. If
            // EntityData held the key with null, defaultValue becomes null and the parameter binds
            // null.
            Object defaultValue = (entityHasValue)
                ? null
                : parameter.getDefaultValue();

            parameters.add(
                createParameter(
                    parameter.getMapping(),
                    value,
                    parameter.isRequired(),
                    defaultValue,
                    parameter.getFieldType())
            );
        }

        return parameters;
    }

    /**
     * Matches the mapping name exactly and returns null for an unknown name. entityMapping must be
     * non-null here because equals is called on it, and the entity argument is not read.
     */
    private static Object getFromGlobalEntities(String entityMapping, Entity entity)
    {
        Object result = null;
        if (entityMapping.equals("UserId"))
        {
            result = ApplicationContext.getInstance().getApplicationInfo().getUserId();
        }
        else if (entityMapping.equals("ApplicationId"))
        {
            result = Configuration.getApplicationId();
        }
        else if (entityMapping.equals("VersionId"))
        {
            result = Configuration.getApplicationVersionName();

        }
        else if (entityMapping.equals("IsSystem"))
        {
            result = 2;
        }
        return result;
    }

}
