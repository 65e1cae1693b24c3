/*
 * Builds SQL key conditions and typed query parameters from the key map of an entity identity, for
 * repositories that load single entities from the local database. bindParameters appends "column =
 * @column" conditions to a query text and adds a matching parameter for each key to the list the
 * caller passes in. prepareParameters adds the same parameters without touching any SQL, for
 * queries whose conditions are already written. Both methods map each key value to a DbType in the
 * same way, and the two createParameter factories build the parameter objects. The caller owns the
 * parameter list and must run the returned query with that same list, since names like @Id link
 * text and values.
 */
package pl.zallatia.android.wapromobile.repository.datarepository;

import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.DbParameterMultiValue;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Repository.DbEntityRepository;

import android.util.SparseArray;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

public abstract class BaseDbEntityRepository<TEntity> extends DbEntityRepository<TEntity>
{
    public BaseDbEntityRepository(RepositoryIdentity repositoryIdentity)
    {
        setIdentity(repositoryIdentity);
    }

    /**
     * Shortcut that always opens a new " where " clause and leaves column names unqualified.
     */
    protected String bindParameters(String format, EntityIdentity entityIdentity, List<DbParameter> parametersList) {
        return this.bindParameters(format, entityIdentity, parametersList, true, null);
    }


    protected String bindParameters(String format, EntityIdentity entityIdentity, List<DbParameter> parametersList, boolean applyWhereClause, String tableAlias)
    {
        StringBuilder query = new StringBuilder(format);
        StringBuilder expressionSql = new StringBuilder();
        Map<String, Object> keys = entityIdentity.getKeys();

        if(keys.size() > 0)
        {
            if(applyWhereClause)
                query.append(" where ");

            // Without a where clause the conditions extend an existing one, so every key needs " and "
            boolean appendAnd = !applyWhereClause;
            for (Map.Entry<String, Object> key : keys.entrySet())
            {
                // The builder is reused for each key, so it is cleared before the next condition
                // is built.
                expressionSql.setLength(0);
                String columnName = key.getKey();
                // The parameter name is the column name with an "@" prefix, so key names must also
                // be valid parameter names.
                String parameterName = "@" + key.getKey();

                // With an alias the condition reads e.g. "c.Id = @Id", which is needed when the
                // same column name occurs in more than one joined table.
                if(tableAlias != null)
                {
                    expressionSql.append(tableAlias);
                    expressionSql.append(".");
                }

                expressionSql.append(columnName);
                expressionSql.append(" = ");
                expressionSql.append(parameterName);

                if(appendAnd)
                    query.append(" and ");
                appendAnd = true;

                query.append(expressionSql.toString());

                DbType parameterType;
                Object parameterValue;
                // Only Date, Integer, BigDecimal and Boolean keep their own type; every other
                // value, such as a Long, is sent as Text.
                Object paramSrc = key.getValue();
                if (paramSrc instanceof Date)
                {
                    parameterType = DbType.DateTime;
                    parameterValue = paramSrc;
                }
                else if (paramSrc instanceof Integer)
                {
                    parameterType = DbType.Integer;
                    parameterValue = paramSrc;
                }
                else if (paramSrc instanceof BigDecimal)
                {
                    parameterType = DbType.Real;
                    parameterValue = paramSrc;
                }
                else if (paramSrc instanceof Boolean)
                {
                    parameterType = DbType.Boolean;
                    parameterValue = paramSrc;
                }
                else
                {
                    parameterType = DbType.Text;
                    // A null key value still adds a Text parameter, with a null value.
                    parameterValue = paramSrc != null ? paramSrc.toString() : null;
                }

                parametersList.add(createParameter(parameterName, parameterType, parameterValue));
            }
        }

        return query.toString();
    }

    /**
     * Adds the same "@"+key parameters with the same type mapping as bindParameters, for a query
     * whose conditions already name those parameters. Nothing is added when the key map is empty.
     */
    protected void prepareParameters(EntityIdentity entityIdentity, List<DbParameter> parametersList)
    {
        Map<String, Object> keys = entityIdentity.getKeys();

        if(keys.size() > 0)
        {
            for (Map.Entry<String, Object> key : keys.entrySet())
            {
                String parameterName = "@" + key.getKey();
                DbType parameterType;
                Object parameterValue;
                Object paramSrc = key.getValue();
                if (paramSrc instanceof Date)
                {
                    parameterType = DbType.DateTime;
                    parameterValue = paramSrc;
                }
                else if (paramSrc instanceof Integer)
                {
                    parameterType = DbType.Integer;
                    parameterValue = paramSrc;
                }
                else if (paramSrc instanceof BigDecimal)
                {
                    parameterType = DbType.Real;
                    parameterValue = paramSrc;
                }
                else if (paramSrc instanceof Boolean)
                {
                    parameterType = DbType.Boolean;
                    parameterValue = paramSrc;
                }
                else
                {
                    parameterType = DbType.Text;
                    parameterValue = paramSrc != null ? paramSrc.toString() : null;
                }

                parametersList.add(createParameter(parameterName, parameterType, parameterValue));
            }
        }
    }

    /**
     * Wraps one name, type and value into a parameter object.
     */
    protected final DbParameterSingleValue createParameter(String parameterName, DbType dbType, Object parameterValue)
    {
        return new DbParameterSingleValue(parameterName, dbType, parameterValue);
    }

    /**
     * Builds a parameter with a name and type but no value passed in here.
     */
    protected final DbParameterMultiValue createParameter(String parameterName, DbType dbType)
    {
        return new DbParameterMultiValue(parameterName, dbType);
    }

    public SparseArray<IEntityElement> getEntityCollection() throws Exception
    {
        return null;
    }

    public List<IEntityElement> getEntityList() throws Exception
    {
        return null;
    }

    public List<IEntityElement> getEntityList(EntityIdentity entityIdentity) throws Exception
    {
        return null;
    }

    protected int getUniqueId(String parameterName) throws Exception
    {
        return 0;
    }
}
