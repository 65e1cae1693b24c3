/*
 * Holds a fixed name, default value and DbType that the message and warehouse list queries turn
 * into bound parameters, after optionally replacing the value from EntityData.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Data.DbType;

public class QueryParameter
{
    private final String _name;

    private final Object _value;

    private final DbType _type;

    public QueryParameter(String name, Object value, DbType type)
    {
        _name = name;
        _value = value;
        _type = type;
    }

    public String getName()
    {
        return _name;
    }

    public Object getValue()
    {
        return _value;
    }

    public DbType getType()
    {
        return _type;
    }
}
