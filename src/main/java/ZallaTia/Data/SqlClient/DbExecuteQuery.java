/*
 * Common state for a named query template and its parameters. Subclasses decide how values attach
 * to parameters and how _parameterValueCounter is kept.
 */
package ZallaTia.Data.SqlClient;

import ZallaTia.Common.Exception.LibraryException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class DbExecuteQuery {

	private String _name;

    private String _queryTemplate;

    protected List<DbParameter> _parameterList = new ArrayList<>();

    protected int _parameterValueCounter = 0;

    public String getName() {
        return _name;
    }

    public Iterator<DbParameter> getParametersIterator() {
        return _parameterList.iterator();
    }

    /**
     * Returns the live list, so changes made through it alter this query's parameters.
     */
    public List<DbParameter> getParameterList() {
        return _parameterList;
    }

    /**
     * Number of value sets: the subclasses set it to 1 for a single query and to the list length
     * for a multi query.
     */
    public int getParameterValueCount() {
        return _parameterValueCounter;
    }

    public String getQueryTemplate() {
        return _queryTemplate;
    }

    public void setName(String name) {
        _name = name;
    }

    public void setQueryTemplate(String queryTemplate) {
        _queryTemplate = queryTemplate;
    }

    public abstract void addParameterValues(Map<String, Object> parametersValues);

    public abstract void setParameterList(List<DbParameter> list) throws LibraryException;

}
